/*
 * Shows one page of device status, picked by a category string, inside a single inflated layout.
 * onCreateView and UpdateView both call InitUI, which hides every section but the chosen one and
 * then fills it. Pages cover device, carrier, connection, location and memory stats, usage bars,
 * plans, accounts, certificates, a restriction toggle, an update check and a notification list.
 * Slow work runs in AsyncTasks whose onPostExecute posts a Runnable to a Handler made on the UI
 * thread; restriction saves run on a HandlerThread through MyHandler and WebServiceCheck. objDC is
 * the shared store of persisted settings, read and written with getPS and setPS.
 */
package com.norledex.mdm.presentation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.ActivityMain;
import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DBUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.common.StatSetting;
import com.norledex.mdm.common.UIProgressBar;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LauncherSPConstants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.controller.CustomCursorAdapterNotes;
import com.norledex.mdm.controller.StatsAdapter;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ActivityStatsFragDetails extends Fragment {
    public static final String ARG_POSITION = "position";
    public static final String TAG = "ActivityStatsFragDetails";

    /**
     * act and context are both set from getActivity() in onCreateView; they stay null until then,
     * and every Populate method and listener depends on them.
     */
    private Activity act = null;
    private Context context = null;
    private String mCategory = null;
    /**
     * Self reference, used where an anonymous listener or CustomCursorAdapterNotes needs the
     * fragment instead of the inner class instance.
     */
    private Fragment frag = null;
    private View view = null;
    private ProgressDialog mDialogBusy = null;
    /**
     * Dialog id passed with a Bundle to Activity.showDialog before a restriction save or a
     * certificate install; the same id is used for both.
     */
    private int Dialog_Busy = 1;

    /**
     * Created lazily by InitUI and by click handlers when still null. PopulateTable_Certs replaces
     * it with a new instance on every call, so later reads use that instance.
     */
    private DataContext objDC = null;

    /**
     * Set by PopulateModuleSettings. WebServiceCheck reads btnToggleRest.isChecked() from the save
     * thread to decide the value it stores and sends.
     */
    private ToggleButton btnToggleRest = null;
    private TextView txtModRest = null;
    /**
     * tabCerts is filled by PopulateTable_Certs and ShowCert. handlerCerts is created on the UI
     * thread in PopulateCertificates, so runnables posted to it from onPostExecute run there.
     */
    private TableLayout tabCerts = null;
    private Handler handlerCerts = null;
    /**
     * All rebuilt on each ShowDialogEmailSetup call. ButtonOK_Email reads the three EditTexts to
     * validate the last dialog that was shown.
     */
    private AlertDialog alertEmail = null;
    private EditText txtEmail = null;
    private EditText txtEmailUser = null;
    private EditText txtEmailPwd = null;
    private TextView lblEmailErr = null;

    /**
     * Paired per save: WebServiceCheck runs on the looper of mHandler, sends mHandler a message
     * when done, and handleMessage then removes the runnable and quits that looper.
     */
    private WebServiceCheck mWebServiceCheck;
    private MyHandler mHandler;

    /**
     * Public entry for switching the page after creation. position is only logged; the code is
     * always "stats", and mCategory and the activity title are left as onCreateView set them.
     */
    public void UpdateView(int position, String category) {
        try {
            Utils.Log(this.TAG, "UpdateView. position = " + position + ". category = " + category);

            this.InitUI("stats", Utils.cStr(category));
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "UpdateView", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Reads the "category" argument, sets the title and builds the page. The title is computed
     * before the empty-category fallback, so it receives the value as read from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            this.frag = this;
            this.context = getActivity();
            this.act = this.frag.getActivity();

            Utils.Log(this.TAG, "ActivityStatsFragDetails \tonCreateView ");

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.view = inflater.inflate(R.layout.tabstats, container, false);

            // With no arguments at all the page defaults to "deviceinfo" here; with arguments but
            // an empty category the fallback below gives the same result.
            if (frag.getArguments() == null) {
                Utils.Log(TAG, "FragDetails Bundle is null ");
                mCategory = "deviceinfo";
            } else {
                Utils.Log(TAG, "FragDetails Bundle val = " + frag.getArguments().getString("category"));
                Utils.Log(TAG, "FragDetails getArguments = " + Utils.cStr(frag.getArguments().toString()));
                mCategory = Utils.cStr(frag.getArguments().getString("category"));
            }

            act.setTitle(Utils.GetStatsDisplayText(mCategory));

            if (Utils.cStr(this.mCategory).equals(""))
                this.mCategory = "deviceinfo";

            // Passed as Utils.cStr output already, so category is never null when it reaches
            // InitUI's equalsIgnoreCase calls.
            this.InitUI("stats", this.mCategory);
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "onCreateView", ex);
        }
        // Returned even when setup failed; if inflate itself threw, this is still null.
        return this.view;

    }

    /**
     * Does nothing unless IsApplicationEnabled() is true. Sections are hidden first, then one
     * branch fills the chosen page. Categories other than plans, exchange, certs, appsettings and
     * notes, such as "rtum" or "checkupdates", go to PopulateDeviceStats.
     */
    private void InitUI(String code, String category) {
        try {

            if (this.objDC == null)
                this.objDC = new DataContext();

            if (this.objDC.IsApplicationEnabled()) {

                // Fetched on every call before any stats method runs, because
                // PopulateDeviceInfoStats and PopulateCarrierInfoStats read mTelMgr without a null
                // check.
                this.mTelMgr = ((TelephonyManager) this.act.getSystemService(Context.TELEPHONY_SERVICE));

                // Wired for every category; the button only exists in the layout section that
                // ToggleLinearLayouts shows for "checkupdates".
                CreateCheckUpdatesLogic();

                ToggleLinearLayouts(code, category);

                if (category.equalsIgnoreCase("plans"))
                    PopulatePlans(category);
                else if (category.equalsIgnoreCase("exchange"))
                    PopulateAccounts(true);
                else if (category.equalsIgnoreCase("certs"))
                    PopulateCertificates("load");
                else if (category.equalsIgnoreCase("appsettings"))
                    PopulateModuleSettings();
                else if (category.equalsIgnoreCase("notes"))
                    InitNotificationsUI();
                else {
                    // For "rtum" and "checkupdates" no stats list matches inside
                    // PopulateDeviceStats, but the version labels are still written there before
                    // the extra steps below.
                    PopulateDeviceStats(category);

                    // Only "rtum" logs the usage message through AppAuth and then draws the usage
                    // bars; the comparison ignores case like every other branch here.
                    if (category.equalsIgnoreCase("rtum")) {
                        //Log PIM Real Time Usage message.
                        new AppAuth().CallRTUMMessageLog("ActivityStats", this.context);

                        //Show usage graphs.
                        PopulateUsageGraphs(category, this.objDC);
                    }

                }
            }

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "InitUI", ex);
        }

    }

    /**
     * Check for updates class: START
     */
    private Handler handler = null;

    /**
     * Attaches the click logic to btnCheckUpdates when the layout has it. A click clears the
     * notification-shown flag, then either shows a busy dialog and starts checkAppUpdates, or
     * shows the no-data alert.
     */
    private void CreateCheckUpdatesLogic() {
        try {

            final Button btnCheckUpdates = (Button) this.view.findViewById(R.id.btnCheckUpdates);

            if (btnCheckUpdates != null) {
                btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (objDC == null)
                                objDC = new DataContext();

                            // Written as the string "false" on every click, before the data check,
                            // so it is reset even when the network is not available.
                            objDC.setPS(Constants.AppUpdateVersion_NotificationShown, "false");

                            if (Utils.IsDataSvcAvailable(context)) {
                                // The progress dialog is opened before the task starts;
                                // UpdateUIRunnable_AppUpdates closes it with
                                // DialogUtils.dismissProgressDialog when the result arrives.
                                DialogUtils.showProgressDialog(context, (FragmentActivity) act, DialogType.Dialog_Busy_VersionUpdatesCheck, "FragmentProgressDialog", "ActivityStatsFragDetails");
                                // The shared handler field is replaced here on the UI thread. It
                                // must exist before checkAppUpdates runs, because onPostExecute
                                // posts to whatever handler holds at that time, and the
                                // notification list also reassigns it.
                                handler = new Handler();
                                checkAppUpdates();
                            } else {
                                MsgHelper.showDataNotAvailableAlert(act);
                            }
                        } catch (Exception ex) {
                            Utils.LogError(TAG, "CreateCheckUpdatesLogic btnCheckUpdates setOnClickListener", ex);
                        }
                    }
                });
            }

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "CreateCheckUpdatesLogic", ex);
        }
    }

    /**
     * Background part asks the update service, stores one true/false flag per package in objDC and
     * returns true if any flag is set. The UI part posts UpdateUIRunnable_AppUpdates, which
     * rereads those stored flags to pick the message.
     */
    private void checkAppUpdates() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean bUpAvail = false;
                boolean bUpAvail_Plugin = false;
                boolean bUpAvail_ALP = false;

                String strValue = "";

                // Three versions joined by ";" in a fixed order: the main app, then the plugin
                // packages ending in ".samsung" and ".alp". The service receives them as one
                // string.
                String strVersionParam = AppUtils.getCurrentMDMAppVersion(context) + ";" + AppUtils.GetPluginVersion("com.norledex.mdm.samsung") + ";" + AppUtils.GetPluginVersion("com.norledex.mdm.alp");
                Utils.Log(TAG, "CheckForAppUpdates Version param = " + strVersionParam);

                // A null result or a name other than "success" skips every setPS below, leaving
                // stored flags from any earlier check unchanged, and the task returns false.
                Complex objRet = NetworkUtils.CheckForAppUpdates(context, strVersionParam);

                if (objRet != null) {
                    if (objRet.name.equalsIgnoreCase("success")) {
                        // Wrapping the lowercased value in "!" lets each "key~value" pair, first
                        // and last included, be matched as "!key~1!". For example a value
                        // "AppUpdateVersion~1!AppUpdateVersionALP~0" becomes
                        // "!appupdateversion~1!appupdateversionalp~0!", which sets the main flag
                        // and clears the ALP flag.
                        strValue = "!" + Utils.cStr(objRet.value).toLowerCase(Locale.getDefault()) + "!";

                        Utils.Log(TAG, "strValue = " + strValue);
                        // Each flag is written true or false on every successful reply, so a value
                        // from an earlier check is always overwritten.
                        if (strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversion~1!")) {
                            objDC.setPS(Constants.AppUpdateVersion, "true");
                            bUpAvail = true;
                        } else {
                            objDC.setPS(Constants.AppUpdateVersion, "false");
                        }

                        // Only the stored value is set here; bUpAvail_Plugin is read back from the
                        // store after loadPSValues below.
                        if (strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversionsamsung~1!")) {
                            objDC.setPS("appupdateversionsamsung", "true");
                        } else {
                            objDC.setPS("appupdateversionsamsung", "false");
                        }

                        if (strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversionalp~1!")) {
                            objDC.setPS(LauncherSPConstants.AppUpdateVersionALP, "true");
                            bUpAvail_ALP = true;
                        } else {
                            objDC.setPS(LauncherSPConstants.AppUpdateVersionALP, "false");
                        }

                        // The first test alone matches every string the other two match, since
                        // they share its "!appupdateversionno" prefix. When it matches, the whole
                        // raw reply is handed to loadPSValues under the version-check key.
                        if ((strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversionno")) || (strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversionnosamsung")) || (strValue.toLowerCase(Locale.getDefault()).contains("!appupdateversionnoalp"))) {
                            objDC.loadPSValues(objRet.value, Constants.PS_StatsVersionCheck, context, Constants.PS_StatsVersionCheck);
                        }

                        // Read from the store after loadPSValues, so whatever that call left under
                        // this key decides the plugin flag for the return value and the
                        // notification.
                        bUpAvail_Plugin = Utils.cBool(objDC.getPS("appupdateversionsamsung"));

                        // The notification call is made only when at least one of the three flags
                        // is true; the manual dialog is still decided later in the UI runnable.
                        if ((bUpAvail == true || bUpAvail_Plugin == true || bUpAvail_ALP == true))
                            AppUtils.CheckAppUpdates_Notification("userversioncheck", objDC);
                    }
                }

                Utils.Log(TAG, "bUpAvail = " + bUpAvail);
                Utils.Log(TAG, "bUpAvail_Plugin = " + bUpAvail_Plugin);
                Utils.Log(TAG, "bUpAvail_ALP = " + bUpAvail_ALP);

                // True when any of the three flags is true, false only when all are false.
                return (bUpAvail == false && bUpAvail_Plugin == false && bUpAvail_ALP == false) ? false : true;
            }

            // Runs on the UI thread; a cancelled task posts nothing, which also leaves the
            // progress dialog open.
            @Override
            protected void onPostExecute(Boolean result) {
                if (!isCancelled())
                    handler.post(new UpdateUIRunnable_AppUpdates(result));
            }
        }.execute(null, null, null);
    }

    /**
     * Decides the dialog shown after a manual update check. It trusts the stored flags rather than
     * the background locals, and the plugin flag counts only when SamsungUtils.isSamsungDevice()
     * is true.
     */
    class UpdateUIRunnable_AppUpdates implements Runnable {
        boolean isUpdateAvailable = false;

        public UpdateUIRunnable_AppUpdates(boolean result) {
            this.isUpdateAvailable = Utils.cBool(result);
        }

        public void run() {
            try {
                // Closed first so the progress dialog is gone in every branch, including when a
                // later line throws.
                DialogUtils.dismissProgressDialog();

                boolean bUpAvail = false;
                boolean bUpAvail_Plugin = false;
                boolean bUpAvail_ALP = false;

                // A false result from the task leaves all three flags false, so the stored values
                // are not read and the "no updates" message is shown.
                if (this.isUpdateAvailable) {
                    bUpAvail = Utils.cBool(objDC.getPS(Constants.AppUpdateVersion));

                    if (Utils.cBool(objDC.getPS("appupdateversionsamsung")) && SamsungUtils.isSamsungDevice())
                        bUpAvail_Plugin = true;

                    bUpAvail_ALP = Utils.cBool(objDC.getPS(LauncherSPConstants.AppUpdateVersionALP));
                }

                // Order of priority: no flag gives "no updates"; silent install possible without a
                // plugin update gives the silent message; otherwise main app, plugin, then ALP.
                // E.g. main and ALP both true with no silent install shows only the main-app
                // dialog, passing 12.
                if (bUpAvail == false && bUpAvail_Plugin == false && bUpAvail_ALP == false)
                    MsgHelper.showCustomErrorAlert(act, getResources().getString(R.string.noAppUpdatesAvailableMsg));
                else if (SamsungUtils.canSamsungPluginSilentlyInstallApps(objDC) && bUpAvail_Plugin == false)
                    MsgHelper.showCustomErrorAlert(act, getResources().getString(R.string.silentAppUpdateMsg));
                else if (bUpAvail)
                    DialogUtils.showAppVersionUpdateDialogFragment(12, act);
                else if (bUpAvail_Plugin)
                    DialogUtils.showAppVersionUpdateDialogFragment(14, act);
                else if (bUpAvail_ALP)
                    DialogUtils.showAppVersionUpdateDialogFragment(13, act);
            } catch (Exception ex) {
                Utils.LogError(TAG, "UpdateUIRunnable_AppUpdates", ex);
            }

        }
    }

    /**
     * Check for updates class: END
     */


    private void PopulateUsageGraphs(String category, DataContext objDC) {
        // Draws three usage bars (carrier data, texts, voice) when usage tracking is enabled, each
        // compared against its stored cap. A bar is shown only when its log type is enabled and
        // its own condition holds; otherwise the info label reports that nothing was found.
        try {
            boolean bShowValue = false;

            // When usage tracking is off none of the three rows is touched, bShowValue stays false
            // and only the info label below is changed.
            if (objDC.IsRTUMEnabled()) {
                //Data capped in MB e.g. 5000 represents 5GB
                long cap_Voice = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMVoiceFixed));
                long cap_SMS = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMTextFixed));
                long cap_DataNetwork = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMDataFixed));

                // Each usage is the stored monthly total plus a delta converted to the same unit:
                // voice seconds to minutes and data bytes to MB through Utils helpers, texts
                // counted as is. E.g. 120 stored minutes plus the minutes returned for the stored
                // delta seconds.
                long usage_Voice = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMVoiceMonthly)) + Utils.cLong(Utils.GetUsage_MinutesFromSeconds(Utils.cLong(objDC.getPS(RTUMSPConstants.RTUM_DeltaVoice_Secs))));
                long usage_SMS = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMSMSMonthly)) + Utils.cLong(objDC.getPS(RTUMSPConstants.RTUM_DeltaSMS));
                long usage_DataNetwork = Utils.cLong(objDC.getPS(RTUMSPConstants.RTUMDataNetworkMonthly)) + Utils.cLong(Utils.GetUsage_MBFromBytes(Utils.cLong(objDC.getPS(RTUMSPConstants.RTUM_DeltaData_Network_Bytes))));

                // If only the logging fails, the method returns here and every row and the info
                // label keep their previous visibility.
                try {
                    Utils.Log(TAG, "RTUM usage limits --> data: " + cap_DataNetwork + ", sms: " + cap_SMS + ", voice: " + cap_Voice);
                    Utils.Log(TAG, "RTUM usage --> data: " + usage_DataNetwork + ", sms: " + usage_SMS + ", voice: " + usage_Voice);
                } catch (Exception ex) {
                    Utils.LogError(this.TAG, "PopulateUsageGraphs", ex);
                    return;
                }

                // True only when both height and width are 1024 or 600, e.g. 1024x600 or 600x1024;
                // 600x600 and 1024x1024 also match. Bars then get text size 21 and labels 15
                // pixels.
                boolean bForSmallScreen = false;

                //If this is a tablet size in landscape mode
                if ((Utils.GetScreenHeight(this.context) == 1024 || Utils.GetScreenHeight(this.context) == 600) && (Utils.GetScreenWidth(this.context) == 1024 || Utils.GetScreenWidth(this.context) == 600))
                    bForSmallScreen = true;


                LinearLayout lineDataNetworkMonthly = (LinearLayout) this.view.findViewById(R.id.linearRTUM_DataNetwork);

                // The data row also needs a cap above zero; the text and voice rows below have no
                // such check and are drawn with whatever cap is stored.
                if (objDC.IsRTUMDataLogsEnabled() && cap_DataNetwork > 0) {
                    bShowValue = true;
                    lineDataNetworkMonthly.setVisibility(View.VISIBLE);

                    TextView lblDataNetworkMonthly = (TextView) this.view.findViewById(R.id.txtRTUM_DataNetwork);
                    lblDataNetworkMonthly.setText("Carrier Data usage: " + Utils.cStr(usage_DataNetwork) + " of " + Utils.cStr(cap_DataNetwork) + " MB threshold.");

                    UIProgressBar uiProgressData = (UIProgressBar) this.view.findViewById(R.id.pbDataNetwork);
                    if (bForSmallScreen) {
                        uiProgressData.setTextSize(21);
                        lblDataNetworkMonthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
                    }

                    // The bar turns red only when usage is strictly above the cap; usage equal to
                    // the cap keeps the default drawable.
                    if (usage_DataNetwork > cap_DataNetwork) {
                        uiProgressData.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.layoutbar_red));
                        Utils.Log(TAG, "Carrier Data usage exeeded limit");
                    }

                    // The fill and the printed percentage are computed separately by
                    // GetUsagePercentage with the modes "fill" and "text", so the label can show a
                    // value other than the bar fill.
                    int nPercentFill = Utils.GetUsagePercentage("fill", usage_DataNetwork, cap_DataNetwork);
                    int nPercentText = Utils.GetUsagePercentage("text", usage_DataNetwork, cap_DataNetwork);

                    uiProgressData.setText("usage " + Utils.cStr(nPercentText) + "%", "center");
                    uiProgressData.setProgress(nPercentFill);

                } else
                    lineDataNetworkMonthly.setVisibility(View.GONE);


                //Wi-Fi only
                Utils.Log(TAG, "stats devtype = " + objDC.getPS(Constants.TIMSDeviceType));
                Utils.Log(TAG, "stats wifionly = " + objDC.getPS(Constants.IsTIMSDeviceWifiOnly));

                boolean bShowSMS = true;
                boolean bShowVoice = true;

                // A wifi-only device hides both texts and voice; a device stored as "tablet" hides
                // only voice; any other device allows both.
                if (Utils.cBool(objDC.getPS(Constants.IsTIMSDeviceWifiOnly))) {
                    bShowSMS = false;
                    bShowVoice = false;
                } else if (Utils.cStr(objDC.getPS(Constants.TIMSDeviceType)).equalsIgnoreCase("tablet")) {
                    bShowVoice = false;
                }

                LinearLayout lineSMSMonthly = (LinearLayout) this.view.findViewById(R.id.linearRTUM_SMS);

                // Shown only when text logs are enabled and the device type allows texts; setting
                // bShowValue here keeps the "not found" label hidden.
                if (objDC.IsRTUMSmsLogsEnabled() && bShowSMS) {
                    bShowValue = true;
                    lineSMSMonthly.setVisibility(View.VISIBLE);

                    TextView lblSMSMonthly = (TextView) this.view.findViewById(R.id.txtRTUM_SMS);
                    lblSMSMonthly.setText("Text usage: " + Utils.cStr(usage_SMS) + " of " + Utils.cStr(cap_SMS) + " messages threshold.");

                    UIProgressBar uiProgressSMS = (UIProgressBar) this.view.findViewById(R.id.pbSMS);

                    if (bForSmallScreen) {
                        uiProgressSMS.setTextSize(21);
                        lblSMSMonthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
                    }

                    if (usage_SMS > cap_SMS) {
                        uiProgressSMS.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.layoutbar_red));
                        Utils.Log(TAG, "SMS usage exeeded limit");
                    }

                    int nPercentFill = Utils.GetUsagePercentage("fill", usage_SMS, cap_SMS);
                    int nPercentText = Utils.GetUsagePercentage("text", usage_SMS, cap_SMS);

                    uiProgressSMS.setText("usage " + Utils.cStr(nPercentText) + "%", "center");
                    uiProgressSMS.setProgress(nPercentFill);

                } else
                    lineSMSMonthly.setVisibility(View.GONE);

                LinearLayout lineVoiceMonthly = (LinearLayout) this.view.findViewById(R.id.linearRTUM_Voice);

                // Same rule as the text row, with call logs and the voice permission from the
                // device type.
                if (objDC.IsRTUMCallLogsEnabled() && bShowVoice) {
                    bShowValue = true;
                    lineVoiceMonthly.setVisibility(View.VISIBLE);

                    TextView lblVoiceMonthly = (TextView) this.view.findViewById(R.id.txtRTUM_Voice);
                    lblVoiceMonthly.setText("Voice usage: " + Utils.cStr(usage_Voice) + " of " + Utils.cStr(cap_Voice) + " mins threshold.");

                    UIProgressBar uiProgressVoice = (UIProgressBar) this.view.findViewById(R.id.pbVoice);

                    if (bForSmallScreen) {
                        uiProgressVoice.setTextSize(21);
                        lblVoiceMonthly.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15);
                    }

                    if (usage_Voice > cap_Voice) {
                        uiProgressVoice.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.layoutbar_red));
                        Utils.Log(TAG, "Voice usage exeeded limit");
                    }

                    int nPercentFill = Utils.GetUsagePercentage("fill", usage_Voice, cap_Voice);
                    int nPercentText = Utils.GetUsagePercentage("text", usage_Voice, cap_Voice);

                    uiProgressVoice.setText("usage " + Utils.cStr(nPercentText) + "%", "center");
                    uiProgressVoice.setProgress(nPercentFill);

                } else
                    lineVoiceMonthly.setVisibility(View.GONE);

            }


            // The spacer is made visible in both branches; only the label changes. This part also
            // runs when usage tracking is disabled, giving the "not found" text.
            View vwInfoSpace = this.view.findViewById(R.id.vwRTUMInfoSpace);
            TextView lblInfo = (TextView) this.view.findViewById(R.id.txtRTUM_NotFound);

            if (bShowValue) {
                vwInfoSpace.setVisibility(View.VISIBLE);
                lblInfo.setVisibility(View.GONE);
            } else {
                vwInfoSpace.setVisibility(View.VISIBLE);
                lblInfo.setVisibility(View.VISIBLE);
                lblInfo.setText("Real Time Usage information not found.");
            }

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateUsageGraphs", ex);
        }
    }

    /**
     * Shows the restriction row when either the admin or the user restriction flag is true and
     * sets the toggle from the user flag. Clicks either ask for the stored password before
     * switching off or save the switch on through the HandlerThread path.
     */
    private void PopulateModuleSettings() {
        try {

            // objDC is normally created by InitUI before this call; a null store leaves the
            // section as laid out with no listener attached.
            if (this.objDC == null)
                return;

            this.btnToggleRest = (ToggleButton) this.view.findViewById(R.id.btnToggleRest);
            this.txtModRest = (TextView) this.view.findViewById(R.id.txtModRest);
            this.txtModRest.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));

            if (!Utils.cStr(this.objDC.getPS(Constants.ModRestrictionsName)).equals(""))
                this.txtModRest.setText(Utils.cStr(this.objDC.getPS(Constants.ModRestrictionsName)));

            // The toggle state shows the user flag only; the admin flag decides only whether the
            // row is visible.
            if (Utils.cBool(this.objDC.getPS(Constants.IsRestrictionsEnabled)) || Utils.cBool(this.objDC.getPS(Constants.IsRestrictionsEnabledUser))) {
                this.btnToggleRest.setChecked(Utils.cBool(this.objDC.getPS(Constants.IsRestrictionsEnabledUser)));

                this.view.findViewById(R.id.trModRest).setVisibility(View.VISIBLE);
                this.view.findViewById(R.id.lineRest).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.trModRest).setVisibility(View.GONE);
                this.view.findViewById(R.id.lineRest).setVisibility(View.GONE);
            }

            this.btnToggleRest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        Utils.Log(TAG, "Toggle Restrictions = " + btnToggleRest.isChecked());

                        // Switching off with a non-empty stored key opens ShowDialogPassword,
                        // which turns the toggle back on until the password matches. With an empty
                        // key the toggle stays off and nothing is saved.
                        if (btnToggleRest.isChecked() == false) {
                            if (!objDC.getPS(Constants.RestrictionsKey).equals("")) {
                                ShowDialogPassword(-1);
                            }
                        } else if (Utils.cBool(objDC.getPS(Constants.IsRestrictionsEnabled)) && Utils.cBool(objDC.getPS(Constants.IsRestrictionsEnabledUser)) != btnToggleRest.isChecked()) {
                            Bundle args = new Bundle();

                            args.putString("ModName", Utils.cStr(objDC.getPS(Constants.ModRestrictionsName)));

                            if (act != null)
                                act.showDialog(Dialog_Busy, args);

                            // A new HandlerThread is started for each save. MyHandler is bound to
                            // its looper so WebServiceCheck runs off the UI thread, and
                            // handleMessage quits that looper when the save ends, which ends the
                            // thread.
                            HandlerThread thread = new HandlerThread("Thread_Save");
                            thread.start();

                            mHandler = new MyHandler("REST", thread.getLooper(), context, act);
                            mWebServiceCheck = new WebServiceCheck("REST", context);
                            mHandler.post(mWebServiceCheck);
                        }
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "PopulateModuleSettings btnToggleRest click", ex);
                    }
                }
            });


        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateModuleSettings", ex);
        }

    }

    /**
     * Rebuilds the account table: a header row with an add button, one row per named account of
     * the configured type, each followed by a separator, or a single "No accounts available" row.
     * When blnLinkVisible is false the table is hidden but still filled.
     */
    private void PopulateAccounts(boolean blnLinkVisible) {
        try {
            java.lang.String Tag = "ActivityStatsFragDetails";

            TableRow.LayoutParams TRparams2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableLayout table = (TableLayout) this.view.findViewById(R.id.tblAccounts);
            // Cleared first so calling again, e.g. after an account is removed, does not duplicate
            // rows.
            table.removeAllViews();

            int nCount = 0;
            table.setColumnStretchable(0, true);


            if (!blnLinkVisible)
                table.setVisibility(View.GONE);

            ImageButton imgAdd = new ImageButton(context);
            imgAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.add));

            // Opens the platform email setup screen, or the system add-account screen when that
            // launch throws. The listener also creates objDC when it is still null.
            imgAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (objDC == null)
                        objDC = new DataContext();

                    try {
                        Intent regintent = new Intent(Intent.ACTION_MAIN);

                        // The email package name is chosen by API level 14; the activity class
                        // name is the same for both. A missing component makes
                        // startActivityForResult throw, which leads to the fallback below.
                        String strPack = (Utils.SDK_APILevel() >= 14) ? "com.google.android.email" : "com.android.email";
                        regintent.setComponent(new ComponentName(strPack, "com.android.email.activity.setup.AccountSetupBasics"));
                        startActivityForResult(regintent, 1);
                    } catch (Exception ex) {
                        Intent regintent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                        startActivityForResult(regintent, 1);
                        Utils.LogError(Tag, "PopulateAccounts imgAdd click", ex);
                    }
                }

            });

            TableRow headrow = new TableRow(context);
            headrow.setLayoutParams(TRparams2);

            headrow.addView(UI.GetTextView(this.context, "Add Exchange account", ""));
            headrow.addView(imgAdd);
            table.addView(headrow);

            String accountType = Constants.AccountType_Exchange;

            // Only accounts of the type in Constants.AccountType_Exchange are listed;
            // getAccountsByType returns an empty array when there are none, giving the "No
            // accounts" row.
            Account[] accounts = AccountManager.get(this.context).getAccountsByType(accountType);

            if (accounts != null) {
                for (Account account : accounts) {
                    if (account != null) {
                        final String strAccountName = Utils.cStr(account.name);

                        // Accounts with an empty name get no row and are not counted in nCount.
                        if (!strAccountName.equals("")) {
                            TextView txtV = UI.GetTextView(context, Utils.cStr(account.name), "");

                            // The smaller font is used only on tablets for which IsTabletMax is
                            // false.
                            if (Utils.IsTablet(context) && !Utils.IsTabletMax(context))
                                txtV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_small(context));


                            TableRow.LayoutParams iconParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            iconParam.gravity = Gravity.CENTER_VERTICAL;

                            // The same iconParam instance is set on all three image buttons of a
                            // row, so each is wrap_content and vertically centred.
                            ImageButton imgSys = new ImageButton(context);
                            imgSys.setImageDrawable(context.getResources().getDrawable(R.drawable.mail));
                            imgSys.setBackgroundColor(Color.TRANSPARENT);
                            imgSys.setLayoutParams(iconParam);

                            imgSys.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        Intent RegistrationIntent = new Intent(Intent.ACTION_MAIN);
                                        RegistrationIntent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.Welcome"));

                                        startActivityForResult(RegistrationIntent, 0);
                                    } catch (ActivityNotFoundException ex) {
                                        Utils.LogError(Tag, "ExAccount ActivityNotFoundException", ex);
                                    } catch (Exception e) {
                                        Utils.LogError(Tag, "ExAccount View", e);
                                    }
                                }
                            });

                            ImageButton imgSettings = new ImageButton(context);
                            imgSettings.setLayoutParams(iconParam);
                            // The name and Account object travel as view tags; the listener reads
                            // them from the clicked view v rather than from loop variables.
                            imgSettings.setTag(R.string.accountname, Utils.cStr(account.name));
                            imgSettings.setTag(R.string.account, account);
                            imgSettings.setImageDrawable(context.getResources().getDrawable(R.drawable.goblue));
                            imgSettings.setBackgroundColor(Color.TRANSPARENT);
                            imgSettings.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {

                                        Utils.Log(Tag, "SyncSettings acctname = " + Utils.cStr(v.getTag(R.string.accountname)));

                                        // Opens the sync settings for this account;
                                        // ActivityNotFoundException is logged separately from
                                        // other failures.
                                        Utils.OpenAccountSyncSettings(act, context, Utils.cStr(v.getTag(R.string.accountname)), (Account) v.getTag(R.string.account), 2);

                                    } catch (ActivityNotFoundException ex) {
                                        Utils.LogError(Tag, "ExAccount ActivityNotFoundException Settings", ex);
                                    } catch (Exception e) {
                                        Utils.LogError(Tag, "ExAccount Exception Settings", e);
                                    }
                                }
                            });


                            ImageButton imgDelete = new ImageButton(context);
                            imgDelete.setLayoutParams(iconParam);
                            imgDelete.setTag(R.string.accountname, Utils.cStr(account.name));
                            imgDelete.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
                            imgDelete.setBackgroundColor(Color.TRANSPARENT);
                            imgDelete.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // GetAlertDialog_RemoveAccount returns null if building
                                        // fails; calling show() on it then throws and is logged
                                        // here.
                                        GetAlertDialog_RemoveAccount(act, context, Utils.cStr(v.getTag(R.string.accountname))).show();
                                    } catch (Exception e) {
                                        Utils.LogError(Tag, "ExAccount Delete", e);
                                    }
                                }
                            });

                            TableRow TR = new TableRow(context);
                            TR.setLayoutParams(TRparams2);

                            TR.addView(txtV);
                            TR.addView(imgSys);
                            TR.addView(imgSettings);
                            TR.addView(imgDelete);

                            table.addView(TR);

                            table.addView(UI.GetViewSep(context));

                            nCount++;
                        }
                    }
                }
            }

            // nCount counts only rows actually added, so a list of accounts that all have empty
            // names also shows this row.
            if (nCount == 0) {
                TableRow TR = new TableRow(context);
                TR.setLayoutParams(TRparams2);
                TR.addView(UI.GetTextView(this.context, "No accounts available", ""));

                table.addView(TR);
            }
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateAccounts", ex);
        }

    }


    /**
     * Starts the certificate page. Disabled certificates or pending storage encryption show a
     * message at once; otherwise a loading text appears and either UIAsyncTask fetches the list or
     * the table is built directly through the same UpdateUIRunnable path.
     */
    private void PopulateCertificates(String strFrom) {
        try {
            // A new Handler on each call; it is created on the UI thread and stored in
            // handlerCerts, which UIAsyncTask.onPostExecute and the direct post below both use.
            this.handlerCerts = new Handler();

            this.tabCerts = (TableLayout) this.view.findViewById(R.id.tabCerts);
            this.tabCerts.removeAllViews();

            this.tabCerts.setColumnStretchable(0, true);

            if (!this.objDC.IsCertificatesEnabled()) {
                this.tabCerts.setVisibility(View.VISIBLE);
                TextView txtCert = UI.GetTextView(this.context, "No certificates available", "");
                this.tabCerts.addView(txtCert);

                TextView txtLoadCert = (TextView) this.view.findViewById(R.id.txtLoadCerts1);
                if (txtLoadCert != null) txtLoadCert.setVisibility(View.GONE);

                Utils.Log(TAG, "Certs not enabled.");
            } else {
                // StorageEncryption_Pending adds the message but leaves the loading text and
                // tabCerts visibility as they were.
                if (this.objDC.StorageEncryption_Pending()) {
                    TextView txtCert = UI.GetTextView(this.context, "No certificates available (Encryption pending)", "");
                    this.tabCerts.addView(txtCert);
                } else {
                    ShowLoading_Certs("Loading certificates...");

                    //Place call to WS
                    if (Utils.IsDataSvcAvailable(this.context) && strFrom.equalsIgnoreCase("load")) {
                        // Only a "load" call with data available goes to the network. The reply
                        // string is logged and carried in the list, but the table is later built
                        // from the stored CertFiles value, not from that list.
                        UIAsyncTask task = new UIAsyncTask("certs", strFrom, "", "", "");
                        task.execute(new String[]{"certs"});
                    } else
                        this.handlerCerts.post(new UpdateUIRunnable("certs", strFrom, new ArrayList<String>()));

                }

            }

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateCertificates", ex);
        }

    }

    /**
     * Lists the certificates found in the stored CertFiles value, one row each via ShowCert. When
     * strFrom is "load" and no data service is available, nothing is listed and "No certificates
     * available" is shown.
     */
    private void PopulateTable_Certs(String strFrom) {
        int nCount = 0;

        try {
            boolean blnLoadCertPS = true;

            // The direct post in PopulateCertificates passes "load" only when data is unavailable,
            // so that path always ends here with the empty message.
            if (strFrom.equalsIgnoreCase("load") && !Utils.IsDataSvcAvailable(this.context)) {
                Utils.Log(this.TAG, "certs: strFrom is load. IsDataSvcAvailable = false.");
                blnLoadCertPS = false;
            }

            // Replaces the shared objDC with a fresh instance; every later reader in this fragment
            // uses it.
            this.objDC = new DataContext();

            if (blnLoadCertPS && this.objDC != null) {
                // String.split treats CertListSep as a regular expression, and empty entries, e.g.
                // from a trailing separator, are skipped below.
                String[] tempFiles = this.objDC.getPS(Constants.CertFiles).split(Constants.CertListSep);

                for (int i = 0; i < tempFiles.length; i++) {
                    if (!tempFiles[i].equals("")) {
                        // Each entry holds an encrypted URL, name and optional password separated
                        // by CertPairSep. For "A<sep>B", url is the decrypted A, name the
                        // decrypted B and the password "". An entry missing a URL or name is not
                        // counted.
                        String[] tempV = tempFiles[i].split(Constants.CertPairSep);

                        String certURL = Utils.GetDecryptedPSValue(tempV[0]);
                        String certName = (tempV.length > 1) ? Utils.GetDecryptedPSValue(tempV[1]) : "";
                        String certPwd = (tempV.length > 2) ? Utils.GetDecryptedPSValue(tempV[2]) : "";

                        if (!certURL.equals("") && !certName.equals("")) {
                            this.ShowCert(certURL, certName, certPwd);

                            nCount += 1;
                        }
                    }
                }
            }

            Utils.Log(this.TAG, "certs nCertCount = " + nCount);

            // The loading text is hidden here as well, because ShowLoading_Certs may have left it
            // visible.
            if (nCount == 0) {
                TextView txtLoadCert = (TextView) this.view.findViewById(R.id.txtLoadCerts1);
                if (txtLoadCert != null) txtLoadCert.setVisibility(View.GONE);

                this.tabCerts.setVisibility(View.VISIBLE);
                TextView txtCert = UI.GetTextView(this.context, "No certificates available", "");
                this.tabCerts.addView(txtCert);
            }

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateTable_Certs", ex);
        }

    }

    /**
     * Adds one row with the certificate name and an install button, then a one-pixel separator
     * row. A click shows a busy dialog and runs UIAsyncTask "certinstall", whose UpdateUIRunnable
     * closes the dialog and opens the installer or downloads the file.
     */
    private void ShowCert(String strCertURL, String strFileName, String strCertPwd) {
        try {
            ImageButton imgCert = new ImageButton(this.context);

            // Values are kept as tags on the button; the listener itself uses the captured method
            // parameters.
            imgCert.setTag(R.string.certurl, strCertURL);
            imgCert.setTag(R.string.certname, strFileName);
            imgCert.setTag(R.string.certpwd, strCertPwd);

            imgCert.setImageDrawable(this.context.getResources().getDrawable(R.drawable.add));
            // Each click first checks the data service, so a lost connection gives the no-data
            // alert and starts no task.
            imgCert.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        if (!Utils.IsDataSvcAvailable(context))
                            MsgHelper.showDataNotAvailableAlert(act);
                        else {
                            Bundle args = new Bundle();

                            //Set message
                            args.putString("LoadMsg", "Loading " + strFileName + " ...");

                            //If device is Tablet
                            try {
                                // Tablet check runs in its own try so a failure there only leaves
                                // the shorter message and does not stop the install.
                                if (Utils.IsTabletMax(context) || Utils.IsTablet(context))
                                    args.putString("LoadMsg", "Loading cerficate " + strFileName + " ...");

                            } catch (Exception ex) {
                                Utils.Log(TAG, "cert Install. tablet size load msg. err = " + ex.getMessage());
                            }

                            //Set title
                            if (objDC != null)
                                args.putString("LoadTitle", objDC.getPS(Constants.ModCertificatesName));
                            else
                                args.putString("LoadTitle", "Certificates");


                            // The busy dialog is shown through the activity with the message and
                            // title in args; UpdateUIRunnable closes it through
                            // DialogUtils.dismissProgressDialog and mDialogBusy.
                            if (act != null)
                                act.showDialog(Dialog_Busy, args);


                            // The "certinstall" task makes no network call; it only places type,
                            // from, url, name and password into the list that UpdateUIRunnable
                            // reads.
                            UIAsyncTask task = new UIAsyncTask("certinstall", "certinstall", strCertURL, strFileName, strCertPwd);
                            task.execute(new String[]{"certinstall"});
                        }
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "cert Install", ex);
                    }
                }
            });


            TextView txtCertName = UI.GetTextView(this.context, strFileName, "");
            if (Utils.IsTablet(this.context) && !Utils.IsTabletMax(this.context))
                txtCertName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_small(this.context));


            TableRow.LayoutParams TRparams2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            TableRow TR = new TableRow(this.context);
            TR.setLayoutParams(TRparams2);

            TR.addView(txtCertName);
            TR.addView(imgCert);

            this.tabCerts.addView(TR);

            // The separator is a LinearLayout holding an ImageView one pixel high with the
            // gradient line background, wrapped in its own TableRow.
            TableRow TRLineSep = new TableRow(this.context);
            TRLineSep.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            LinearLayout line = new LinearLayout(this.context);
            line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            ImageView imgLine = new ImageView(this.context);
            imgLine.setBackgroundResource(R.drawable.gradientline);
            imgLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1));

            line.addView(imgLine);

            TRLineSep.addView(line);


            this.tabCerts.addView(TRLineSep);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "ShowCert", ex);
        }

    }

    /**
     * Runs on the UI thread with the list built by UIAsyncTask, laid out as type, from, url, name,
     * password. "certs" rebuilds the table; "certinstall" closes the busy dialog and starts the
     * install.
     */
    class UpdateUIRunnable implements Runnable {
        String strType = "";
        String strFrom = "";
        List<String> listRet = new ArrayList<String>();

        /**
         * list must not be null, since run() calls size() on it; PopulateCertificates passes an
         * empty list for its direct post.
         */
        public UpdateUIRunnable(String type, String from, List<String> list) {
            this.strType = type;
            this.strFrom = from;
            this.listRet = list;
        }

        public void run() {
            try {

                String url = "";
                String name = "";
                String pwd = "";

                // Indexes are read only when present. For a "certs" list of type, from and reply,
                // url receives the reply text, but the "certs" branch does not use url.
                if (listRet.size() > 2)
                    url = Utils.cStr(listRet.get(2));

                if (listRet.size() > 3)
                    name = Utils.cStr(listRet.get(3));

                if (listRet.size() > 4)
                    pwd = Utils.cStr(listRet.get(4));


                // Loading text is hidden and the table shown before PopulateTable_Certs fills it.
                if (strType.equalsIgnoreCase("certs")) {
                    if (tabCerts != null)
                        tabCerts.setVisibility(View.VISIBLE);

                    TextView txtLoadCert = (TextView) view.findViewById(R.id.txtLoadCerts1);
                    if (txtLoadCert != null) txtLoadCert.setVisibility(View.GONE);

                    PopulateTable_Certs(strFrom);
                } else if (strType.equalsIgnoreCase("certinstall")) {
                    if (mDialogBusy != null) {
                        if (mDialogBusy.isShowing())
                            mDialogBusy.dismiss();
                    }
                    DialogUtils.dismissProgressDialog();

                    // Needs both url and name. A name ending in ".crt" on API level 14 or higher
                    // always goes to the download task; other files first try
                    // Utils.OpenCertInstaller and fall back to the download task when it returns
                    // false.
                    if (!url.equals("") && !name.equals("")) {
                        if (!Utils.IsDataSvcAvailable(context))
                            MsgHelper.showDataNotAvailableAlert(act);
                        else if (name.toLowerCase(Locale.getDefault()).endsWith(".crt") && Utils.SDK_APILevel() >= 14) {
                            CertAsyncTask taskCert = new CertAsyncTask(act, context, url, name, pwd, null);
                            taskCert.execute(new String[]{"certopen"});
                        } else {
                            //If asynch filesaving available, respond accordingly; else respond with input stream save method
                            if (!Utils.OpenCertInstaller(act, context, 11, url, name, pwd, null)) {
                                CertAsyncTask taskCert = new CertAsyncTask(act, context, url, name, pwd, null);
                                taskCert.execute(new String[]{"certopen"});
                            }
                        }
                    }

                }

            } catch (Exception ex) {
                Utils.LogError(TAG, "UpdateUIRunnable", ex);
            }

        }

    }


    /**
     * Builds the list for UpdateUIRunnable in the background. For "certs" it calls the certificate
     * service; for "certinstall" it only echoes its constructor values. The list always starts
     * with type and from.
     */
    class UIAsyncTask extends AsyncTask<Object, Void, Object> {
        String strType = "";
        String strFrom = "";
        String strUrl = "";
        String strFileName = "";
        String strPwd = "";

        public UIAsyncTask(String type, String from, String url, String fileName, String pwd) {
            this.strType = type;
            this.strFrom = from;
            this.strUrl = url;
            this.strFileName = fileName;
            this.strPwd = pwd;
        }

        @Override
        protected Object doInBackground(Object... strtext) {
            List<String> listRet = new ArrayList<String>();
            // Locks on this task object only; each execution uses a new UIAsyncTask.
            synchronized (this) {
                try {
                    listRet.add(strType);
                    listRet.add(strFrom);

                    if (strType.equalsIgnoreCase("certs")) {
                        String strRet = NetworkUtils.GetCertificatesPSByID();
                        listRet.add(strRet);

                        Utils.Log(TAG, "certs return = " + strRet);
                    } else if (strType.equalsIgnoreCase("certinstall")) {
                        listRet.add(strUrl);
                        listRet.add(strFileName);
                        listRet.add(strPwd);

                        Utils.Log(TAG, "certinstall url = " + strUrl);
                        Utils.Log(TAG, "certinstall name = " + strFileName);
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "UIAsyncTask", ex);
                }

                return listRet;
            }
        }

        protected void onPostExecute(Object result) {

            try {
                if (!isCancelled()) {
                    List<String> listRet = new ArrayList<String>();
                    listRet = (List<String>) result;

                    // Index 0 holds the type; a type other than "certs" or "certinstall" posts
                    // nothing.
                    String str = Utils.cStr(listRet.get(0));

                    // handlerCerts is set by PopulateCertificates, which runs before any task or
                    // install button exists.
                    if (str.equalsIgnoreCase("certs") || str.equalsIgnoreCase("certinstall"))
                        handlerCerts.post(new UpdateUIRunnable(str, Utils.cStr(listRet.get(1)), listRet));
                }

            } catch (Exception ex) {
                Utils.LogError(TAG, "UIAsyncTask onPostExecute", ex);
            }

        }
    }


    /**
     * Downloads a certificate file with a GET request in the background and passes the stream and
     * bytes to Utils.OpenCertInstallerPost, falling back to Utils.OpenCertInstaller when that
     * returns false. Failures are only logged; onPostExecute does nothing.
     */
    class CertAsyncTask extends AsyncTask<Object, Void, Object> {
        InputStream isCert = null;
        byte[] bytes = null;
        Activity mAct = null;
        Context mCon = null;

        String mCertFileUrl = "";
        String mCertFileName = "";
        String mCertPwd = "";

        File mobjFile = null;

        public CertAsyncTask(Activity act, Context con, String url, String name, String pwd, File file) {
            this.mAct = act;
            this.mCon = con;
            this.mCertFileUrl = url;
            this.mCertFileName = name;
            this.mCertPwd = pwd;

            this.mobjFile = file;
        }

        @Override
        protected Object doInBackground(Object... strtext) {
            synchronized (this) {
                try {
                    if (Utils.IsDataSvcAvailable(this.mCon)) {
                        URL uCert = new URL(mCertFileUrl);
                        HttpURLConnection ucCert = (HttpURLConnection) uCert.openConnection();

                        ucCert.setRequestMethod("GET");
                        // No body is sent; setDoOutput(false) keeps the connection read-only for
                        // the GET.
                        ucCert.setDoOutput(false);

                        ucCert.connect();

                        isCert = ucCert.getInputStream();
                        // getContentLength() returns -1 when the server sends no length; how that
                        // is read is left to getBytesFromInputStream.
                        bytes = Utils.getBytesFromInputStream(isCert, ucCert.getContentLength());

                        //Call intent to cert installer
                        if (!Utils.OpenCertInstallerPost(isCert, bytes, mAct, mCon, 11, mCertFileUrl, mCertFileName, mCertPwd, mobjFile))
                            Utils.OpenCertInstaller(mAct, mCon, 11, mCertFileUrl, mCertFileName, mCertPwd, mobjFile);
                        isCert.close();
                        ucCert.disconnect();
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "CertAsyncTask", ex);
                }

                // Always null; callers never use the result.
                return null;
            }
        }

        protected void onPostExecute(Object result) {

        }
    }

    /**
     * Hides tabCerts and shows the loading text until UpdateUIRunnable or PopulateTable_Certs
     * hides it again.
     */
    private void ShowLoading_Certs(String strLoadingText) {
        try {
            Utils.Log(this.TAG, "ShowLoading_Certs.    strLoadingText = " + strLoadingText);

            this.tabCerts.setVisibility(View.GONE);

            TextView txtLoadCert = (TextView) this.view.findViewById(R.id.txtLoadCerts1);
            if (txtLoadCert != null) txtLoadCert.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "ShowLoading_Certs", ex);
        }

    }

    /**
     * Builds and shows a new dialog with empty username, email and password fields and an error
     * line. A positive id shows the matching message; ButtonOK_Email calls this again with an
     * error id, so entered values are not kept.
     */
    private void ShowDialogEmailSetup(int id) {
        try {
            TextView lblInstructions = new TextView(this.context);
            lblInstructions.setText("Enter Exchange Email and Password");
            lblInstructions.setGravity(Gravity.LEFT);

            if (Utils.IsTabletMax(context))
                lblInstructions.setPadding(10, 6, 10, 6);
            else
                lblInstructions.setPadding(4, 4, 4, 4);

            lblInstructions.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));
            lblInstructions.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            lblInstructions.setTypeface(lblInstructions.getTypeface(), Typeface.NORMAL);

            this.lblEmailErr = new TextView(this.context);
            this.lblEmailErr.setVisibility(View.GONE);
            this.lblEmailErr.setText("");
            this.lblEmailErr.setGravity(Gravity.LEFT);

            if (Utils.IsTabletMax(context))
                this.lblEmailErr.setPadding(10, 6, 10, 6);
            else
                this.lblEmailErr.setPadding(4, 4, 4, 4);

            this.lblEmailErr.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));
            this.lblEmailErr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            this.lblEmailErr.setTypeface(this.lblEmailErr.getTypeface(), Typeface.NORMAL);

            Drawable drErr = this.context.getResources().getDrawable(R.drawable.warning);
            this.lblEmailErr.setCompoundDrawablesWithIntrinsicBounds(drErr, null, null, null);
            this.lblEmailErr.setCompoundDrawablePadding(10);

            // An id of zero or less keeps the error line hidden; an unmatched positive id shows
            // the warning icon with empty text.
            if (id > 0) {
                this.lblEmailErr.setVisibility(View.VISIBLE);

                if (id == Constants.Error_EmailUserEmpty)
                    this.lblEmailErr.setText("Enter Username");
                else if (id == Constants.Error_EmailEmpty)
                    this.lblEmailErr.setText("Enter Email");
                else if (id == Constants.Error_EmailPasswordEmpty)
                    this.lblEmailErr.setText("Enter Email Password");
            }

            // All three fields use the same padding, size, weight 0.7 and normal typeface as the
            // labels above.
            this.txtEmailUser = new EditText(this.context);
            this.txtEmailUser.setText("");
            this.txtEmailUser.setGravity(Gravity.LEFT);

            if (Utils.IsTabletMax(context))
                this.txtEmailUser.setPadding(10, 6, 10, 6);
            else
                this.txtEmailUser.setPadding(4, 4, 4, 4);

            this.txtEmailUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));
            this.txtEmailUser.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            this.txtEmailUser.setTypeface(this.txtEmailUser.getTypeface(), Typeface.NORMAL);
            this.txtEmailUser.setHint("Username cannot be blank");

            this.txtEmail = new EditText(this.context);
            this.txtEmail.setText("");
            this.txtEmail.setGravity(Gravity.LEFT);

            if (Utils.IsTabletMax(context))
                this.txtEmail.setPadding(10, 6, 10, 6);
            else
                this.txtEmail.setPadding(4, 4, 4, 4);

            this.txtEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));
            this.txtEmail.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            this.txtEmail.setTypeface(this.txtEmail.getTypeface(), Typeface.NORMAL);
            this.txtEmail.setHint("Email cannot be blank");

            this.txtEmailPwd = new EditText(this.context);
            this.txtEmailPwd.setText("");
            this.txtEmailPwd.setGravity(Gravity.LEFT);

            if (Utils.IsTabletMax(context))
                this.txtEmailPwd.setPadding(10, 6, 10, 6);
            else
                this.txtEmailPwd.setPadding(4, 4, 4, 4);

            this.txtEmailPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(this.context));
            this.txtEmailPwd.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
            this.txtEmailPwd.setTypeface(this.txtEmailPwd.getTypeface(), Typeface.NORMAL);
            // The text class plus password variation masks the typed characters.
            this.txtEmailPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.txtEmailPwd.setHint("Password cannot be blank");
            this.txtEmailPwd.setImeOptions(EditorInfo.IME_ACTION_GO);
            // Done, Go or Send from the keyboard clicks the OK button when the dialog has one;
            // other actions keep handled true and are consumed too.
            this.txtEmailPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    boolean handled = true;

                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                        boolean btnOkEnabled = (alertEmail != null & alertEmail.getButton(DialogInterface.BUTTON_POSITIVE) != null) ? true : false;

                        if (btnOkEnabled)
                            alertEmail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        else
                            handled = false;
                    }

                    return handled;
                }
            });


            // One row each for instructions, username, email, password and the error line, in that
            // order.
            TableLayout tableInput = new TableLayout(this.context);
            tableInput.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableInput.setGravity(Gravity.CENTER_HORIZONTAL);

            TableRow TRInst = new TableRow(this.context);
            TRInst.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            TRInst.addView(lblInstructions);
            tableInput.addView(TRInst);

            TableRow TR1 = new TableRow(this.context);
            TR1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            TR1.addView(txtEmailUser);
            tableInput.addView(TR1);

            TableRow TR2 = new TableRow(this.context);
            TR2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            TR2.addView(txtEmail);
            tableInput.addView(TR2);

            TableRow TR3 = new TableRow(this.context);
            TR3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            TR3.addView(txtEmailPwd);
            tableInput.addView(TR3);

            TableRow TR4 = new TableRow(this.context);
            TR4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            TR4.addView(this.lblEmailErr);
            tableInput.addView(TR4);

            // The key listener consumes Search and Back, and with setCanceledOnTouchOutside(false)
            // the dialog closes only through its buttons.
            MyKeyListenerPWD myKeyListener = new MyKeyListenerPWD();

            AlertDialog.Builder alert = new AlertDialog.Builder(this.act);
            alert.setOnKeyListener(myKeyListener);

            this.alertEmail = alert.create();
            this.alertEmail.setCanceledOnTouchOutside(false);
            // AlertDialog closes after a button listener returns, so an invalid entry leads to a
            // new dialog opened by ButtonOK_Email.
            this.alertEmail.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ButtonOK_Email();
                }
            });

            this.alertEmail.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ButtonCancel_Email();
                        if (dialog != null) dialog.cancel();

                    } catch (Exception ex) {
                        Utils.LogError(TAG, "alertEmail click", ex);
                    }
                }
            });

            alertEmail.setIcon(R.drawable.amtellogosmall);
            alertEmail.setTitle("Exchange Email Setup");

            alertEmail.setView(tableInput);
            alertEmail.closeOptionsMenu();
            alertEmail.show();

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "ShowDialogEmailSetup", ex);
        }

    }

    /**
     * Asks for the restriction password before the toggle may be switched off. The toggle is set
     * back on first and turned off only when the typed value equals the stored key, which then
     * saves like the switch-on path.
     */
    private void ShowDialogPassword(int nID) {
        try {
            // Re-checking at once keeps the widget on while the dialog is open and after Cancel.
            this.btnToggleRest.setChecked(true);
            LayoutInflater factory = act.getLayoutInflater();

            final View textEntryView = factory.inflate(R.layout.layoutrestrictionpassword, null);

            final EditText input = (EditText) textEntryView.findViewById(R.id.password);

            String strTitle = getResources().getString(R.string.deviceRestrictionsTitle);

            // The title is the stored module name when set, otherwise the string resource.
            if (!Utils.cStr(this.objDC.getPS(Constants.ModRestrictionsName)).equals(""))
                strTitle = Utils.cStr(this.objDC.getPS(Constants.ModRestrictionsName));

            // setCancelable(false) blocks Back and outside touches, so the dialog closes only
            // through its buttons.
            final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(act, R.style.AppBaseTheme))
                    .setTitle(strTitle)
                    .setView(textEntryView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            btnToggleRest.setChecked(true);
                            dialog.dismiss();
                        }
                    })
                    .create();

            // The positive listener is replaced after show() because getButton returns null before
            // the dialog is shown; this listener leaves the dialog open when the password is
            // wrong.
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exact, case-sensitive comparison of the typed text with the stored key.
                    boolean bMatched = Utils.cStr(input.getText()).equals(objDC.getPS(Constants.RestrictionsKey));

                    Utils.Log(TAG, "bMatched = " + bMatched);

                    if (bMatched) {
                        Utils.Log(TAG, "Password is correct ");

                        // Unchecked first, so the check below saves only when the admin flag is
                        // true and the stored user flag is still true.
                        btnToggleRest.setChecked(false);

                        if (Utils.cBool(objDC.getPS(Constants.IsRestrictionsEnabled)) && Utils.cBool(objDC.getPS(Constants.IsRestrictionsEnabledUser)) != btnToggleRest.isChecked()) {
                            Bundle args = new Bundle();

                            args.putString("ModName", Utils.cStr(objDC.getPS(Constants.ModRestrictionsName)));

                            act.showDialog(Dialog_Busy, args);

                            HandlerThread thread = new HandlerThread("Thread_Save");
                            thread.start();

                            mHandler = new MyHandler("REST", thread.getLooper(), context, act);
                            mWebServiceCheck = new WebServiceCheck("REST", context);
                            mHandler.post(mWebServiceCheck);
                        }

                        alertDialog.dismiss();
                    } else {
                        // A wrong password clears the field and shows an error on it, keeping the
                        // dialog open for another try.
                        input.setText("");
                        input.setError(getResources().getText(R.string.password_dialog_enter_failheader));
                    }
                }
            });

        } catch (Exception ex) {
            Utils.LogError(TAG, "ShowDialogPassword", ex);
        }
    }

    //Consumes Search and Back key presses while the dialog is shown
    class MyKeyListenerPWD implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                Utils.Log(TAG, "MyKeyListenerPWD: KEYCODE_SEARCH");
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Utils.Log(TAG, "MyKeyListenerPWD: KEYCODE_BACK");
                return true;
            }


            return false;
        }
    }

    //////////REMOVE EXCHANGE ACCOUNTS - START ////////////////////////

    private AlertDialog GetAlertDialog_RemoveAccount(Activity act, Context con, final String strAcctName) {
        // Builds a removal confirmation that ignores outside touches, Back and Search. Remove
        // deletes the named account and rebuilds the account table; Cancel does nothing. Returns
        // null if building throws.
        try {
            MyKeyListener myKeyListener = new MyKeyListener();

            AlertDialog.Builder alert = new AlertDialog.Builder(act);
            alert.setOnKeyListener(myKeyListener);

            AlertDialog alertDialog = alert.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setIcon(R.drawable.amtellogosmall);
            alertDialog.setTitle("Remove account");

            alertDialog.setMessage("Do you really want to remove this account? \nRemoving it will delete all of its messages, contacts and other data from phone.");

            // The account table is rebuilt right after DeleteAccount returns, using the same
            // PopulateAccounts(true) call as InitUI.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Remove account", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Utils.DeleteAccount(context, Constants.AccountType_Exchange, strAcctName);
                        PopulateAccounts(true);
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "Alert RemoveAccount", ex);
                    }
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Cancel: do nothing
                }
            });

            return alertDialog;

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "GetAlertDialog_RemoveAccount", ex);
            return null;
        }

    }

    //Consumes Search and Back key presses while the dialog is shown
    class MyKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }

            return false;
        }
    }

    //////////REMOVE EXCHANGE ACCOUNTS - END ////////////////////////

    private boolean ButtonCancel_Email() {
        // Always returns true; the Cancel listener ignores the value and cancels the dialog
        // itself.
        try {
            return true;
        } catch (Exception ex) {
            Utils.LogError(TAG, "ButtonCancel_Email", ex);
        }

        return false;
    }

    /**
     * Validates the email dialog fields in order: username, then email, then password. The first
     * empty one reopens the dialog with its error; true is returned only when all three have text.
     */
    private boolean ButtonOK_Email() {
        try {
            if (this.lblEmailErr != null) {
                this.lblEmailErr.setText("");
                this.lblEmailErr.setVisibility(View.GONE);
            }

            // Only the first empty field is reported, e.g. empty username and password gives only
            // "Enter Username".
            if (Utils.cStr(this.txtEmailUser.getText()).equals("")) {
                this.ShowDialogEmailSetup(Constants.Error_EmailUserEmpty);
            } else if (Utils.cStr(this.txtEmail.getText()).equals("")) {
                this.ShowDialogEmailSetup(Constants.Error_EmailEmpty);
            } else if (Utils.cStr(this.txtEmailPwd.getText()).equals("")) {
                this.ShowDialogEmailSetup(Constants.Error_EmailPasswordEmpty);
            } else {
                return true;
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "ButtonOK_Email", ex);
        }

        return false;

    }

    /**
     * Locates the plans table, stretches the value column and adds a leading separator before
     * PopulatePlanRows adds the rows.
     */
    private void PopulatePlans(String strFrom) {
        try {
            this.tabPlans = (TableLayout) view.findViewById(R.id.tblPlans);

            if (this.tabPlans != null) {
                this.tabPlans.setColumnStretchable(1, true);
                this.tabPlans.setGravity(Gravity.LEFT);

                this.tabPlans.addView(UI.GetViewSep(context));

                PopulatePlanRows();
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "PopulatePlans", ex);
        }
    }


    /**
     * Adds "Plan" and "Type" rows for each stored plan that has a name, followed by two
     * separators. With no such plan the table is cleared to a single "No Plans available." row.
     */
    private void PopulatePlanRows() {
        try {
            if (this.tabPlans != null) {
                int nCount = 0;

                // Stored plans are separated by '&' and their fields by ','; field 1 is the name
                // and field 2 the type. For "a,Gold,Voice&b,Silver" two plans are shown, the
                // second with no Type row.
                String strPlan = Utils.cStr(this.objDC.getPS(Constants.Planinfo));

                if (!strPlan.equals("")) {
                    Vector<String> vPlan = Utils.split(strPlan, '&');

                    for (int nPlan = 0; nPlan < vPlan.size(); nPlan++) {
                        if (!vPlan.elementAt(nPlan).equals("")) {
                            Vector<String> vPInfo = Utils.split(vPlan.elementAt(nPlan), ',');

                            // A plan needs at least two fields and a non-empty name; otherwise it
                            // adds no rows and is not counted.
                            if (vPInfo.size() >= 2 && !vPInfo.elementAt(1).equals("")) {
                                nCount += 1;

                                if (vPInfo.size() > 1)
                                    AddPlanInfo("Plan", vPInfo.elementAt(1));

                                if (vPInfo.size() > 2)
                                    AddPlanInfo("Type", vPInfo.elementAt(2));

                                this.tabPlans.addView(UI.GetViewSep(context));
                                this.tabPlans.addView(UI.GetViewSep(context));
                            }
                        }
                    }
                }

                // removeAllViews also drops the leading separator from PopulatePlans, leaving only
                // the message row.
                if (nCount <= 0) {
                    this.tabPlans.removeAllViews();
                    this.tabPlans.addView(UI.GetTableRowOne(this.context, "No Plans available.", ""));
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "PopulatePlanRows", ex);
        }

    }

    /**
     * Adds a "field:  value" row only when value is non-empty.
     */
    private void AddPlanInfo(String field, String value) {
        try {
            if (!value.equals("")) {
                TableRow TR = UI.GetTableRow(this.context, field + ":  ", value, "");
                this.tabPlans.addView(TR);
            }

        } catch (Exception ex) {
            Utils.LogError(TAG, "AddPlanInfo", ex);
        }
    }


    /**
     * Set by PopulatePlans; PopulatePlanRows and AddPlanInfo use it without looking it up again.
     */
    private TableLayout tabPlans = null;

    /**
     * Notification list state. mCursor is assigned by Query on the task's background thread and
     * read by BindList and ShowLoading on the UI thread.
     */
    private Cursor mCursor = null;
    private CustomCursorAdapterNotes listAD = null;
    private DBUtils dbUtil = null;
    private PullToRefreshView listpull = null;


    /**
     * Search and select-all widgets, looked up in InitNotificationsUI; linSearch and linSelectAll
     * are looked up lazily by ShowLoading and UpdateUIRunnable_Notes.
     */
    public EditText txtSearch = null;
    private ImageButton imgbtnSearch = null;
    private LinearLayout linSearch = null;
    private LinearLayout linSelectAll = null;
    private TextView txtSelectAll = null;
    private CheckBox chkAll = null;

    /**
     * Row ids marked for deletion. Add and remove keep each id at most once, and
     * Save_Selections_Done deletes them all.
     */
    private ArrayList<String> objALChecked = new ArrayList<String>();
    /**
     * Set to "row" when unchecking a row clears the select-all box; the chkAll listener then
     * resets it and skips the unselect-all reload once.
     */
    private String strCheckAll_From = "";

    /**
     * Hides all twelve sections and then shows the one whose category matches, ignoring case. An
     * empty category leaves visibility as it is; an unknown one leaves every section hidden.
     */
    private void ToggleLinearLayouts(String from, String category) {
        try {

            LinearLayout linStatsDev = (LinearLayout) this.view.findViewById(R.id.linearStatsDev);
            LinearLayout linStatsMake = (LinearLayout) this.view.findViewById(R.id.linearStatsMake);
            LinearLayout linStatsCon = (LinearLayout) this.view.findViewById(R.id.linearStatsCon);
            LinearLayout linStatsLoc = (LinearLayout) this.view.findViewById(R.id.linearStatsLoc);
            LinearLayout linStatsMem = (LinearLayout) this.view.findViewById(R.id.linearStatsMem);
            LinearLayout linPlans = (LinearLayout) this.view.findViewById(R.id.linearPlans);
            LinearLayout linRTUM = (LinearLayout) this.view.findViewById(R.id.linearStatsRTUM);
            LinearLayout linCheckUpdates = (LinearLayout) this.view.findViewById(R.id.linearStatsCheckUpdates);
            LinearLayout linearAccounts = (LinearLayout) this.view.findViewById(R.id.linearAccounts);
            LinearLayout linearCerts = (LinearLayout) this.view.findViewById(R.id.linearCerts);
            LinearLayout linearFeatures = (LinearLayout) this.view.findViewById(R.id.linearFeatures);
            LinearLayout linearNotes = (LinearLayout) this.view.findViewById(R.id.linearNotes);

            // Sections missing from the layout are skipped by the null checks.
            if (!category.equals("")) {
                if (linStatsDev != null) linStatsDev.setVisibility(View.GONE);
                if (linStatsMake != null) linStatsMake.setVisibility(View.GONE);
                if (linStatsCon != null) linStatsCon.setVisibility(View.GONE);
                if (linStatsLoc != null) linStatsLoc.setVisibility(View.GONE);
                if (linStatsMem != null) linStatsMem.setVisibility(View.GONE);
                if (linPlans != null) linPlans.setVisibility(View.GONE);
                if (linRTUM != null) linRTUM.setVisibility(View.GONE);
                if (linCheckUpdates != null) linCheckUpdates.setVisibility(View.GONE);
                if (linearAccounts != null) linearAccounts.setVisibility(View.GONE);
                if (linearCerts != null) linearCerts.setVisibility(View.GONE);
                if (linearFeatures != null) linearFeatures.setVisibility(View.GONE);
                if (linearNotes != null) linearNotes.setVisibility(View.GONE);

                if (linStatsDev != null && category.equalsIgnoreCase("deviceinfo")) linStatsDev.setVisibility(View.VISIBLE);
                if (linStatsMake != null && category.equalsIgnoreCase("make")) linStatsMake.setVisibility(View.VISIBLE);
                if (linStatsCon != null && category.equalsIgnoreCase("connection")) linStatsCon.setVisibility(View.VISIBLE);
                if (linStatsLoc != null && category.equalsIgnoreCase("location")) linStatsLoc.setVisibility(View.VISIBLE);
                if (linStatsMem != null && category.equalsIgnoreCase("memory")) linStatsMem.setVisibility(View.VISIBLE);
                if (linPlans != null && category.equalsIgnoreCase("plans")) linPlans.setVisibility(View.VISIBLE);
                if (linRTUM != null && category.equalsIgnoreCase("rtum")) linRTUM.setVisibility(View.VISIBLE);
                if (linCheckUpdates != null && category.equalsIgnoreCase("checkupdates")) linCheckUpdates.setVisibility(View.VISIBLE);
                if (linearAccounts != null && category.equalsIgnoreCase("exchange")) linearAccounts.setVisibility(View.VISIBLE);
                if (linearCerts != null && category.equalsIgnoreCase("certs")) linearCerts.setVisibility(View.VISIBLE);
                if (linearFeatures != null && category.equalsIgnoreCase("appsettings")) linearFeatures.setVisibility(View.VISIBLE);
                if (linearNotes != null && category.equalsIgnoreCase("notes")) linearNotes.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "ToggleLinearLayouts", ex);
        }

    }


    /**
     * Assigned by InitUI before any stats method reads it.
     */
    public TelephonyManager mTelMgr = null;

    /**
     * Fills one of five stats lists, then always writes the app version label and the plugin
     * version label. Any other category, e.g. "rtum" or "checkupdates", only gets the labels.
     */
    private void PopulateDeviceStats(String Category) {
        if (Category.equalsIgnoreCase("deviceinfo"))
            this.PopulateDeviceInfoStats();
        else if (Category.equalsIgnoreCase("make"))
            this.PopulateCarrierInfoStats();
        else if (Category.equalsIgnoreCase("connection"))
            this.PopulateConnectionInfoStats();
        else if (Category.equalsIgnoreCase("location"))
            this.PopulateLocationInfoStats_Start();
        else if (Category.equalsIgnoreCase("memory"))
            this.PopulateMemoryInfoStats();

        //Current App version for MDM
        try {
            // A missing txtCurAppVer view throws here and is logged without stopping the plugin
            // label below.
            String strCurMDMVersion = AppUtils.getCurrentMDMAppVersion(this.context);
            ((TextView) this.view.findViewById(R.id.txtCurAppVer)).setText("MDM App Version: " + strCurMDMVersion);
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "MDM App version", ex);
        }
        //Show Plugin version if available
        try {
            TextView lblSamsungAppVersion = (TextView) this.view.findViewById(R.id.txtCurAppVer_Plugin);

            // The plugin label is shown only when both SamsungUtils checks pass; the installed
            // version is then also stored under "appversion_samsung".
            if (lblSamsungAppVersion != null)
                if (SamsungUtils.isSamsungDevice() && SamsungUtils.isSamsungPluginDAEnabled(this.objDC)) {
                    String strInstalledVer = AppUtils.GetPluginVersion("com.norledex.mdm.samsung");
                    if (this.objDC != null) this.objDC.setPS("appversion_samsung", strInstalledVer);
                    Utils.Log(TAG, "Samsung App version_plugin strInstalledVer = " + strInstalledVer);

                    lblSamsungAppVersion.setVisibility(View.VISIBLE);
                    lblSamsungAppVersion.setText("Samsung Plugin Version: " + strInstalledVer);
                } else
                    lblSamsungAppVersion.setVisibility(View.GONE);
        } catch (Exception ex) {
            Utils.LogError(this.TAG, "Samsung App version_plugin", ex);
        }

    }

    private void PopulateDeviceInfoStats() {
        try {
            String strDeviceNumberCaption = "ESN #";

            String strDate = "";
            String strDevModelAddOn = "";

            //Mark beta server and emulator builds in the version text
            if (Utils.IsServerURL_Beta()) {
                if (Utils.IsEmulator(this.context))
                    strDevModelAddOn = " (beta/emulator)";
                else
                    strDevModelAddOn = " (beta)";
            } else if (Utils.IsEmulator(this.context))
                strDevModelAddOn = " (emulator)";


            // The suffix chosen above is appended, e.g. an emulator on the beta server reads the
            // version followed by " (beta/emulator)".
            String strCurMDMVersion = AppUtils.getCurrentMDMAppVersion(this.context);

            strCurMDMVersion += strDevModelAddOn;

            // The line number from the platform, cleared below when it is empty or the text
            // "null"; the "Phone #" row is skipped then.
            String strPhoneNumber = Utils.cStr(this.mTelMgr.getLine1Number());

            // Utils.cStr can yield the text "null", which is treated as no number.
            if (strPhoneNumber.equals("") || strPhoneNumber.equalsIgnoreCase("null"))
                strPhoneNumber = "";

            // The device number caption becomes "IMEI #" only for GSM.
            if (this.mTelMgr.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_GSM)
                strDeviceNumberCaption = "IMEI #";


            ListView deviceStatsList = (ListView) this.view.findViewById(R.id.DeviceStatsList);
            List<StatSetting> deviceStatsSettings = new ArrayList<StatSetting>();

            // Month-day-year with a 12-hour time and AM/PM marker, taken once when the list is
            // built.
            SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.getDefault());
            strDate = f.format(new Date(System.currentTimeMillis()));

            // Device ID and Company rows appear only when their stored values are non-empty; OS,
            // version, language, date, Android ID, manufacturer and model rows are always added.
            if (!Utils.cStr(objDC.getPS(Constants.phoneNumber)).equals(""))
                deviceStatsSettings.add(new StatSetting("Device ID", Utils.cStr(objDC.getPS(Constants.phoneNumber))));

            if (!Utils.cStr(objDC.getPS(Constants.clientName)).equals(""))
                deviceStatsSettings.add(new StatSetting("Company", Utils.cStr(objDC.getPS(Constants.clientName))));

            deviceStatsSettings.add(new StatSetting("OS Version", "Android " + Build.VERSION.RELEASE));

            deviceStatsSettings.add(new StatSetting("App Version", strCurMDMVersion));

            if (!strPhoneNumber.equals(""))
                deviceStatsSettings.add(new StatSetting("Phone #", strPhoneNumber));

            if (!Utils.cStr(mTelMgr.getVoiceMailNumber()).equals(""))
                deviceStatsSettings.add(new StatSetting("Voicemail #", Utils.cStr(mTelMgr.getVoiceMailNumber())));

            deviceStatsSettings.add(new StatSetting("Language", Locale.getDefault().getDisplayLanguage()));

            deviceStatsSettings.add(new StatSetting("Date Time", strDate));

            // Shown under "IMEI #" for GSM phones and "ESN #" for any other phone type, only when
            // the platform returns a non-empty id.
            if (!Utils.cStr(mTelMgr.getDeviceId()).equals(""))
                deviceStatsSettings.add(new StatSetting(strDeviceNumberCaption, Utils.cStr(mTelMgr.getDeviceId())));

            String androidId = DeviceStats.GetDeviceAndroidID(context);

            deviceStatsSettings.add(new StatSetting("Android ID", androidId));


            deviceStatsSettings.add(new StatSetting("Manufacturer", Build.MANUFACTURER));
            deviceStatsSettings.add(new StatSetting("Model #", Build.MODEL));

            // Rows appear in the order they were added to the list.
            StatsAdapter adapter = new StatsAdapter(this.context, R.layout.rowstats, deviceStatsSettings);
            deviceStatsList.setAdapter(adapter);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateDeviceInfoStats", ex);
        }
    }

    /**
     * Lists network type, home country, home carrier and roaming state. SIM values are preferred,
     * with stored values used when the SIM gives an empty or "null" text.
     */
    private void PopulateCarrierInfoStats() {

        try {
            String strHomeCountry = "";
            String strHomeCarrier = "";
            String strNetwork = "";

            if (!Utils.cStr(mTelMgr.getSimCountryIso()).equals("") && !Utils.cStr(mTelMgr.getSimCountryIso()).equalsIgnoreCase("null"))
                strHomeCountry = Utils.cStr(mTelMgr.getSimCountryIso());
            else
                strHomeCountry = Utils.cStr(this.objDC.getPS(Constants.HomeNetworkCountryCode));

            // A country code of "us" in any letter case is shown as "United States"; other codes
            // are shown as returned.
            if (strHomeCountry.toLowerCase(Locale.getDefault()).equalsIgnoreCase("us")) strHomeCountry = "United States";

            if (!Utils.cStr(mTelMgr.getSimOperatorName()).equals("") && !Utils.cStr(mTelMgr.getSimOperatorName()).equalsIgnoreCase("null"))
                strHomeCarrier = Utils.cStr(mTelMgr.getSimOperatorName());
            else
                strHomeCarrier = Utils.cStr(objDC.getPS(Constants.HomeCarrier));

            // Only PHONE_TYPE_GSM gives "GSM"; every other phone type is listed as "CDMA".
            if (this.mTelMgr.getPhoneType() == android.telephony.TelephonyManager.PHONE_TYPE_GSM)
                strNetwork = "GSM";
            else
                strNetwork = "CDMA";

            ListView carrierStatsList = (ListView) this.view.findViewById(R.id.CarrierStatsList);
            List<StatSetting> carrierStatsSettings = new ArrayList<StatSetting>();

            carrierStatsSettings.add(new StatSetting("Network", strNetwork));
            carrierStatsSettings.add(new StatSetting("Home Country", strHomeCountry));
            carrierStatsSettings.add(new StatSetting("Home Carrier", Utils.CapitalizeFirstLetter(strHomeCarrier)));

            // When roaming, the visited country and operator are added; otherwise only "Is
            // Roaming: No".
            if (Utils.cBool(objDC.IsRoaming())) {
                carrierStatsSettings.add(new StatSetting("Is Roaming", "Yes"));

                if (Utils.cStr(mTelMgr.getNetworkCountryIso()).toLowerCase(Locale.getDefault()).equalsIgnoreCase("us"))
                    carrierStatsSettings.add(new StatSetting("Roaming in", "United States"));
                else
                    carrierStatsSettings.add(new StatSetting("Roaming in", Utils.cStr(mTelMgr.getNetworkCountryIso())));

                carrierStatsSettings.add(new StatSetting("Roaming Carrier", mTelMgr.getNetworkOperatorName()));
            } else
                carrierStatsSettings.add(new StatSetting("Is Roaming", "No"));

            StatsAdapter adapter = new StatsAdapter(this.context, R.layout.rowstats, carrierStatsSettings);
            carrierStatsList.setAdapter(adapter);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateCarrierInfoStats", ex);
        }
    }

    /**
     * Set on each PopulateConnectionInfoStats call and passed to the DeviceStats checks.
     */
    private ContentResolver mContentResolver = null;

    /**
     * Adds five On/Off rows: data access, data roaming, airplane mode, Bluetooth and Wi-Fi, in
     * that order.
     */
    private void PopulateConnectionInfoStats() {

        try {
            ListView connectionStatsList = (ListView) this.view.findViewById(R.id.ConnectionStatsList);
            List<StatSetting> connectionStatsSettings = new ArrayList<StatSetting>();

            // Data access comes from Utils.IsDataSvcAvailable; the other four rows come from the
            // content resolver settings read by DeviceStats.
            if (Utils.IsDataSvcAvailable(this.context))
                connectionStatsSettings.add(new StatSetting("Data Access", "On"));
            else
                connectionStatsSettings.add(new StatSetting("Data Access", "Off"));

            mContentResolver = this.context.getContentResolver();

            if (DeviceStats.isDataRoaming(mContentResolver))
                connectionStatsSettings.add(new StatSetting("Data Roaming", "On"));
            else
                connectionStatsSettings.add(new StatSetting("Data Roaming", "Off"));

            if (DeviceStats.isAirplaneModeOn(mContentResolver))
                connectionStatsSettings.add(new StatSetting("AirPlane mode", "On"));
            else
                connectionStatsSettings.add(new StatSetting("AirPlane mode", "Off"));

            if (DeviceStats.isBluetoothOn(mContentResolver))
                connectionStatsSettings.add(new StatSetting("Bluetooth", "On"));
            else
                connectionStatsSettings.add(new StatSetting("Bluetooth", "Off"));

            if (DeviceStats.isWifiOn(mContentResolver))
                connectionStatsSettings.add(new StatSetting("Wi-Fi", "On"));
            else
                connectionStatsSettings.add(new StatSetting("Wi-Fi", "Off"));

            StatsAdapter adapter = new StatsAdapter(this.context, R.layout.rowstats, connectionStatsSettings);
            connectionStatsList.setAdapter(adapter);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateConnectionInfoStats", ex);
        }
    }

    //Stats - Address Location - START
    private void PopulateLocationInfoStats_Start() {
        // Starts the location service when no cached location exists or it is not current, then
        // runs geocoding after 1000 ms in that case or at once otherwise. The result reaches
        // PopulateLocationInfoStats through GeocoderHandler.
        try {
            boolean blnInvokeExternalLocationListener = false;
            Location objLocation = LocationSPConstants.lastLocation;

            if (objLocation != null) {
                Utils.Log(TAG, "PopulateLocationInfoStats_Start location not null");

                // A cached location is reused only when LocationUtils.isLocationCurrent accepts
                // it.
                if (!LocationUtils.isLocationCurrent(objLocation)) blnInvokeExternalLocationListener = true;
            } else {
                blnInvokeExternalLocationListener = true;
            }

            if (blnInvokeExternalLocationListener) {
                Utils.Log(TAG, "PopulateLocationInfoStats_Start location null");

                LocationUtils.startLocationService(this.context, 6);
            }

            long nProcessDelay = (blnInvokeExternalLocationListener) ? 1000L : 0L;

            // Created on the UI thread here, so handleMessage and the list update run on the UI
            // thread.
            final GeocoderHandler handler = new GeocoderHandler();
            handler.postDelayed(new RunnableGeoCoder(handler), nProcessDelay);
        } catch (Exception ex) {
            Utils.LogError(TAG, "PopulateLocationInfoStats_Start", ex);
        }

    }

    /**
     * Reads the cached location when the delay ends and asks LocationUtils for an address, passing
     * the handler that receives the reply.
     */
    private class RunnableGeoCoder implements Runnable {
        private Handler mHandler = null;

        private RunnableGeoCoder(Handler handler) {
            this.mHandler = handler;
        }

        public void run() {
            Location objLocation = LocationSPConstants.lastLocation;

            double nLatitude = 0.0;
            double nLongitude = 0.0;

            if (objLocation != null) {
                Utils.Log(TAG, "RunnableGeoCoder location not null");

                // A missing or stale location sends 0.0 for both coordinates to
                // getAddressFromLocation.
                if (LocationUtils.isLocationCurrent(objLocation)) {
                    nLatitude = objLocation.getLatitude();
                    nLongitude = objLocation.getLongitude();
                }
            } else
                Utils.Log(TAG, "RunnableGeoCoder location null");

            LocationUtils.getAddressFromLocation(nLatitude, nLongitude, act, this.mHandler);
        }

    }

    /**
     * Receives the geocoder reply; only what == 1 with a data bundle is read. Commas in the
     * address become line breaks and the list is always rebuilt, with an empty address when
     * nothing usable arrived.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String strLocationFix = "";
            try {
                Utils.Log(TAG, "GeocoderHandler. ");
                if (msg != null && msg.what == 1 && msg.getData() != null) {
                    Utils.Log(TAG, "GeocoderHandler. message is NOT null. ");

                    strLocationFix = Utils.cStr(msg.getData().getString("address"));

                    // String.replace replaces every ", ", and the regex pass below turns any other
                    // comma into a line break, e.g. "A, B,C" becomes "A\nB\nC".
                    strLocationFix = strLocationFix.replace(", ", "\n");
                    strLocationFix = strLocationFix.replace(", ", "\n");
                    strLocationFix = strLocationFix.replace(", ", "\n");
                    strLocationFix = strLocationFix.replace(", ", "\n");

                    strLocationFix = strLocationFix.replaceAll("[,]", "\n");

                    Utils.Log(TAG, "GeocoderHandler. result = " + strLocationFix);
                } else
                    Utils.Log(TAG, "GeocoderHandler. message is null. ");


            } catch (Exception ex) {
                Utils.Log(TAG, "GeocoderHandler err = " + ex.getMessage());
            }

            Utils.Log(TAG, "GeocoderHandler. result = " + strLocationFix);
            // Called even after an error or an empty message, so the stats list is still shown
            // without the address row.
            PopulateLocationInfoStats(strLocationFix);

        }
    }

    /**
     * Shows provider status, then latitude, longitude and approximate address when present.
     * Coordinates come from the cached location even when it is not current.
     */
    private void PopulateLocationInfoStats(String strLocationFix) {
        try {
            String strLatitude = "";
            String strLongitude = "";

            Location objLocation = LocationSPConstants.lastLocation;

            if (objLocation != null) {
                strLatitude = Utils.cStr(objLocation.getLatitude());
                strLongitude = Utils.cStr(objLocation.getLongitude());
            }

            String strLocationStatus = DeviceStats.getLocationProvidersEnabled(this.context);


            ListView locationStatsList = (ListView) this.view.findViewById(R.id.LocationStatsList);
            List<StatSetting> locaitonStatsSettings = new ArrayList<StatSetting>();

            locaitonStatsSettings.add(new StatSetting("Location Services", strLocationStatus));

            // Rows are skipped when the coordinate text is empty or exactly "0".
            if (!strLatitude.equals("") && !strLatitude.equals("0"))
                locaitonStatsSettings.add(new StatSetting("Latitude", strLatitude));

            if (!strLongitude.equals("") && !strLongitude.equals("0"))
                locaitonStatsSettings.add(new StatSetting("Longitude", strLongitude));

            // The address row is skipped when empty or the text "null".
            if (!strLocationFix.equals("") && !strLocationFix.equals("null"))
                locaitonStatsSettings.add(new StatSetting("Address (approximate)", strLocationFix));


            StatsAdapter adapter = new StatsAdapter(this.context, R.layout.rowstats, locaitonStatsSettings);
            locationStatsList.setAdapter(adapter);


        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateLocationInfoStats", ex);
        }

    }

    //Stats - Address Location - END

    private void PopulateMemoryInfoStats() {
        // RAM rows come from Runtime.freeMemory and totalMemory, which measure this process's Java
        // heap; disc and SD rows come from DeviceStats as already formatted strings.
        try {
            ListView memoryStatsList = (ListView) this.view.findViewById(R.id.MemoryStatsList);
            List<StatSetting> memoryStatsSettings = new ArrayList<StatSetting>();

            memoryStatsSettings.add(new StatSetting("RAM Available", DeviceStats.MakeReadable(Utils.formatSize(this.context, Runtime.getRuntime().freeMemory()))));
            memoryStatsSettings.add(new StatSetting("RAM Total", DeviceStats.MakeReadable(Utils.formatSize(this.context, Runtime.getRuntime().totalMemory()))));

            memoryStatsSettings.add(new StatSetting("Disc Available", DeviceStats.getMemory_InternalAvail(this.context)));
            memoryStatsSettings.add(new StatSetting("Disc Total", DeviceStats.getMemory_InternalTotal(this.context)));

            memoryStatsSettings.add(new StatSetting("SD Available", DeviceStats.getMemory_SDAvail(this.context)));
            memoryStatsSettings.add(new StatSetting("SD Total", DeviceStats.getMemory_SDTotal(this.context)));

            StatsAdapter adapter = new StatsAdapter(this.context, R.layout.rowstats, memoryStatsSettings);
            memoryStatsList.setAdapter(adapter);

        } catch (Exception ex) {
            Utils.LogError(this.TAG, "PopulateMemoryInfoStats", ex);
        }

    }

    /**
     * Sets up the notification list: title buttons, pull to refresh, select-all, search button,
     * live search and keyboard search. Each reload runs AppAsyncTask to query in the background,
     * then UpdateUIRunnable_Notes rebinds on the UI thread.
     */
    private void InitNotificationsUI() {
        try {
            // Title bar labels and listeners are set before the list loads, on the static views of
            // ActivityMain.
            this.Populate_Title_Buttons();

            this.listpull = (PullToRefreshView) view.findViewById(R.id.listpull);

            this.txtSearch = (EditText) view.findViewById(R.id.txtSearch);
            this.imgbtnSearch = (ImageButton) view.findViewById(R.id.imgbtnSearch);

            this.chkAll = (CheckBox) view.findViewById(R.id.chkAll);
            this.txtSelectAll = (TextView) view.findViewById(R.id.txtSelectAll);

            TableRow.LayoutParams paramsChk = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            paramsChk.gravity = Gravity.CENTER_VERTICAL;
            paramsChk.width = UI.dpToPx(45, context);
            paramsChk.setMargins(4, 2, 0, 2);

            this.chkAll.setLayoutParams(paramsChk);

            this.txtSelectAll.setVisibility(View.GONE);
            this.chkAll.setVisibility(View.GONE);


            // Formatted once at setup; every later refresh shows this same time as its
            // last-updated label.
            final String strDate = DateUtils.formatDateTime(this.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            // A refresh queries with mode "refresh" and an empty search; BindList then ends the
            // refresh animation.
            listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listpull.setLastUpdatedLabel(strDate);

                    AppAsyncTask task = new AppAsyncTask("refresh", "");
                    task.execute(new String[]{""});
                }
            });

            this.chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {

                        Utils.Log(TAG, "strCheckAll_From = " + strCheckAll_From);

                        // An uncheck caused by SaveSelection ("row") only clears the marker; a
                        // user check or uncheck reloads the list in selectall or unselectall mode.
                        if (Utils.cStr(strCheckAll_From).equalsIgnoreCase("row"))
                            strCheckAll_From = "";
                        else if (isChecked)
                            ReloadList("selectall", "selectall", "");
                        else
                            ReloadList("unselectall", "unselectall", "");

                    } catch (Exception ex) {
                        Utils.LogError(TAG, "chkAll\t_click", ex);
                    }
                }
            });

            // Tapping the label flips chkAll, which then fires the listener above.
            this.txtSelectAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (chkAll == null) chkAll = (CheckBox) v.findViewById(R.id.chkAll);

                        chkAll.setChecked(!chkAll.isChecked());

                    } catch (Exception ex) {
                        Utils.LogError(TAG, "txtSelectAll_click", ex);
                    }
                }
            });

            this.imgbtnSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The down event is consumed so the up event arrives; the up event reloads the
                    // list with the current search box text.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        return true;
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            ReloadList("buttonsearch", "buttonsearch", "");
                        } catch (Exception ex) {
                            Utils.LogError(TAG, "imgbtnSearch_Touch", ex);
                        }

                        return true;
                    }

                    return false;
                }
            });

            txtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every text change, including clearing the box, starts a new query with the
                    // new text.
                    ReloadList("search", "search", Utils.cStr(s));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Search-like keyboard actions call performClick on the search button; any
                    // other action is reported as handled as well.
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Utils.Log(TAG, "EditorAction Done = performClick ");

                        if (imgbtnSearch != null) {
                            imgbtnSearch.performClick();
                            return true;
                        }

                        return false;
                    }

                    return true;
                }
            });

            // mCursor is normally still null here, so no loading text appears on the first load.
            ShowLoading("load", "");

            // Replaces the shared handler on the UI thread before the task starts, since
            // AppAsyncTask.onPostExecute posts to it.
            handler = new Handler();

            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add("");
            itemIds.add("");

            AppAsyncTask task = new AppAsyncTask("load", "");
            task.execute(new String[]{""});
        } catch (Exception ex) {
            Utils.LogError(TAG, "InitNotificationsUI InitUI", ex);
        }

    }

    /**
     * Rebinds the list to mCursor in the given mode, updates select-all widgets, title buttons and
     * keyboard, and closes the adapter's previous cursor. Modes "select", "selectall" and
     * "unselectall" turn on row checkboxes.
     */
    private void BindList(String strCode, String strSearch) {
        try {
            boolean bShowCheckboxes = false;

            // These three modes turn on checkboxes; "load", "search", "refresh" and "buttonsearch"
            // keep them off.
            if (strCode.equalsIgnoreCase("select") || strCode.equalsIgnoreCase("selectall") || strCode.equalsIgnoreCase("unselectall")) bShowCheckboxes = true;

            Utils.Log(TAG, "BindList strCode " + strCode + ". strSearch = " + strSearch + ". bShowCheckboxes = " + bShowCheckboxes);

            // linSelectAll is looked up by UpdateUIRunnable_Notes before it calls BindList; a null
            // there reaches the NullPointerException handler below.
            if (bShowCheckboxes) {
                if (mCursor != null && mCursor.getCount() > 0) {
                    this.txtSelectAll.setVisibility(View.VISIBLE);
                    this.chkAll.setVisibility(View.VISIBLE);
                    linSelectAll.setVisibility(View.VISIBLE);
                } else {
                    this.txtSelectAll.setVisibility(View.GONE);
                    this.chkAll.setVisibility(View.GONE);
                    linSelectAll.setVisibility(View.GONE);
                }
            } else {
                this.txtSelectAll.setVisibility(View.GONE);
                this.chkAll.setVisibility(View.GONE);
                linSelectAll.setVisibility(View.GONE);
            }

            // Set visible after the branch above whatever its result, so only linSelectAll keeps
            // the hidden state.
            this.txtSelectAll.setVisibility(View.VISIBLE);
            this.chkAll.setVisibility(View.VISIBLE);

            this.Check_Buttons_Status(strCode);

            // The keyboard stays open only while a non-empty search is being typed; every other
            // mode moves focus to the list and hides it.
            if (!(strCode.equalsIgnoreCase("search") && !strSearch.equals(""))) {
                this.txtSearch.clearFocus();
                this.imgbtnSearch.clearFocus();
                this.listpull.requestFocus();
                Utils.HideKeyBoard(this.txtSearch, this.context, this.act);
            }

            if (mCursor != null) {
                Utils.Log(TAG, "mCursor Count = " + mCursor.getCount());

                // The previous cursor is taken before the new adapter is built and closed after it
                // is set, unless it is the same object or already closed.
                Cursor oldCursor = (listAD != null) ? listAD.getCursor() : null;

                listAD = new CustomCursorAdapterNotes(this.context, this.act, this.frag, "frag", R.layout.rownote, mCursor, "tblMessages", "subject",
                        new String[]{"sentdatetime"},
                        new int[]{
                                android.R.id.text1
                        }, strCode, bShowCheckboxes);

                listpull.setAdapter(listAD);

                if (oldCursor != null && oldCursor != mCursor && !oldCursor.isClosed())
                    oldCursor.close();
                listpull.setTextFilterEnabled(true);

                if (Utils.SDK_APILevel() >= 12) listpull.setOnGenericMotionListener(null);

                // Passing the cursor the adapter already holds leaves it open;
                // notifyDataSetChanged then redraws the rows.
                listAD.changeCursor(mCursor);
                listAD.notifyDataSetChanged();
            }

            // Only a pull-to-refresh reload ends the refresh animation.
            if (strCode.equalsIgnoreCase("refresh")) {
                listpull.onRefreshComplete();
            }

        } catch (java.lang.NullPointerException npex) {
            Utils.LogError(TAG, "BindList NullPointerException", npex);
        } catch (Exception ex) {
            Utils.LogError(TAG, "BindList", ex);
        }
    }

    /**
     * Shows the loading state and starts AppAsyncTask with the chosen search text. "load" mode or
     * a "refresh" source clears the search; otherwise an empty strSearch falls back to the search
     * box, e.g. select mode with "abc" typed queries "abc".
     */
    private void ReloadList(String strCode, String strFrom, String strSearch) {
        try {
            if (strCode.equalsIgnoreCase("load") || strFrom.equalsIgnoreCase("refresh"))
                strSearch = "";
            else {
                if (Utils.cStr(strSearch).equals("")) {
                    if (this.txtSearch == null) this.txtSearch = (EditText) this.view.findViewById(R.id.txtSearch);

                    strSearch = Utils.cStr(this.txtSearch.getText());
                }
            }


            strSearch = Utils.cStr(strSearch);

            Utils.Log(TAG, "ReloadList. strFrom = " + strFrom + ". SearchText = " + strSearch);

            ShowLoading(strCode, strSearch);

            // Replaced before each task so onPostExecute posts to a handler made on the current
            // thread.
            handler = new Handler();

            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add("");
            itemIds.add("");

            AppAsyncTask task = new AppAsyncTask(strCode, strSearch);
            task.execute(new String[]{strSearch});
        } catch (Exception ex) {
            Utils.LogError(TAG, "ReloadList", ex);
        }
    }

    /**
     * Hides search and select-all and shows the loading text only when the current cursor has more
     * than 20 rows; smaller or missing lists keep their controls.
     */
    private void ShowLoading(String strCode, String strSearch) {
        try {
            Utils.Log(TAG, "ShowLoading code = " + Utils.cStr(strCode) + ". search = " + Utils.cStr(strSearch));

            boolean bShow = (mCursor != null && mCursor.getCount() > 20) ? true : false;

            Utils.Log(TAG, "ShowLoading bShow = " + bShow);

            if (!bShow) return;

            if (linSearch == null) linSearch = (LinearLayout) this.view.findViewById(R.id.linSearch);

            if (linSelectAll == null) linSelectAll = (LinearLayout) this.view.findViewById(R.id.linSelectAll);

            linSearch.setVisibility(View.GONE);
            linSelectAll.setVisibility(View.GONE);

            TextView txtLoadNotes = (TextView) this.view.findViewById(R.id.txtLoadNotes);
            if (txtLoadNotes != null) txtLoadNotes.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Utils.LogError(TAG, "ShowLoading", ex);
        }

    }

    /**
     * Runs on the AppAsyncTask thread; the strCode argument is only logged. mCursor is replaced
     * with the rows matching strSearch, and on failure it keeps its earlier cursor.
     */
    private void Query(String strCode, String strSearch) {
        try {
            if (dbUtil == null)
                dbUtil = Utils.GetDBUtil();

            Utils.Log(TAG, "Query strCode " + strCode);
            Utils.Log(TAG, "Query strSearch " + strSearch);

            mCursor = dbUtil.FetchAll_Messages(strSearch);

        } catch (Exception ex) {
            Utils.LogError(TAG, "Query", ex);
        }

    }

    /**
     * Empties the chosen ids and the search box; when the box held text, clearing it fires the
     * TextWatcher, which starts a search reload.
     */
    public void ClearSelections() {
        try {
            if (this.objALChecked != null) this.objALChecked.clear();

            this.txtSearch.setText("");

        } catch (Exception ex) {
            Utils.LogError(TAG, "ClearSelections", ex);
        }
    }

    /**
     * Adds or removes one row id. Duplicates are ignored and removing a missing id only logs.
     * Unchecking a row while select-all is checked sets the "row" marker, then clears the box
     * without reloading.
     */
    public void SaveSelection(String strFrom, String strID, boolean bChecked) {
        try {
            if (this.chkAll == null) this.chkAll = (CheckBox) this.view.findViewById(R.id.chkAll);

            if (bChecked) {
                if (!objALChecked.contains(strID)) {
                    Utils.Log(TAG, "rowid added. id = " + strID);

                    objALChecked.add(strID);
                } else
                    Utils.Log(TAG, "rowid already added. id = " + strID);

                this.chkAll.isChecked();
            } else {
                if (objALChecked.contains(strID)) {
                    Utils.Log(TAG, "rowid removed. id = " + strID);

                    objALChecked.remove(strID);
                } else
                    Utils.Log(TAG, "rowid already removed. id = " + strID);

                // The marker must be set before setChecked(false), because that call runs the
                // chkAll listener at once.
                if (this.chkAll.isChecked()) {
                    this.strCheckAll_From = "row";
                    this.chkAll.setChecked(false);
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "SaveSelection", ex);
        }
    }

    /**
     * Deletes each chosen row through RowMessage with the "d" code and the row id, then clears the
     * selections. The list is reloaded by the Done handler right after.
     */
    private void Save_Selections_Done() {
        try {

            Check_Buttons_Status("none");

            int nCount = (this.objALChecked != null) ? this.objALChecked.size() : 0;

            Utils.Log(TAG, "Save nCount = " + nCount);

            if (dbUtil == null)
                dbUtil = Utils.GetDBUtil();

            // nCount is taken before the loop, so every id chosen at that moment is processed.
            for (int i = 0; i < nCount; i++) {
                String rowid = Utils.cStr(objALChecked.get(i));

                Utils.Log(TAG, "id checked: " + objALChecked.get(i));

                dbUtil.RowMessage("", "", "", "", "", "", "d", rowid);
            }

            ClearSelections();
        } catch (Exception ex) {
            Utils.LogError(TAG, "Save_Selections_Done", ex);
        }

    }

    /**
     * Switches the ActivityMain title bar between three states: "none" hides options 2–4; select
     * modes show "Delete Notifications" with Cancel and Done; any other code shows
     * "Notifications", the back area and Delete.
     */
    private void Check_Buttons_Status(String strCode) {
        Utils.Log(TAG, "************************************ Check_Buttons_Status. strCode = " + strCode);

        if (strCode.equalsIgnoreCase("none")) {
            if (ActivityMain.Main_linearOptions2 != null) ActivityMain.Main_linearOptions2.setVisibility(View.GONE);

            if (ActivityMain.Main_linearOptions3 != null) ActivityMain.Main_linearOptions3.setVisibility(View.GONE);

            if (ActivityMain.Main_linearOptions4 != null) ActivityMain.Main_linearOptions4.setVisibility(View.GONE);
        } else if (strCode.equalsIgnoreCase("select") || strCode.equalsIgnoreCase("selectall") || strCode.equalsIgnoreCase("unselectall")) {
            if (ActivityMain.Main_txtTitle != null) ActivityMain.Main_txtTitle.setText("Delete Notifications");
            if (ActivityMain.Main_linearTitleBack != null) ActivityMain.Main_linearTitleBack.setVisibility(View.GONE);
            else
                Utils.Log(TAG, "linearTitleBack is null  strCode = " + strCode);

            if (ActivityMain.Main_linearOptions4 != null) ActivityMain.Main_linearOptions4.setVisibility(View.GONE);
            else
                Utils.Log(TAG, "linearOptions4 is null  strCode = " + strCode);

            if (ActivityMain.Main_linearOptions2 != null) ActivityMain.Main_linearOptions2.setVisibility(View.VISIBLE);
            else
                Utils.Log(TAG, "linearOptions2 is null  strCode = " + strCode);

            if (ActivityMain.Main_linearOptions3 != null) ActivityMain.Main_linearOptions3.setVisibility(View.VISIBLE);
            else
                Utils.Log(TAG, "linearOptions3 is null  strCode = " + strCode);

        } else {
            // Covers load, search, refresh and buttonsearch modes.
            if (ActivityMain.Main_txtTitle != null) ActivityMain.Main_txtTitle.setText("Notifications");
            else
                Utils.Log(TAG, "Main_txtTitle is null  strCode = " + strCode);

            if (ActivityMain.Main_linearTitleBack != null) ActivityMain.Main_linearTitleBack.setVisibility(View.VISIBLE);
            else
                Utils.Log(TAG, "linearTitleBack is null  strCode = " + strCode);

            if (ActivityMain.Main_linearOptions4 != null) {
                ActivityMain.Main_linearOptions4.setVisibility(View.VISIBLE);
                Utils.Log(TAG, "Main_linearOptions4 is not null  ");
            } else
                Utils.Log(TAG, "linearOptions4 is null  strCode = " + strCode);


            if (ActivityMain.Main_linearOptions2 != null) ActivityMain.Main_linearOptions2.setVisibility(View.GONE);
            else
                Utils.Log(TAG, "linearOptions2 is null  strCode = " + strCode);

            if (ActivityMain.Main_linearOptions3 != null) ActivityMain.Main_linearOptions3.setVisibility(View.GONE);
            else
                Utils.Log(TAG, "linearOptions3 is null  strCode = " + strCode);

        }
    }

    /**
     * Labels the ActivityMain option buttons Cancel, Done and Delete and wires them: Cancel clears
     * and reloads, Done deletes the chosen rows and reloads, Delete enters select mode. Touch
     * listeners forward to performClick.
     */
    private void Populate_Title_Buttons() {

        try {
            UI.LoadTitleButton(ActivityMain.Main_btnOptions2);
            UI.LoadTitleButton(ActivityMain.Main_btnOptions3);
            UI.LoadTitleButton(ActivityMain.Main_btnOptions4);

            if (ActivityMain.Main_btnOptions2 != null) ActivityMain.Main_btnOptions2.setText("Cancel");

            if (ActivityMain.Main_btnOptions3 != null) ActivityMain.Main_btnOptions3.setText("Done");

            if (ActivityMain.Main_btnOptions4 != null) ActivityMain.Main_btnOptions4.setText("Delete");

        } catch (Exception ex) {
            Utils.LogError(TAG, "Populate_Title_Buttons btnTitleOptions", ex);
        }

        try {

            // Cancel drops every chosen id without deleting and reloads in "load" mode, which also
            // clears the search.
            if (ActivityMain.Main_btnOptions2 != null) ActivityMain.Main_btnOptions2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Check_Buttons_Status("none");

                        //Clear selections and reload
                        ClearSelections();
                        ReloadList("load", "cancel", "");
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "Back", ex);
                    }
                }
            });

            // Calls performClick for every touch event it receives and consumes the event.
            if (ActivityMain.Main_btnOptions2 != null) ActivityMain.Main_btnOptions2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions2.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions2_Touch", ex);
                    }

                    return true;
                }
            });

            if (ActivityMain.Main_linearOptions2 != null) ActivityMain.Main_linearOptions2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions2.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions2_Touch", ex);
                    }

                    return true;
                }
            });

            // Done deletes before reloading, so the reloaded list no longer has the deleted rows.
            if (ActivityMain.Main_btnOptions3 != null) ActivityMain.Main_btnOptions3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Check_Buttons_Status("none");

                        //Save selections and reload
                        Save_Selections_Done();
                        ReloadList("load", "save", "");
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "Main_btnOptions3 Save ", ex);
                    }
                }
            });

            if (ActivityMain.Main_btnOptions3 != null) ActivityMain.Main_btnOptions3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions3.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions3_Touch", ex);
                    }

                    return true;
                }
            });

            if (ActivityMain.Main_linearOptions3 != null) ActivityMain.Main_linearOptions3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions3.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions3_Touch", ex);
                    }

                    return true;
                }
            });

            // Delete only switches the list to checkbox mode; rows are removed later by Done.
            if (ActivityMain.Main_btnOptions4 != null) ActivityMain.Main_btnOptions4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Check_Buttons_Status("none");

                        //Select mode and reload
                        ReloadList("select", "select", "");
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "Main_btnOptions4 Save", ex);
                    }
                }
            });

            if (ActivityMain.Main_linearOptions4 != null) ActivityMain.Main_linearOptions4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions4.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions4_Touch", ex);
                    }

                    return true;
                }
            });

            // A view keeps one OnTouchListener, so this one replaces the identical listener set
            // just above.
            if (ActivityMain.Main_linearOptions4 != null) ActivityMain.Main_linearOptions4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ActivityMain.Main_btnOptions4.performClick();
                    } catch (Exception ex) {
                        Utils.LogError(TAG, "btnOptions4_Touch", ex);
                    }

                    return true;
                }
            });


        } catch (Exception ex) {
            Utils.LogError(TAG, "PopulateTitleBarOptions", ex);
        }
    }

    /**
     * Runs Query off the UI thread with the given mode and search text, then posts
     * UpdateUIRunnable_Notes carrying the same two values to the shared handler.
     */
    class AppAsyncTask extends AsyncTask<Object, Void, Object> {
        String mFromParam = "";
        String mSearchParam = "";

        public AppAsyncTask(String from, String strSearch) {
            mFromParam = Utils.cStr(from);
            mSearchParam = Utils.cStr(strSearch);
        }


        @Override
        protected Object doInBackground(Object... strtext) {
            synchronized (this) {
                try {
                    Query(mFromParam, mSearchParam);
                } catch (Exception ex) {
                    Utils.LogError(TAG, "AppAsyncTask", ex);
                }
            }

            // Returned as a list of two, mode then search text, which is the layout
            // UpdateUIRunnable_Notes reads.
            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add(mFromParam);
            itemIds.add(mSearchParam);

            return itemIds;
        }

        /**
         * Posts to the handler field as it is when the task finishes; the last ReloadList or
         * InitNotificationsUI call set it.
         */
        protected void onPostExecute(Object result) {

            if (!isCancelled())
                handler.post(new UpdateUIRunnable_Notes(result));

        }
    }

    /**
     * Restores the search bar, hides select-all and the loading text, then calls BindList with the
     * mode and search text carried from AppAsyncTask.
     */
    class UpdateUIRunnable_Notes implements Runnable {
        String mFromParam = "";
        String mSearchParam = "";

        /**
         * Expects the two-item list from AppAsyncTask, mode at index 0 and search text at index 1.
         */
        public UpdateUIRunnable_Notes(Object idsObj) {

            ArrayList<String> itemIds = (ArrayList<String>) idsObj;

            mFromParam = Utils.cStr(itemIds.get(0));
            mSearchParam = Utils.cStr(itemIds.get(1));
        }

        public void run() {
            try {
                if (linSearch == null) linSearch = (LinearLayout) view.findViewById(R.id.linSearch);

                if (linSelectAll == null) linSelectAll = (LinearLayout) view.findViewById(R.id.linSelectAll);

                // linSelectAll is hidden here; BindList makes it visible again only for select
                // modes with rows.
                linSearch.setVisibility(View.VISIBLE);
                linSelectAll.setVisibility(View.GONE);

                TextView txtLoadNotes = (TextView) view.findViewById(R.id.txtLoadNotes);
                if (txtLoadNotes != null) txtLoadNotes.setVisibility(View.GONE);

                Utils.Log(TAG, "UpdateUIRunnable_Notes mFromParam = " + mFromParam + ". mSearchParam = " + mSearchParam);

                BindList(mFromParam, mSearchParam);

            } catch (Exception ex) {
                Utils.LogError(TAG, "UpdateUIRunnable_Notes", ex);
            }

        }

    }

    /**
     * Handler bound to a save HandlerThread's looper. The one message from WebServiceCheck closes
     * the busy dialogs, removes the pending check and quits the looper, which ends the thread.
     */
    private class MyHandler extends Handler {
        private String mFrom = "";
        private Context mContext = null;
        private Activity mAct = null;

        public MyHandler(String from, Looper looper, Context context, Activity act) {
            super(looper);

            mFrom = from;
            mContext = context;
            mAct = act;

        }


        @Override
        public void handleMessage(Message message) {
            try {
                if (mDialogBusy != null) {
                    if (mDialogBusy.isShowing())
                        mDialogBusy.dismiss();
                }

                //Remove dialog
                DialogUtils.dismissProgressDialog();

                // Uses the mHandler field, which points to this handler unless a newer save
                // replaced it.
                mHandler.removeCallbacks(mWebServiceCheck);

            } catch (Exception ex) {
                Utils.LogError(TAG, "handleMessage", ex);
            }

            // Quitting the looper after the single message ends the HandlerThread started for this
            // save.
            getLooper().quit();
        }
    }

    /**
     * Runs on the save thread. For "REST" or "ALL", and only when the admin restriction flag is
     * set, it stores the toggle state as the user flag and sends it to the plugin. It then calls
     * UpdateModuleSettings and messages mHandler.
     */
    class WebServiceCheck implements Runnable {
        private String mFrom = "";
        private Context mContext = null;

        public WebServiceCheck(String from, Context context) {
            this.mFrom = from;
            this.mContext = context;
        }

        public void run() {
            synchronized (this) {
                Message objMsg = mHandler.obtainMessage();

                objMsg.what = 0;

                // "REST" is the only value passed in the shown code; any other value skips
                // straight to the message.
                if (mFrom.equalsIgnoreCase("REST") || mFrom.equalsIgnoreCase("ALL")) {
                    StringBuilder sbIn = new StringBuilder();

                    if (Utils.cBool(objDC.getPS(Constants.IsRestrictionsEnabled))) {
                        // The toggle state is read here, on the save thread, after the click or
                        // password dialog has set it.
                        objDC.setPS(Constants.IsRestrictionsEnabledUser, btnToggleRest.isChecked());
                        sbIn.append(Constants.IsRestrictionsEnabledUser + "~" + btnToggleRest.isChecked());

                        String strRet = "!" + Constants.IsRestrictionsEnabledUser + "~" + btnToggleRest.isChecked();
                        SamsungUtils.SendIntent_Samsung(mContext, objDC, "profile", "init", sbIn.toString(), "", "1");
                    }

                    // A non-empty payload ends with "!", e.g. "<key>~true!"; an empty payload is
                    // still sent to UpdateModuleSettings.
                    if (!sbIn.toString().equals("")) sbIn.append("!");

                    NetworkUtils.UpdateModuleSettings(mContext, sbIn.toString());
                }

                // what is 0 on every path; handleMessage does not check it.
                mHandler.sendMessage(objMsg);
            }

        }

    }

}
