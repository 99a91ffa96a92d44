/*
 * Handles acknowledgement broadcasts and routes each one by its "type" extra once the action and
 * the "password" extra both match. Profile and settings acks on Samsung devices go to a background
 * RunnableReceiverAck, which writes the parsed key/value pairs into DataContext and then calls
 * NetworkUtils.UpdateProfileSettings. App update, install and delete acks go to AckAppUpdates,
 * which records install state and may start installs, post a notification or open the manage-apps
 * screen. A "uctrref" ack is passed to AcknowledgeServerByAppLogIDAsyncTask, and an "error" ack
 * becomes an audit log entry. Every broadcast first creates a new DataContext in objDC, and all
 * these handlers, including the background runnable, share it.
 */
package com.norledex.mdm.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.MyQueue;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.NotificationUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.AcknowledgeServerByAppLogIDAsyncTask;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

/**
 * Does all work inside onReceive, except for profile and settings acks, which are handed to a
 * runnable. Every exception is caught and logged, so a broadcast never fails out of the receiver.
 */
public class ReceiverAck extends BroadcastReceiver {
    public static final String TAG = "AMTELMDM_ReceiverAck";

    /**
     * Kept as an inner, non-static class so run() can reach the receiver's objDC field. It reads
     * that field when it runs, not when it is built, so it uses whatever DataContext the receiver
     * holds at that moment.
     */
    private class RunnableReceiverAck implements Runnable
    {
        /**
         * Set once by the constructor and only read afterwards; strSettings is filled in by run().
         */
        private Context mContext = null;
        private Intent mIntent=null;
        private String mParamType=null;
        String strSettings =null ;
        /**
         * The type goes through Utils.cStr so that run() can call equalsIgnoreCase on mParamType
         * without a separate null check.
         */
        public RunnableReceiverAck (Context _mContext,Intent _mIntent,String _paramType)
        {
            this.mContext =_mContext;
            this.mIntent = _mIntent;
            this.mParamType = Utils.cStr(_paramType);
        }
        @Override
        public void run() {
            synchronized (this) {
                try {
                    // Reads the "settings" extra again from the stored intent instead of taking
                    // the string onReceive already read. A non-empty value is saved whole under
                    // "provider_settings" before it is split.
                    this.strSettings = Utils.GetIntentExtra("settings", this.mIntent);
                    if (!this.strSettings.equals("")) {
                        objDC.setPS("provider_settings", this.strSettings);
                    }

                    // The settings string is a list of "key->value" entries split on ";". For
                    // "k1->v1;k2->v2" the loop sees two entries, and each is split again on "->".
                    String[] lines = Utils.cStr(this.strSettings).split(";");
                    for (int i = 0; i < lines.length; i++) {
                        if (!Utils.cStr(lines[i]).equals("")) {
                            String[] val = Utils.cStr(lines[i]).split("->");
                            // An entry is used only when it splits into exactly two parts.
                            // "a->b->c" and "a" are skipped. So is "a->", because String.split
                            // drops the trailing empty string and leaves one part.
                            if (val.length == 2) {
                                val[0] = Utils.cStr(val[0]);
                                val[1] = Utils.cStr(val[1]);
                                // These five keys are stored exactly as received, after trimming
                                // by cStr. The key matching ignores case.
                                if (val[0].equalsIgnoreCase(Constants.EnterpriseDeviceManager_State) || val[0].equalsIgnoreCase(Constants.EnterpriseDeviceManager_UpdateState)
                                        || val[0].equalsIgnoreCase(Constants.DA_StatusSamsungInteger) || val[0].equalsIgnoreCase(Constants.DA_VersionSamsung)
                                        || val[0].equalsIgnoreCase(Constants.samsungcert)
                                ) {
                                    objDC.setPS(val[0], val[1]);
                                    Utils.Log(TAG, "DataContext SET samsung_ack: " + val[0] + " = " + val[1]);
                                } else if (val[0].equalsIgnoreCase(Constants.DA_StatusSamsung)) {
                                    // The status key is normalised to a boolean. "true" in any
                                    // case, "1", or any value Utils.cInt reads as 1 gives true,
                                    // and anything else gives false. The boolean's string form is
                                    // stored, not the raw value.
                                    boolean bVal = false;
                                    if (val[1].equalsIgnoreCase("true"))
                                    {
                                        bVal = true;
                                    } else if (val[1].equalsIgnoreCase("1"))
                                    {
                                        bVal = true;
                                    } else if (Utils.cInt(val[1]) == 1) {
                                        bVal = true;
                                    }


                                    objDC.setPS(Constants.DA_StatusSamsung, Utils.cStr(bVal));
                                    Utils.Log(TAG, "DataContext SET samsung_ack_status: " + val[0] + " = " + val[1]);
                                } else {

                                    // The profile version is copied into DA_VersionSamsung only
                                    // while no DA_StatusSamsung value has been stored yet. The
                                    // order of entries matters here: if the status entry comes
                                    // earlier in the same string, it is already stored and the
                                    // version is not written. Other keys are only logged.
                                    if (val[0].equalsIgnoreCase("SamsungProfileVersion")) {
                                        if (objDC.getPS(Constants.DA_StatusSamsung).equals("")) {
                                            objDC.setPS(Constants.DA_VersionSamsung, Utils.cStr(val[1]));
                                        }
                                        Utils.Log(TAG, "DataContext SET SamsungProfileVersion: " + val[0] + " = " + val[1]);
                                    } else {
                                        Utils.Log(TAG, "DataContext SET samsung_ack_unknown: " + val[0] + " = " + val[1]);
                                    }

                                }

                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Utils.LogError(TAG, "RunnableReceiverAck", ex);
                }

                // Runs in its own try, so the profile update still happens when parsing threw part
                // way through. It happens only for the "profile" and "settings" types, the only
                // types onReceive hands to this runnable.
                try
                    {
                        if (this.mParamType.equalsIgnoreCase("profile") || this.mParamType.equalsIgnoreCase("settings")) {
                            NetworkUtils.UpdateProfileSettings(this.mContext, this.strSettings);
                        }
                    }catch (Exception ex)
                    {
                        Utils.LogError(TAG, "RunnableReceiverAck", ex);
                    }
                    }
                }
    }

    /**
     * Null until the first broadcast arrives. It is replaced on every onReceive, and AckError,
     * AckAppUpdates and the runnable all read it without a null check, so they rely on onReceive
     * having set it first.
     */
    private DataContext objDC = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Broadcasts with no intent or no action are ignored entirely; no DataContext is
            // created and no services are restarted.
            if (intent != null && intent.getAction() != null) {

                objDC = new DataContext(context);
                Utils.Log(TAG,
                        "******************************************** Receiver Ack ");
                Utils.Log(TAG, "action = " + Utils.cStr(intent.getAction()));

                String action = Utils.cStr(intent.getAction());
                // Services are restarted for every broadcast that has an action, before the action
                // and password are checked, so even unmatched broadcasts trigger the restart.
                new AppAuth().RestartAllServices(
                        "DAProviderIntentReceived_Restart", context, objDC);

                // Dispatch continues only when the action is the DAResponse action and the
                // "password" extra matches the expected value; both comparisons ignore case.
                // Otherwise only the closing log line runs.
                if ((action.equalsIgnoreCase("com.norledex.mdm.intent.action.DAResponse") && Utils
                        .GetIntentExtra("password", intent).equalsIgnoreCase(
                                "YOUR_DA_RESPONSE_PASSWORD"))) {

                    Utils.Log(TAG,
                            "******************************************** intent password matched ");
                    Utils.GetIntentExtras(intent);

                    String type = Utils.GetIntentExtra("type", intent);
                    Utils.GetIntentExtra("from", intent);
                    String settings = Utils.GetIntentExtra("settings", intent);
                    // Profile and settings acks are acted on only on a Samsung device (per
                    // SamsungUtils.isSamsungDevice) and only when settings is non-empty. In every
                    // other case the ack is dropped without any logging.
                    if (type.equalsIgnoreCase("profile") || type.equalsIgnoreCase("settings")) {
                        boolean isSamsung = SamsungUtils.isSamsungDevice();
                        if (isSamsung && !settings.equals("")) {
                            RunnableReceiverAck objRn = new RunnableReceiverAck(context, intent,type);
                            // The parsing and the profile update are handed to
                            // Utils.runOnOwnThread rather than run inline in onReceive. The
                            // runnable gets the intent itself, not the settings string read here.
                            Utils.runOnOwnThread("Thread_RunnableReceiverAck", objRn, 0L);
                        }

                    } else {

                        if(type.equalsIgnoreCase("cert")) {
                            // certificate acknowledgements need no handling here
                        }
                        else if (type.equalsIgnoreCase("appupdate")
                                || type.equalsIgnoreCase("appinstall") || type.equalsIgnoreCase("appdelete")) {
                            // All three app ack types share one handler, which picks its action
                            // string and its branches from the type.
                            AckAppUpdates(context, type, settings);
                        } else if (type.equalsIgnoreCase("uctrref")) {
                            try {
                                String actions = Utils.GetIntentExtra("actions",
                                        intent);
                                 // The "actions" extra and the settings string go together to the
                                 // async task, which starts with a single empty argument. A
                                 // failure here is logged and does not affect the rest of
                                 // onReceive.
                                 new AcknowledgeServerByAppLogIDAsyncTask(actions,
                                                settings).execute("");
                            } catch (Exception ex) {
                                Utils.LogError(TAG,
                                        "onReceive resetTelecomUsageCountersSamsung",
                                        ex);
                            }
                        } else if (type.equalsIgnoreCase("error")) {
                            // Types other than those tested above fall through without any
                            // handling.
                            AckError(context, type, settings);
                        }

                    }
                }

                Utils.Log(TAG,
                        "******************************************** Receiver Ack done ");

            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "onReceive", ex);
        }
    }

    /**
     * Writes the ack as an error audit entry. The settings string becomes the message, the current
     * device time is the timestamp, and the source is the type joined to TAG with an underscore,
     * for example "error_AMTELMDM_ReceiverAck".
     */
    private void AckError(Context c, String type, String settings) {
        Utils.AuditLog(
                objDC,
                "AckError",
                "onReceive",
                Constants.AuditLogType_Error,
                settings,
                Utils.GetDeviceTime(),
                (type + "_" + TAG), "");
    }

    /**
     * Walks a package list in settings, where each entry is name, URL and a loaded flag. Entries
     * that did load update stored state or notify the launcher. Entries that did not load trigger
     * a retry: the manage-apps activity for queued enterprise apps, or a reinstall for this app's
     * own packages.
     */
    private void AckAppUpdates(Context c, String type, String settings) {
        try {
            Utils.Log(TAG, "AckAppUpdates strType = " + type);
            Utils.Log(TAG, "AckAppUpdates Current AppVersion = "
                    + AppUtils.getCurrentMDMAppVersion(c));
            Utils.Log(TAG, "AckAppUpdates State bef = "
                    + objDC.getPS(Constants.MainAppUpdateState));
            Utils.Log(TAG, "AckAppUpdates PS TriedCounter bef = "
                    + objDC.getPS(Constants.TriedCounter));
            Utils.Log(TAG, "AckAppUpdates PS strSettings bef = " + settings);

            // String.split treats Constants.PackListSep and Constants.PackPairSep as regular
            // expressions, so any regex metacharacters in those constants take their special
            // meaning.
            String[] packs = Utils.cStr(settings).split(Constants.PackListSep);
            // These are set once per call, not per entry. The action string is reassigned for
            // every entry from the type, and loaded is overwritten by each entry's third part.
            int nTriedCounter = 1;
            String action = "";
            boolean loaded = false;
            boolean isMDMAppUpdate = false;
            for (int i = 0; i < packs.length; i++) {
                // Each entry has its own try. An entry with fewer than three parts throws when
                // pack[1] or pack[2] is read; that is logged at the bottom of the loop and the
                // remaining entries are still processed.
                try {
                    if (!packs[i].equals("")) {
                        // each entry holds package name, url and loaded flag
                        String[] pack = Utils.cStr(packs[i]).split(
                                Constants.PackPairSep);
                        String packName = Utils.cStr(pack[0]);
                        String packUrl = Utils.cStr(pack[1]);
                        // The third part is the loaded flag, read by Utils.cBool; it decides
                        // between recording success and retrying.
                        loaded = Utils.cBool(pack[2]);
                        Utils.Log(TAG, "pack " + packName + ", url = "
                                + packUrl);

                        // Update and install acks both map to "install" and delete maps to
                        // "uninstall". This action is later used to look up the queued order and
                        // is passed to the manage-apps activity.
                        if (type.equalsIgnoreCase("appupdate")) {
                            Utils.Log(TAG, "pack updated = " + loaded);
                            action = "install";
                        } else if (type.equalsIgnoreCase("appinstall")) {
                            Utils.Log(TAG, "pack installed = " + loaded);
                            action = "install";
                        } else if (type.equalsIgnoreCase("appdelete")) {
                            Utils.Log(TAG, "pack deleted = " + loaded);
                            action = "uninstall";
                        }

                        // State is recorded only when both the name and the URL are non-empty. A
                        // loaded launcher package only informs the launcher, and the
                        // install/delete bookkeeping is skipped.
                        if (!packName.equals("") && !packUrl.equals("")) {
                            if (loaded && (packName
                                    .equalsIgnoreCase("com.norledex.mdm.alp"))) {
                                LauncherUtils.informALP(c);
                            } else if (type.equalsIgnoreCase("appinstall") || type
                                    .equalsIgnoreCase("appdelete")) {
                                // The "appupdate" type never enters this branch, so update acks
                                // for this app never change MainAppUpdateState or TriedCounter
                                // here.
                                if (type.equalsIgnoreCase("appinstall")
                                        && loaded) {
                                    objDC.setPS(Constants.EntAppInstalled,
                                            packName);
                                }

                                // The update-state bookkeeping below applies only when the package
                                // is exactly Constants.PackageName, compared without case.
                                isMDMAppUpdate = packName
                                        .equalsIgnoreCase(Constants.PackageName);

                                if (isMDMAppUpdate) {
                                    // A successful install or delete of this app sets the state to
                                    // "yes" and resets the counter to "0".
                                    if (loaded) {
                                        objDC.setPS(
                                                Constants.MainAppUpdateState,
                                                "yes");
                                        objDC.setPS(Constants.TriedCounter, "0");
                                    } else {
                                        // On failure, a state such as "no_3" is split on "_", and
                                        // 3 + 1 = 4 goes into nTriedCounter. That value is only
                                        // logged, because the stored state is rebuilt from
                                        // TriedCounter below.
                                        if (objDC
                                                .getPS(Constants.MainAppUpdateState)
                                                .toLowerCase(Locale.getDefault())
                                                .startsWith("no_")) {
                                            nTriedCounter = Utils
                                                    .cInt(objDC
                                                            .getPS(Constants.MainAppUpdateState)
                                                            .split("_")[1]);
                                            ++nTriedCounter;
                                        }

                                        // The stored counter is incremented and the state is
                                        // rewritten from it. With TriedCounter "2", the counter
                                        // becomes "3" and the state becomes "no_3", so state and
                                        // counter stay in step.
                                        objDC.setPS(Constants.TriedCounter,
                                                (Utils.cInt(objDC
                                                        .getPS(Constants.TriedCounter)) + 1));
                                        objDC.setPS(
                                                Constants.MainAppUpdateState,
                                                ("no_" + Utils.cStr(objDC
                                                        .getPS(Constants.TriedCounter))));
                                    }

                                    Utils.Log(TAG,
                                            "AckAppUpdates PS TriedCounter aft = "
                                                    + objDC.getPS(Constants.TriedCounter));
                                    Utils.Log(TAG,
                                            "AckAppUpdates nTriedCounter aft = "
                                                    + nTriedCounter);
                                    Utils.Log(TAG, "AckAppUpdates State aft = "
                                            + objDC.getPS(Constants.MainAppUpdateState));
                                }
                            }

                            // The retry path runs only for entries that did not load and whose
                            // name and URL are each longer than one character.
                            if ((!loaded) && (packName != null)) {
                                if (packName.length() > 1 && packUrl != null) {
                                    if (packUrl.length() > 1) {
                                        // Package names that do not start with
                                        // Constants.PackageName are treated as enterprise apps and
                                        // looked up in the queue. Names that do start with it go
                                        // to the other branch, which acts only on the three exact
                                        // names it tests.
                                        if (!packName
                                                .startsWith(Constants.PackageName)) {


                                            // MyQueue.FindApp looks up the queued order for this
                                            // package and action. A null result means no matching
                                            // order, and nothing further happens for the entry.
                                            Vector<String> vectApp = MyQueue
                                                    .FindApp(packName, action);
                                            if (vectApp != null) {
                                                String appControl = "";
                                                // Each optional field is read by position and only
                                                // when the vector is long enough: index 2 is the
                                                // control, index 3 the class in lower case, and
                                                // index 4 the extra data in lower case.
                                                if (vectApp.size() > 2) {
                                                    appControl = Utils
                                                            .cStr(vectApp
                                                                    .elementAt(2));
                                                }

                                                String appClass = "";
                                                if (vectApp.size() > 3) {
                                                    appClass = Utils
                                                            .cStr(vectApp
                                                                    .elementAt(3))
                                                            .toLowerCase(
                                                                    Locale.getDefault());
                                                }

                                                if (vectApp.size() > 4) {
                                                    String extraData = Utils
                                                            .cStr(vectApp
                                                                    .elementAt(4))
                                                            .toLowerCase(
                                                                    Locale.getDefault());
                                                    // The extra data is split on "@#@", and its third
                                                    // part is the app id. For "x@#@y@#@42" the app id is
                                                    // "42". Because the whole string was lower-cased
                                                    // first, the app id is lower case too.
                                                    String[] extraDataArr = extraData.split("@#@");
                                                    String appId = "";
                                                    if (extraDataArr.length > 2) {
                                                        appId = Utils.cStr(extraDataArr[2]);
                                                    }

                                                    // The manage-apps activity opens only when the extra
                                                    // data, control, class and app id are all non-empty.
                                                    // A queued order with five or fewer elements never
                                                    // reaches this check, so it produces no log line
                                                    // either.
                                                    if ((extraData.length() > 0)
                                                            && (appControl.length() > 0)
                                                            && (appClass.length() > 0) && (appId.length() > 0)) {
                                                        AppUtils.showManageAppsActivity(
                                                                c, appControl,
                                                                appClass, action,
                                                                "eapp",
                                                                appId,
                                                                packName,
                                                                packUrl);
                                                    } else {
                                                        Utils.Log(
                                                                TAG,
                                                                "push failed install could not find the order ");
                                                    }
                                                }
                                            }
                                        } else {
                                            // The entry is classed by exact name, ignoring case,
                                            // as this app, the Samsung plugin or the launcher. Any
                                            // other name with the package prefix gets neither a
                                            // notification nor an install.
                                            boolean isMDMApp = false;
                                            boolean isSamsungPlugin = false;
                                            boolean isALP = false;
                                            if (packName
                                                    .equalsIgnoreCase(Constants.PackageName)) {
                                                isMDMApp = true;
                                            } else if (packName
                                                    .equalsIgnoreCase("com.norledex.mdm.samsung")) {
                                                isSamsungPlugin = true;
                                            } else if (packName
                                                    .equalsIgnoreCase("com.norledex.mdm.alp")) {
                                                isALP = true;
                                            }
                                            if (isMDMApp || isSamsungPlugin || isALP) {
                                                // The update notification is posted only while the
                                                // AppUpdateVersion_NotificationShown flag is not
                                                // "true". Nothing in this class clears the flag, so
                                                // from here it appears at most once.
                                                if (!Utils
                                                        .cStr(objDC
                                                                .getPS(Constants.AppUpdateVersion_NotificationShown))
                                                        .equalsIgnoreCase("true")) {
                                                    // The general note is the default; the plugin and
                                                    // the launcher each get their own text.
                                                    String strText = Constants.AppUpdateMsgNote;
                                                    if (isSamsungPlugin) {
                                                        strText = Constants.AppUpdateMsgNote_Plugin;
                                                    } else if (isALP) {
                                                        strText = Constants.AppUpdateMsgNote_ALP;
                                                    }

                                                    Intent intent = new Intent(
                                                            c,
                                                            MainActivity.class);
                                                    // Tapping the notification opens MainActivity; the
                                                    // pending intent uses request code 0.
                                                    PendingIntent pendingIntent = PendingIntent
                                                            .getActivity(
                                                                    c, 0,
                                                                    intent,
                                                                    0);

                                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                                            c)
                                                            .setSmallIcon(
                                                                    R.drawable.amtellogosmall)
                                                            .setLargeIcon(
                                                                    BitmapFactory
                                                                            .decodeResource(
                                                                                    c.getResources(),
                                                                                    R.drawable.amtellogo))
                                                            .setContentIntent(
                                                                    pendingIntent)
                                                            .setContentText(
                                                                    strText
                                                            );

                                                    // The flag is stored before the notification is
                                                    // posted, so it stays set even if posting fails.
                                                    objDC.setPS(
                                                            Constants.AppUpdateVersion_NotificationShown,
                                                            "true");
                                                    // Posting under the fixed
                                                    // NOTIFICATION_ID_AppUpdateVersion replaces any
                                                    // earlier notification with that id instead of
                                                    // adding another.
                                                    NotificationManager mNotificationManager = (NotificationManager) c
                                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                                    mNotificationManager
                                                            .notify(NotificationUtils.NOTIFICATION_ID_AppUpdateVersion,
                                                                    mBuilder.build());
                                                }
                                            }

                                            // These install attempts run on every failed ack,
                                            // whether or not a notification was shown. Each one
                                            // reads an APK from the download directory, and its
                                            // failures are caught separately.
                                            if (isMDMApp) {
                                                try {
                                                    AppUtils.startAppInstall(new File(
                                                                    AppUtils.getDownloadDirectoryPath()
                                                                            + Constants.SDCardApkName),
                                                            c);
                                                } catch (Exception exInst) {
                                                    Utils.LogError(TAG,
                                                            "startAppInstall mdm app",
                                                            exInst);
                                                }
                                            } else if (isALP) {
                                                try {
                                                    // The launcher APK path is the download directory
                                                    // path with the file name appended directly, so that
                                                    // path is expected to end with a separator.
                                                    String strUpdateFileName = AppUtils.getDownloadDirectoryPath()
                                                            + "NorledexLauncher.apk";
                                                    AppUtils.startAppInstall(
                                                            new File(
                                                                    strUpdateFileName),
                                                            c);
                                                } catch (Exception exInst) {
                                                    Utils.LogError(TAG,
                                                            "startAppInstall alp app",
                                                            exInst);
                                                }
                                            } else if (isSamsungPlugin) {
                                                try {
                                                    String strUpdateFileName = Environment
                                                            .getExternalStorageDirectory()
                                                            + "/download/NorledexMDMSamsung.apk";

                                                    // For the plugin, no install is started here; a
                                                    // message activity is shown through SamsungUtils
                                                    // instead.
                                                    SamsungUtils
                                                            .showSamsungPluginInstallMessageActivity(c);
                                                } catch (Exception exInst) {
                                                    Utils.LogError(TAG,
                                                            "startAppInstall samsung app",
                                                            exInst);
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception ee) {
                    // Logs the failure of one entry; the loop then continues with the next entry.
                    Utils.LogError(TAG, "AckAppUpdates. push failed install",
                            ee);
                }
            }

        } catch (Exception ex) {
            // Catches failures outside the per-entry loop, such as those raised by the logging
            // calls at the top of the method.
            Utils.LogError(TAG, "AckAppUpdates", ex);
        }
    }
}
