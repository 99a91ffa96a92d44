/*
 * Collects static helpers for an Android device-management app. They cover forgiving text and
 * number conversion, version and date formatting, and screen and network queries. They also cover
 * call-redirection checks, certificate and file downloads to external storage, pending-upload
 * bookkeeping and app shutdown. Many methods catch every exception, report it through LogError and
 * return a neutral value such as "", 0, false or null, so callers get fallbacks instead of
 * exceptions. The converters cStr, cInt and cBool, the split helper and LogError carry most of the
 * other methods. Shared state lives in DataContext settings read with getPS and written with
 * setPS; several methods create a fresh DataContext when given null. Pending flags written here
 * tell later calls that an upload still has to be retried.
 */
package com.norledex.mdm.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norledex.mdm.NorledexMDM;
import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DBUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.constant.SP.EncryptionSPConstants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.constant.SP.PasswordSPConstants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.receiver.ReceiverProximityAlert;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds only static helpers apart from getMajorVersion and getMinorVersion, which are instance
 * methods and so need an object to call them.
 */
public class Utils {
    /**
     * Tag used by most log calls here; the calls that pass the literal "AMTELMDM_Utils" use the
     * same text.
     */
    public static final String TAG = "AMTELMDM_Utils";

    /**
     * Reports an emulator when the telephony device ID, trimmed and lowercased, contains the word
     * "emulator". A null ID becomes "" through cStr. Any exception, such as a SecurityException
     * from getDeviceId, leaves the result false.
     */
    public static boolean IsEmulator(Context pc) {
        boolean b = false;

        try {
            String strDeviceId = Utils.cStr(((TelephonyManager) pc.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId()).toLowerCase(Locale.getDefault());
            if (strDeviceId.contains("emulator")) {
                b = true;
            }
        } catch (Exception e1) {
        }
        return b;
    }

    /**
     * True when the configured serviceUrl, lowercased, contains either of two fixed host names.
     * Any exception, for example a null serviceUrl, leaves the result false.
     */
    public static boolean IsLocal() {
        boolean b = false;

        try {
            if (Constants.serviceUrl.toLowerCase(Locale.getDefault()).contains(
                    "www.local-first.example")
                    || Constants.serviceUrl.toLowerCase(Locale.getDefault()).contains(
                    "www.local-second.example")) {
                b = true;
            }
        } catch (Exception e1) {
        }
        return b;
    }

    // ---------------------------Version
    // related---------------------------------//

    public static int SDK_APILevel() {
        // Raw platform API level. IsJellyBeanMR1, removeAccents and GetScreenConfig branch on it.
        return Build.VERSION.SDK_INT;
    }

    public static boolean IsJellyBeanMR1() {
        // API level 17 and later.
        return SDK_APILevel() >= 17;
    }

    /**
     * Reads only the first character of the release string as a digit. cInt turns the
     * one-character text into its value, and subtracting cInt("0"), which is 0, keeps it, so
     * release "7.1.2" gives 7.
     */
    public int getMajorVersion() {
        String strvr = Build.VERSION.RELEASE;
        char firstChar = strvr.charAt(0);
        return cInt(firstChar) - cInt("0");
    }

    /**
     * Reads the third character of the release string, so "7.1.2" gives 1. A release string
     * shorter than three characters throws StringIndexOutOfBoundsException, which is not caught
     * here.
     */
    public int getMinorVersion() {
        String strvr = Build.VERSION.RELEASE;
        char secondChar = strvr.charAt(2);
        return cInt(secondChar) - cInt("0");
    }

    /**
     * Looks for a running service whose class name equals PackageName + "." + strService, ignoring
     * case, among at most 200 entries returned by getRunningServices. The first matching entry
     * decides the answer, and later entries are not looked at. A null context, an empty name or no
     * match at all gives false; a null name throws inside the try and also gives false.
     */
    public static boolean isServiceRunning(String strService, Context mContext) {
        try {
            if (mContext != null && !strService.equals("")) {
                ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> processlist = manager.getRunningServices(200); //Get all the running Services
                if (processlist.size() > 0) {
                    for (int i = 0; i < processlist.size(); i++) {
                        ActivityManager.RunningServiceInfo mProcess = processlist.get(i); //Get process info one by one
                        if ((Constants.PackageName + "." + strService)
                                .equalsIgnoreCase(cStr(mProcess.service.getClassName()))) {
                            // A pid of 0 marks a service record that has no running process behind
                            // it, so the service is reported as not running.
                            if (mProcess.pid == 0) {
                                Utils.Log("AMTELMDM_DeviceStats", "isServiceRunning - false ");
                                return false;
                            }
                            // A non-zero restarting field means the service is waiting to be
                            // restarted, which also counts as not running.
                            if (mProcess.restarting != 0) {
                                Utils.Log("AMTELMDM_DeviceStats", "isServiceRunning - false ");
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e1) {
            Utils.LogError(Utils.TAG, "isServiceRunning", e1);
        }

        Utils.Log("AMTELMDM_DeviceStats", "isServiceRunning - false ");
        return false;
    }

    /*************************************************************
     * Function: IsNewVersion() Parameters:
     * - Current version
     *  - Local version to be compared
     * Description:
     *  Determines if the current version is newer than the local one
     *************************************************************/
    public static boolean IsNewVersion(String str_CurrentVersion, String str_LocalVersion) {
        // Both strings pass through versionFormat and are split on '.', then the parts are
        // compared as integers from left to right. A part missing from the local version counts as
        // 0, and a part that cInt cannot parse becomes 0. The first differing part decides; equal
        // versions or an empty local version give false. Example: "2.1.0" against local "2.0.5"
        // ties at 2, then 1 > 0 returns true. "2.1" against "2.1.3" runs out of current parts
        // first and returns false.
        try {
            if (!str_LocalVersion.equals("")) {
                str_CurrentVersion = versionFormat(str_CurrentVersion);
                str_LocalVersion = versionFormat(str_LocalVersion);
                Vector<String> veBreak = split(str_CurrentVersion, '.');
                Vector<String> veBreakNew = split(str_LocalVersion, '.');
                int iint = 0;

                for (int i = 0; i < veBreak.size(); i++) {
                    if (veBreakNew.size() > i) {
                        iint = cInt(veBreakNew.elementAt(i));
                    } else {
                        iint = 0;
                    }
                    if (cInt(veBreak.elementAt(i)) < iint)
                    {
                        return false;
                    } else {
                        if (cInt(veBreak.elementAt(i)) != iint) {
                            if (cInt(veBreak.elementAt(i)) > iint) {
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            LogError(TAG, "IsNewVersion", e);
        }
        return false;
    }

    /**
     * Normalises a version label so that split(…, '.') sees only numeric parts. Spaces are
     * removed, '(' and '-' become '.', and when any ')' is present the last character is dropped.
     * Example: "1.2 (34)" becomes "1.2(34)", then "1.2.34)", then "1.2.34". A null argument throws
     * NullPointerException to the caller.
     */
    public static String versionFormat(String versionString) {
        if (versionString.contains(" ")) {
            versionString = versionString.replace(" ", "");
        }

        if (versionString.contains("(")) {
            versionString = versionString.replace("(", ".");
        }

        if (versionString.contains("-")) {
            versionString = versionString.replace("-", ".");
        }

        // Drops exactly one character from the end, which is the ')' when it closes the label as
        // in "(34)".
        if (versionString.contains(")")) {
            int iLength = versionString.length();
            versionString = versionString.substring(0, iLength - 1);
        }

        return versionString;
    }

    // -------------------------------Log
    // related-------------------------------------//
    public static void Log(String strTag, String strMessage) {
        // Writes at debug level with a "**** " prefix in front of the message. Every Utils.Log
        // call in this class goes through here.
        try {
            Log.d(strTag, "**** " + strMessage);
        } catch (Exception e) {
            LogError(strTag, "Log", e);
        }
    }

    /**
     * Writes the throwable to logcat at error level, tagged with the method name, then reports it
     * to Crashlytics as a non-fatal exception. If the Crashlytics call throws, for instance before
     * the library is set up, the failure message is only written through Log, and the caller does
     * not see the exception.
     */
    public static void LogError(String strTag, String strMethod, Throwable e) {

        try
        {
            Log.e(strTag, strMethod, e);
            Crashlytics.logException(e);
        }catch (Exception ex) {
            Log(TAG, "Log = " + ex.getMessage());
        }
    }

    // ---------------------------------------------------------------------------//

    public static void showToast(CharSequence text, int duration, Context mContext) {
        // Toast.makeText needs a thread that has a Looper, usually the main thread. A failure
        // there or in show is caught and logged, and no toast appears.
        try {
            Toast toast = Toast.makeText(mContext, text, duration);
            toast.show();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "showToast", e);
        }
    }

    /**
     * Returns false only when serviceUrl and serviceUpdatesUrl together equal one of three fixed
     * URL pairs: one HTTPS pair for the primary host, and an HTTPS and a plain HTTP pair for the
     * secondary host. Any other combination counts as beta, including one where only one of the
     * two URLs matches a pair. A null URL throws inside the try and leaves false.
     */
    public static boolean IsServerURL_Beta() {
        boolean bOut = false;

        try {
            if (Constants.serviceUrl.equalsIgnoreCase("https://www.primary-svc.example/svc/Service.asmx")
                    && Constants.serviceUpdatesUrl.equalsIgnoreCase("https://www.primary-svc.example/svc/Mobile.ashx?q=")) {
                bOut = false;
            } else if (Constants.serviceUrl.toLowerCase(Locale.getDefault()).startsWith("https")) {
                if (Constants.serviceUrl.equalsIgnoreCase("https://www.secondary-svc.example/svc/Service.asmx")
                        && Constants.serviceUpdatesUrl
                        .equalsIgnoreCase("https://www.secondary-svc.example/svc/Mobile.ashx?q=")) {
                    bOut = false;
                } else {
                    bOut = true;
                }
            } else if (Constants.serviceUrl.equalsIgnoreCase("http://www.secondary-svc.example/svc/Service.asmx")
                    && Constants.serviceUpdatesUrl
                    .equalsIgnoreCase("http://www.secondary-svc.example/svc/Mobile.ashx?q=")) {
                bOut = false;
            } else {
                bOut = true;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsServerURL_Beta", e);
        }

        return bOut;
    }

    /**
     * Collapses the storage state into three strings: "true" when mounted for read and write,
     * "readonly" when mounted read-only, and "false" for every other state or on failure. Callers
     * in this class compare against "true", ignoring case, before they write files.
     */
    public static String getExternalStorateState() {
        String bOut = "false";

        try {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                bOut = "true";
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                bOut = "readonly";
            } else {
                // Something else is wrong. It may be one of many other states,
                // but all we need
                // to know is we can neither read nor write
                bOut = "false";
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "getExternalStorateState", e);
        }

        return bOut;
    }

    /**
     * Human-readable size from the platform Formatter, which uses the context's locale and unit
     * labels. Returns "" if formatting throws, for example with a null context.
     */
    public static String formatSize(Context pc, long size) {
        String sOut = "";

        try {
            sOut = Formatter.formatFileSize(pc, size);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "formatSize", e);
        }

        return sOut;
    }

    /**
     * Formats with the pattern "MM-dd-yyyy h:mm a" in the default locale and keeps the text after
     * the first space, so the date is dropped and a value shaped like "h:mm a", such as "3:05 PM",
     * remains. A zero or negative epoch means the current time.
     */
    public static String GetDeviceDate_Time(long epoch_time) {
        String strOutput = "";

        try {
            if (epoch_time <= 0) {
                epoch_time = System.currentTimeMillis();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.getDefault());
            Date dtUserDate = new Date(epoch_time);
            String strDate = sdf.format(dtUserDate);

            String[] strSplit = strDate.split(" ");
            // The substring starts one character past the date token, which also skips the space
            // that separates date and time.
            strOutput = strDate.substring(strSplit[0].length() + 1);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceDate_Time", e);
            strOutput = "";
        }

        return strOutput;
    }

    public static String GetDeviceDate_Yesterday_MMDDYYYY() {
        String strOutput = "";

        try {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, a fixed 24 hours before now. Only the text
            // before the first space, the MM-dd-yyyy part, is kept.
            long epoch_time = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.getDefault());
            Date dtUserDate = new Date(epoch_time);
            String strDate = sdf.format(dtUserDate);

            String[] strSplit = strDate.split(" ");
            strOutput = strSplit[0];
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceDate_Yesterday_MMDDYYYY", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Same pattern as GetDeviceDate_Time, but keeps the token before the first space, giving only
     * MM-dd-yyyy. A non-positive epoch means now; any failure gives "".
     */
    public static String GetDeviceDate_MMDDYYYY(long epoch_time) {
        String strOutput = "";

        try {
            if (epoch_time <= 0) {
                epoch_time = System.currentTimeMillis();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.getDefault());
            Date dtUserDate = new Date(epoch_time);
            String strDate = sdf.format(dtUserDate);
            String[] strSplit = strDate.split(" ");
            strOutput = strSplit[0];
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceDate_MMDDYYYY", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Full "MM-dd-yyyy h:mm a" text in the default locale. A non-positive epoch means now.
     */
    public static String GetDeviceDate_Display(long epoch_time) {
        String strOutput = "";

        try {
            if (epoch_time <= 0) {
                epoch_time = System.currentTimeMillis();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.getDefault());
            Date dtUserDate = new Date(epoch_time);
            strOutput = sdf.format(dtUserDate);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceDate_Display", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Current epoch time in milliseconds, as decimal text.
     */
    public static String GetDeviceTime() {
        String strOutput = "";

        try {
            strOutput = cStr(System.currentTimeMillis());
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceTime", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Builds the display string for the device's default time zone by passing the Calendar's zone
     * to GetTimeZoneDisplay.
     */
    public static String GetDeviceTimeZone() {
        String strOutput = "";

        try {
            Calendar cal = Calendar.getInstance();
            Date now = new Date(System.currentTimeMillis());
            cal.setTime(now);
            strOutput = GetTimeZoneDisplay(cal.getTimeZone());
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceTimeZone", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Formats the zone's offset at this moment, daylight saving included. The result is "GMT", a
     * sign, two-digit hours, ":" and two-digit minutes, followed by ", " and the zone's long
     * display name.
     */
    public static String GetTimeZoneDisplay(TimeZone tz) {
        String strOutput = "";

        try {
            int offset = tz.getOffset(System.currentTimeMillis());
            int p = Math.abs(offset);
            // Hours come from the absolute offset. Minutes come from the signed offset in whole
            // minutes, taken modulo 60 and made positive. Example: an offset of -16,200,000 ms
            // gives 4 hours, and -270 % 60 = -30 gives 30 minutes, so the text is "GMT-04:30, "
            // plus the name.
            int hours = p / (60 * 60 * 1000);
            int minutes = Math.abs((offset / 60000) % 60);
            hours = Math.abs(hours);
            minutes = Math.abs(minutes);

            String name = "+";
            // The sign is taken from the signed offset, so a zone at exactly UTC shows "+".
            if (offset >= 0) {
                name = "+";
            } else {
                name = "-";
            }
            name = cStr(name);
            hours = cInt(hours);
            minutes = cInt(minutes);
            name = cStr(name);

            String strOff = "";

            try {
                strOff = String.format("GMT%s%02d:%02d%s", name, hours, minutes, ", "
                        + cStr(tz.getDisplayName()));
            } catch (Exception e) {
                // Fallback without zero padding: a zone 5 hours 30 minutes ahead would read
                // "GMT+530, " plus its name.
                strOff = "GMT" + cStr(name) + cStr(hours) + cStr(minutes) + ", "
                        + cStr(tz.getDisplayName());
                LogError("AMTELMDM_Utils", "GetTimeZoneDisplay", e);
            }

            strOutput = cStr(strOff);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetTimeZoneDisplay", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Current offset from UTC in milliseconds, daylight saving included, as text. A zone five
     * hours behind UTC gives "-18000000".
     */
    public static String GetDeviceTimeZoneOffset_IncludingDayLightSaving() {
        String strOutput = "";

        try {
            strOutput = cStr(Calendar.getInstance().getTimeZone()
                    .getOffset(System.currentTimeMillis()));
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceTimeZoneOffset_IncludingDayLightSaving", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Maps a stats screen key, ignoring case, to its localized title from the string resources.
     * Unknown keys, null and failures all keep the default "Settings": a null key throws in the
     * inner try before anything is assigned.
     */
    public static String GetStatsDisplayText(String strType) {
        String strOutput = "Settings";

        try {

            try {
                if (strType.equalsIgnoreCase("deviceinfo")) {
                    strOutput = Text.getResourceText(R.string.deviceInfo);
                } else if (strType.equalsIgnoreCase("make")) {
                    strOutput = Text.getResourceText(R.string.carrier);
                } else if (strType.equalsIgnoreCase("connection")) {
                    strOutput = Text.getResourceText(R.string.connectionSecurity);
                } else if (strType.equalsIgnoreCase("location")) {
                    strOutput = Text.getResourceText(R.string.location);
                } else if (strType.equalsIgnoreCase("memory")) {
                    strOutput = Text.getResourceText(R.string.memory);
                } else if (strType.equalsIgnoreCase("plans")) {
                    strOutput = Text.getResourceText(R.string.plans);
                } else if (strType.equalsIgnoreCase("rtum")) {
                    strOutput = Text.getResourceText(R.string.rtum);
                } else if (strType.equalsIgnoreCase("exchange")) {
                    strOutput = Text.getResourceText(R.string.exchange);
                } else if (strType.equalsIgnoreCase("certs")) {
                    strOutput = Text.getResourceText(R.string.certs);
                } else if (strType.equalsIgnoreCase("notes")) {
                    strOutput = Text.getResourceText(R.string.notes);
                } else if (strType.equalsIgnoreCase("checkupdates")) {
                    strOutput = Text.getResourceText(R.string.checkupdates);
                } else if (strType.equalsIgnoreCase("appsettings")) {
                    strOutput = Text.getResourceText(R.string.appsettings);
                } else if (strType.equalsIgnoreCase("change_apppassword")) {
                    strOutput = Text.getResourceText(R.string.changeAppPassword);
                } else if (strType.equalsIgnoreCase("syncpolicies")) {
                    strOutput = Text.getResourceText(R.string.syncPolicies);
                }
            } catch (Exception e) {
                LogError("AMTELMDM_Utils", "GetStatsDisplayText", e);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetStatsDisplayText", e);
            strOutput = "Settings";
        }

        return strOutput;
    }

    /**
     * Random version-4 UUID in its 36-character hyphenated form; "" on failure.
     */
    public static String GetRandomUniqueID() {
        String strOutput = "";

        try {
            UUID Gid = UUID.randomUUID();
            strOutput = Gid.toString();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetRandomUniqueID", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * True when the text has no character outside ASCII a–z and A–Z. An empty string is therefore
     * true, while digits, spaces and accented letters make it false. Null throws inside the try
     * and gives false.
     */
    public static boolean isAlpha(String strLoc) {
        boolean bOut = false;

        try {
            bOut = !Pattern.compile("[^a-zA-Z]").matcher(strLoc).find();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "isAlpha", e);
            bOut = false;
        }

        return bOut;
    }

    /**
     * Removes every character outside ASCII letters, so "a1-b" becomes "ab". Text made only of
     * letters is returned unchanged. On failure, such as null input, the input itself is returned.
     */
    public static String CleanNonAlpha(String strLoc) {
        String bOut = "";

        try {
            if (Pattern.compile("[^a-zA-Z]").matcher(strLoc).find()) {
                bOut = strLoc.replaceAll("[^a-zA-Z]", "");
            } else {
                bOut = strLoc;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanNonAlpha", e);
            bOut = strLoc;
        }

        return bOut;
    }

    /**
     * The test looks for any non-letter, digits included, while the replacement keeps digits. So
     * "a1-b" becomes "a1b", "123" stays "123", and a letters-only string is returned as it is.
     */
    public static String CleanNonAlphaNumeric(String strLoc) {
        String bOut = "";

        try {
            if (Pattern.compile("[^a-zA-Z]").matcher(strLoc).find()) {
                bOut = strLoc.replaceAll("[^a-zA-Z0-9]", "");
            } else {
                bOut = strLoc;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanNonAlphaNumeric", e);
            bOut = strLoc;
        }

        return bOut;
    }

    /**
     * Keeps only digits and dots, then tidies the result. A lone "." becomes "", and one leading
     * and one trailing dot are cut when text remains. Example: "v1.2.3 (beta)." first becomes
     * "1.2.3." and then "1.2.3". Null input throws in the first try and gives "".
     */
    public static String CleanEntFileVersion(String strLoc) {
        String bOut = "";

        try {
            // Text made only of digits and dots returns at once and skips the dot trimming below,
            // so "1.2." comes back with its trailing dot.
            if (Pattern.compile("[^0-9.]").matcher(strLoc).find()) {
                bOut = strLoc.replaceAll("[^0-9.]", "");
            } else {
                // already clean, returned as is
                return strLoc;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanEntFileVersion", e);
            bOut = "";
        }

        try {
            if (bOut.equals("."))
                bOut = "";
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanEntFileVersion", e);
        }

        try {
            // Only one dot is removed at each end: "v..5" becomes "..5" and then ".5".
            if (bOut.startsWith(".") && (bOut.length() - 1) > 0) {
                bOut = bOut.substring(1);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanEntFileVersion", e);
        }

        try {
            if (bOut.endsWith(".") && (bOut.length() - 1) > 0) {
                bOut = bOut.substring(0, bOut.length() - 1);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CleanEntFileVersion", e);
        }

        return bOut;
    }

    /**
     * Date.toString form of now in the default zone, shaped like "EEE MMM dd HH:mm:ss zzz yyyy";
     * "" on failure.
     */
    public static String GetDeviceTimeDisplay() {
        String strOutput = "";

        try {
            Calendar cal = Calendar.getInstance();
            Date now = new Date(System.currentTimeMillis());
            cal.setTime(now);
            strOutput = cal.getTime().toString();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDeviceTimeDisplay", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Today's date only, as MM-dd-yyyy in the default locale.
     */
    public static String GetDateTime_INTLAlert() {
        String strOutput = "";

        try {
            long epoch_time = System.currentTimeMillis();
            Date dtUserDate = new Date(epoch_time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dtUserDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
            strOutput = sdf.format(cal.getTime());
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetDateTime_INTLAlert", e);
            strOutput = "";
        }

        return strOutput;
    }

    /**
     * Rounds half up on the scaled value by truncating it to an int. round(1.25, 1) scales to
     * 12.5, keeps 12, sees a remainder of 0.5 and returns 13 / 10 = 1.3. The cast truncates toward
     * zero, so for negative values a half rounds toward zero: -1.25 scales to -12.5, the remainder
     * is -0.5, and the result is -1.2.
     */
    public static double round(double value, int decimalPoints) {
        double d = 1.0;
        while (decimalPoints-- > 0) {
            d *= 10.0;
        }
        value = value * d;
        int i = (int) value;
        return (value - i) >= .5 ? (i + 1) / d : i / d;
    }

    /**
     * Maps "true" to "1" and "false" to "0", ignoring case and surrounding spaces. Everything
     * else, null included, gives "".
     */
    public static String convertBoolToString(Object _in) {
        try {
            if (cStr(_in).equalsIgnoreCase("true")) {
                return "1";
            } else if (cStr(_in).equalsIgnoreCase("false")) {
                return "0";
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "convertBoolToString", e);
        }

        return "";
    }

    /**
     * True only for "true" or "1" after trimming, ignoring case. "yes", "2" and null are false.
     */
    public static boolean cBool(Object _in) {
        try {
            if (_in != null) {
                return _in.toString().trim().equalsIgnoreCase("true") ||
                        _in.toString().trim().equalsIgnoreCase("1");
            }
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "cBool", ex);
        }

        return false;
    }

    /**
     * Parses base-10 text after cStr trims it. Null and blank input give 0. Anything unparseable,
     * such as "5.5", "abc" or a value beyond the int range, is logged and gives 0. Example: "
     * 42.000 " trims to "42.000", loses ".000" and parses to 42.
     */
    public static int cInt(Object _in) {
        try {
            if ((_in != null)
                    && !cStr(_in).equals("")
                    ) {
                // Only a trailing fraction made of zeros is removed, so "5.00" gives "5".
                String strOut = cStr(_in).replaceAll("\\.0+$", "");
                return Integer.parseInt(strOut, 10);
            }
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "cInt", ex);

            return 0;
        }

        return 0;
    }

    /**
     * Null-safe, trimmed toString. Most conversions here start with it, so a value made only of
     * whitespace counts as empty everywhere in this class.
     */
    public static String cStr(Object _in) {
        try {
            if (_in != null) {
                return _in.toString().trim();
            }
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "cStr", ex);

            return "";
        }

        return "";
    }

    /**
     * Splits accented characters into a base letter plus combining marks (NFD) and deletes the
     * marks, so "café" becomes "cafe". Letters with no decomposition, such as "ø", stay as they
     * are. Below API 9 the trimmed text is returned unchanged.
     */
    public static String removeAccents(Object _in) {
        String sOut = "";

        try {
            if (SDK_APILevel() >= 9) {
                sOut = Normalizer.normalize(cStr(_in), java.text.Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            } else {
                sOut = cStr(_in);
            }
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "removeAccents", ex);
            sOut = cStr(_in);
        }

        return sOut;
    }

    /**
     * Replaces every non-overlapping occurrence of target, scanning left to right. Matching is
     * case-insensitive when bIgnoreCase is set, through regionMatches. With no match, a null or
     * empty target, or a target longer than the source, the source comes back unchanged and
     * nothing is copied. A null source throws inside the try and comes back as null.
     */
    public static String replaceString(String source, String target, String replacement,
                                       boolean bIgnoreCase) {
        int slen = 0;
        int tlen = 0;
        int ind = 0;
        int pos = 0;

        try {
            slen = source.length();
            tlen = target == null ? 0 : target.length();

            if ((tlen > 0) && (slen >= tlen)) {
                StringBuffer dest = null;
                pos = 0;

                for (ind = 0; ind <= slen - tlen; ind++) {
                    if (source.regionMatches(bIgnoreCase, ind, target, 0, tlen)) {
                        if (ind > pos) {
                            dest = append(dest, source.substring(pos, ind));
                        }
                        dest = append(dest, replacement);
                        // The scan resumes right after the match, because the loop's ind++ lands
                        // on pos, so matches never overlap. Replacing "aa" with "b" in "aaa"
                        // matches at 0, resumes at 2 and yields "ba".
                        pos = ind + tlen;
                        ind = pos - 1;
                    }
                }

                // dest stays null only when nothing matched. Otherwise the unmatched tail after
                // the last match is added before the result replaces source.
                if (dest != null) {
                    if (pos < source.length()) {
                        dest.append(source.substring(pos, source.length()));
                    }
                    source = dest.toString();
                }
            }
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "replaceString", ex);
            return source;
        }

        return source;
    }

    /**
     * Creates the buffer on first use, sized to the first piece, so replaceString allocates
     * nothing when there is no match.
     */
    private static StringBuffer append(StringBuffer dest, String s) {
        if (dest == null) {
            dest = new StringBuffer(s.length());
        }
        dest.append(s);

        return dest;
    }

    /**
     * Reads a long from Settings.Secure through the application context. def is returned when the
     * key is absent, but -1 is returned when no context can be found at all.
     */
    public static long getSettingLong(String key, long def) {
        Context co = GetContext(null);

        if (co != null) {
            return Settings.Secure.getLong(co.getContentResolver(), key, def);
        }

        return -1;
    }

    /**
     * True when the Settings.Secure integer equals 1. A missing key reads as 0 and a missing
     * context gives false.
     */
    public static boolean getSettingBoolean(String key) {
        Context co = GetContext(null);

        if (co != null) {
            return 1 == Settings.Secure.getInt(co.getContentResolver(), key, 0);
        }

        return false;
    }

    /**
     * Null or empty input gives "", and a failure while decoding is logged and also gives "".
     */
    public static String decodeUTF8(byte[] bytes) {
        try {
            if ((bytes == null) || (bytes.length == 0)) {
                return "";
            }
            String output = new String(bytes, "UTF-8");

            return output;
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "decodeUTF8", e);
            return "";
        }
    }

    /**
     * Takes the string's bytes in the platform default charset, reads each byte as one ISO-8859-1
     * character, and encodes that text as UTF-8. ASCII text comes through byte for byte. A
     * character that needs several default-charset bytes turns into several characters, each
     * encoded on its own. Returns null on failure.
     */
    public static byte[] encodeUTF8(String string) {
        try {
            byte[] utf8 = new String(cStr(string).getBytes(), "ISO-8859-1").getBytes("UTF-8");
            return utf8;
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "encodeUTF8", e);
            return null;
        }
    }

    /**
     * Round trip through encodeUTF8 and decodeUTF8. A null from encodeUTF8 makes decodeUTF8 return
     * "".
     */
    public static String GetUTFString(String strLoc) {
        try {
            return decodeUTF8(encodeUTF8(strLoc));
        } catch (Exception ex) {
            LogError("AMTELMDM_Utils", "GetUTFString", ex);

            return "";
        }
    }

    /**
     * Null or blank gives 0. Unlike cInt there is no catch, so non-numeric text throws
     * NumberFormatException to the caller.
     */
    public static float cFloat(Object _in) {
        if ((_in != null) && !_in.toString().trim().equals("")) {
            return Float.parseFloat(_in.toString().trim());
        }

        return Float.parseFloat("0");
    }

    /**
     * Same rules as cFloat: blank gives 0, while text such as "1.5" or "abc" throws
     * NumberFormatException to the caller.
     */
    public static long cLong(Object _in) {
        if ((_in != null) && !_in.toString().trim().equals("")) {
            return Long.parseLong(_in.toString().trim());
        }

        return Long.parseLong("0");
    }

    /**
     * Same rules as cFloat; parseDouble also accepts forms such as "1e3" and "NaN".
     */
    public static double cDouble(Object _in) {
        if ((_in != null) && !_in.toString().trim().equals("")) {
            return Double.parseDouble(_in.toString().trim());
        }

        return Double.parseDouble("0");
    }

    /**
     * Takes the text before the first ':' as the hour and adds 12 when the text contains "pm" and
     * the hour is below 12. "7:30 pm" gives 19, while "12:15 pm" stays 12. Results above 24 wrap
     * down by 24, so "25:00" gives 1. Null input and failures give 0.
     */
    public static int getHour(Object strTime) {
        int iHour = 0;
        try {
            if (strTime != null) {
                Vector<String> veTemp = Utils.split(Utils.cStr(strTime), ':');
                //if is PM, then should >12:00
                String temp=Utils.cStr(strTime).toLowerCase(Locale.getDefault());
                if(temp.indexOf("pm")!=-1&&cInt(veTemp.elementAt(0))<12)
                    iHour = cInt(veTemp.elementAt(0))+12;
                else
                    iHour = cInt(veTemp.elementAt(0));

                if (iHour > 24) {
                    iHour = iHour - 24;
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "getHour", e);
            iHour = 0;
        }

        return iHour;
    }

    /**
     * Uses the text after the first ':' and keeps at most its first two characters, so "7:30 pm"
     * gives 30 and "7:5" gives 5. Text without ':' gives 0.
     */
    public static int getMin(Object strTime) {
        int iMin = 0;

        try {
            if (strTime != null) {
                Vector<String> vecTemp = Utils.split(Utils.cStr(strTime), ':');

                if (vecTemp.size() >= 2) {
                    String _min = cStr(vecTemp.elementAt(1));

                    if (_min.length() > 2) {
                        _min = _min.substring(0, 2);
                        iMin = cInt(_min);
                    } else {
                        iMin = cInt(_min);
                    }
                }
            }
        } catch (Exception e) {
            LogError(Utils.TAG, "getMin", e);
            iMin = 0;
        }

        return iMin;
    }

    /**
     * Returns the trimmed element at the index, or "" when the index is at or past the end.
     */
    public static String getVectorElement(Vector<String> _vecValue, int _iVecIndex) {
        if (_vecValue.size() > _iVecIndex)
            return cStr(_vecValue.elementAt(_iVecIndex));
        else
            return "";
    }

    /**
     * Appends one delimiter so the last field ends like the others, counts the delimiters to learn
     * how many fields there are, then peels fields off the front of the buffer one at a time.
     * Empty fields are kept and fields are not trimmed: "a,,b" gives ["a", "", "b"], "a," gives
     * ["a", ""], and "" gives one empty element. A null line throws NullPointerException.
     */
    public static Vector<String> split(String _strLine, char _chDelimiter) {
        StringBuffer strTemp = new StringBuffer(_strLine);

        // Without this extra delimiter, the text after the last delimiter would never be counted
        // or stripped.
        strTemp.append(_chDelimiter);

        int iCount = countDelimiterInString(strTemp, _chDelimiter);
        String strFromString;
        Vector<String> recData = new Vector<String>();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            strFromString = stripFromString(strTemp, _chDelimiter);
            recData.addElement(strFromString);
        }

        return recData;

    }

	/*************************************************************
     * Function: FindInVector() Parameters:
	 * - strOperation - EqualsWithCase, StartsWith, EndsWith, Contains;
	 * anything else compares ignoring case
	 * - strParameter - value to test
	 * - strTemp - values to test against
	 *************************************************************/

    public static boolean FindInVector(String strOperation, String strParameter,
                                       Vector<String> strTemp) {
        // Each list element is the pattern and strParameter is the text tested against it. With
        // StartsWith the parameter must begin with an element, so "011441234" matches a list that
        // holds "011". Returns true at the first matching element; an empty list gives false.
        boolean bFound = false;

        for (int i = 0; i < strTemp.size(); i++) {
            if (strOperation.equals(Constants.StartsWith)) {
                if (strParameter.startsWith(strTemp.elementAt(i).toString())) {
                    bFound = true;
                    break;
                }
            } else if (strOperation.equals(Constants.EndsWith)) {
                if (strParameter.endsWith(strTemp.elementAt(i).toString())) {
                    bFound = true;
                    break;
                }
            } else if (strOperation.equals(Constants.Contains)) {
                if (strParameter.contains(strTemp.elementAt(i).toString())) {
                    bFound = true;
                    break;
                }
            } else if (strOperation.equals(Constants.EqualsWithCase)) {
                if (strParameter.equals(strTemp.elementAt(i).toString())) {
                    bFound = true;
                    break;
                }
            } else {
                if (strParameter.equalsIgnoreCase(strTemp.elementAt(i).toString())) {
                    bFound = true;
                    break;
                }
            }

        }
        return bFound;
    }

    /**
     * Like FindInVector, but tests three values against each element and returns true as soon as
     * any of them matches. The same operation names choose the comparison, and any other name
     * compares ignoring case.
     */
    public static boolean FindInVectorMultiple_new(String strOperation, Vector<String> strTemp,
                                                   String strVP1, String strVP2, String strVP3) {

        for (int i = 0; i < strTemp.size(); i++) {
            if (strOperation.equals(Constants.StartsWith)) {
                if (strVP1.startsWith(strTemp.elementAt(i).toString())
                        || strVP2.startsWith(strTemp.elementAt(i).toString())
                        || strVP3.startsWith(strTemp.elementAt(i).toString())) {
                    return true;
                }
            } else if (strOperation.equals(Constants.EndsWith)) {
                if (strVP1.endsWith(strTemp.elementAt(i).toString())
                        || strVP2.endsWith(strTemp.elementAt(i).toString())
                        || strVP3.endsWith(strTemp.elementAt(i).toString())) {
                    return true;
                }
            } else if (strOperation.equals(Constants.Contains)) {
                if (strVP1.contains(strTemp.elementAt(i).toString())
                        || strVP2.contains(strTemp.elementAt(i).toString())
                        || strVP3.contains(strTemp.elementAt(i).toString())) {
                    return true;
                }
            } else if (strOperation.equals(Constants.EqualsWithCase)) {
                if (strVP1.equals(strTemp.elementAt(i).toString())
                        || strVP2.equals(strTemp.elementAt(i).toString())
                        || strVP3.equals(strTemp.elementAt(i).toString())) {
                    return true;
                }
            } else {
                if (strVP1.equalsIgnoreCase(strTemp.elementAt(i).toString())
                        || strVP2.equalsIgnoreCase(strTemp.elementAt(i).toString())
                        || strVP3.equalsIgnoreCase(strTemp.elementAt(i).toString())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Counts delimiter characters. Each character goes through cStr, which trims, so with a space
     * delimiter every whitespace character, tabs and line breaks included, also counts as a
     * delimiter.
     */
    private static int countDelimiterInString(StringBuffer strLine, char _chDelimiter) {
        int nDelimiterCount = 0;
        int strLength = strLine.length();
        char[] chTemp = strLine.toString().toCharArray();
        for (int i = 0; i < strLength; i++) {
            if (cStr(chTemp[i]).equals(cStr(_chDelimiter))) {
                nDelimiterCount++;
            }
        }
        return nDelimiterCount;
    }

    /**
     * Returns the text before the first delimiter and deletes that text and the delimiter from the
     * caller's buffer, so repeated calls walk through the fields. Returns null when no delimiter
     * is left; split calls it once per counted delimiter, so it never reaches that case.
     */
    private static String stripFromString(StringBuffer strLine, char _chDelimiter) {
        String strUptoDelimiter = "";
        char[] chTemp = strLine.toString().toCharArray();
        StringBuffer strTemp = new StringBuffer();
        strTemp.append("");
        for (int i = 0; i < chTemp.length; i++) {
            if (cStr(chTemp[i]).equals(cStr(_chDelimiter))) {
                strLine.delete(0, i + 1);
                strUptoDelimiter = strTemp.toString();
                return strUptoDelimiter;
            }
            strTemp.append(chTemp[i]);

        }
        return null;
    }

    /**
     * Wraps the list in commas and looks for ",value," so only whole entries match. Only the list
     * is lowercased, so the value must be given in lower case: list "A,B" matches "b" but not "B".
     * Spaces are kept, so "a, b" does not contain "b".
     */
    public static boolean containsValueInCSV(String _strCSV, String _strValue) {
        String strCSV = ",";
        strCSV += _strCSV.toLowerCase(Locale.getDefault());
        strCSV += ",";

        return strCSV.indexOf("," + _strValue + ",") != -1;
    }

    /**
     * Needs both the isTablet resource flag for the current configuration and a default-display
     * width of at least 600. Display.getWidth reports pixels for the current rotation, so the
     * result can differ between portrait and landscape.
     */
    public static boolean IsTablet(Context mContext) {
        boolean bRet = false;

        try {
            if (mContext != null) {
                if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                    WindowManager wm = (WindowManager) mContext
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();

                        if (display != null) {
                            if (display.getWidth() >= 600) {
                                bRet = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsTablet", e);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Stricter test: the resource flag plus width and height of at least 800 pixels each. Because
     * both sides must pass, rotation does not change the result.
     */
    public static boolean IsTabletMax(Context mContext) {
        boolean bRet = false;

        try {
            if (mContext != null) {
                if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                    WindowManager wm = (WindowManager) mContext
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();

                        if (display != null) {
                            if ((display.getWidth() >= 800) && (display.getHeight() >= 800)) {
                                bRet = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsTabletMax", e);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Returns Display.getRotation, one of the Surface.ROTATION_* values from 0 to 3. A null
     * context or a failure gives 0.
     */
    public static int GetScreenOrientation(Context mContext) {
        int iRet = 0;
        try {
            if (mContext != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();

                    if (display != null) {
                        iRet = display.getRotation();
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetScreenOrientation", e);
            iRet = 0;
        }

        return iRet;
    }

    /**
     * True only for a default display of exactly 320 by 480 pixels, in either orientation. A null
     * context reads as 0 width, so the result is false.
     */
    public static boolean IsSmallScreen(Context mContext) {
        boolean bRet = false;

        try {
            if (GetScreenWidth(mContext) == 320 && GetScreenHeight(mContext) == 480) {
                bRet = true;
            } else if (GetScreenWidth(mContext) == 480 && GetScreenHeight(mContext) == 320) {
                bRet = true;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsSmallScreen", e);
            bRet = false;
        }

        return bRet;
    }

    /**
     * Falls back to the application context when none is given. A failure, including having no
     * context at all, gives 0.
     */
    public static int GetScreenConfig(Context mContext) {
        int iScreenConfig = 0;

        try {
            if (mContext == null) {
                mContext = GetContext(null);
            }
            Configuration config = mContext.getResources().getConfiguration();

        /*
		 * 0 - SCREENLAYOUT_SIZE_UNDEFINED 1 -
		 * Configuration.SCREENLAYOUT_SIZE_SMALL 2 -
		 * Configuration.SCREENLAYOUT_SIZE_NORMAL 3 -
		 * Configuration.SCREENLAYOUT_SIZE_LARGE 4 -
		 * Configuration.SCREENLAYOUT_SIZE_XLARGE
		 */

            int sizebits = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (sizebits) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    iScreenConfig = 3;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    iScreenConfig = 2;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    iScreenConfig = 1;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                    iScreenConfig = 0;
                    break;
                default:
                    // SCREENLAYOUT_SIZE_XLARGE is only compared from API 9 on. Any other
                    // unrecognised size bits give 0.
                    if (Utils.SDK_APILevel() >= 9) {
                        if (sizebits == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                            iScreenConfig = 4;
                        } else {
                            iScreenConfig = 0;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetScreenConfig", e);
            iScreenConfig = 0;
        }

        return iScreenConfig;
    }

    /**
     * Returns the default display's densityDpi and logs which bucket it falls in; the switch only
     * logs and changes nothing. A failure, such as a null context, gives DENSITY_MEDIUM (160).
     */
    public static int GetSceenDensity(Context mContext) {
        try {

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            Utils.Log(TAG, "GetSceenDensity densityDpi = " + metrics.densityDpi);

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    Utils.Log(TAG, "GetSceenDensity = low ");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    Utils.Log(TAG, "GetSceenDensity = medium ");
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Utils.Log(TAG, "GetSceenDensity = high ");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    Utils.Log(TAG, "GetSceenDensity = xhigh ");
                    break;
                case DisplayMetrics.DENSITY_TV:
                    Utils.Log(TAG, "GetSceenDensity = tv ");
                    break;
                default:
                    Utils.Log(TAG, "GetSceenDensity = default ");
                    break;
            }

            return metrics.densityDpi;
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetSceenDensity", e);
        }
        return DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * Names the density bucket. Any value not listed, including densities above xhigh, and any
     * failure give "low".
     */
    public static String GetSceenDensity_String(Context mContext) {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            Utils.Log(TAG, "GetSceenDensity = " + metrics.densityDpi);

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    return "low";
                case DisplayMetrics.DENSITY_MEDIUM:
                    return "medium";
                case DisplayMetrics.DENSITY_HIGH:
                    return "high";
                case DisplayMetrics.DENSITY_XHIGH:
                    return "xhigh";
                case DisplayMetrics.DENSITY_TV:
                    return "tv";
                default:
                    return "low";
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetSceenDensity_String", e);
        }
        return "low";
    }

    /**
     * Default display width in pixels for the current rotation; 0 for a null context or on
     * failure.
     */
    public static int GetScreenWidth(Context mContext) {
        int iRet = 0;
        try {
            if (mContext != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();

                    if (display != null) {
                        iRet = display.getWidth();
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetScreenWidth", e);
            iRet = 0;
        }

        return iRet;
    }

    /**
     * Default display height in pixels for the current rotation; 0 for a null context or on
     * failure.
     */
    public static int GetScreenHeight(Context mContext) {
        int iRet = 0;

        try {
            if (mContext != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();

                    if (display != null) {
                        iRet = display.getHeight();
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetScreenHeight", e);
            iRet = 0;
        }

        return iRet;
    }

    /**
     * Compares the SIM serial read from TelephonyManager with the SIM IDs kept in DataContext and
     * reports a change to the server through NetworkUtils. Requires the app to be enabled, and a
     * null DataContext is replaced by a new one. strCurrentSIMID is only trimmed and logged.
     */
    public static void NotifySIMChange(String strCurrentSIMID, Context mContext,
                                       DataContext objDataContextPC) {
        try {
            strCurrentSIMID = cStr(strCurrentSIMID);

            if (objDataContextPC == null) {
                objDataContextPC = new DataContext();
            }

            Utils.Log(TAG, "NotifySIMChange innn ");

            if (objDataContextPC.IsApplicationEnabled()) {
                TelephonyManager telMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Only GSM phones are checked; other phone types return without any change.
                if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String strNewSIMID = "";
                    String strSIMPhoneNumber = "";

                    Utils.Log(TAG, "NotifySIMChange innn if coming from "
                            + strCurrentSIMID);

                    strNewSIMID = cStr(telMgr.getSimSerialNumber());

                    Utils.Log(TAG, "NotifySIMChange strNewSIMID " + strNewSIMID);

                    Utils.Log(TAG, "NotifySIMChange SIMID "
                            + cStr(objDataContextPC.getPS(Constants.SIMID)));
                    Utils.Log(TAG, "NotifySIMChange NewSIMID "
                            + cStr(objDataContextPC.getPS(Constants.NewSIMID)));

                    strSIMPhoneNumber = GetAPIPhoneNumber(telMgr, true);

                    // A SIM counts as new only when its serial differs from both the enrolled
                    // SIMID and the last reported NewSIMID, so each change is reported once.
                    if (!cStr(objDataContextPC.getPS(Constants.SIMID)).equalsIgnoreCase(strNewSIMID)
                            && !cStr(objDataContextPC.getPS(Constants.NewSIMID))
                            .equalsIgnoreCase(strNewSIMID)) {
                        Utils.Log(TAG, "NotifySIMChange changed");
                        // Without a data connection the change is flagged pending for a later
                        // call. With a connection, a server result that is neither "fail" nor
                        // empty records the new SIM, its number and carrier, and clears the flag.
                        // Any other result leaves all values as they were, so the next call sends
                        // the change again.
                        if (IsDataSvcAvailable(mContext)) {
                            Complex cResult = NetworkUtils.NotifySIMChange(strNewSIMID,
                                    strSIMPhoneNumber, cStr(telMgr.getNetworkOperatorName()));

                            if (cResult != null && !cStr(cResult.name).equals("fail")
                                    && !cStr(cResult.name).equals("")) {
                                objDataContextPC.setPS(Constants.NewSIMID, strNewSIMID);
                                objDataContextPC.setPS(Constants.NewSIMPhoneNumber,
                                        strSIMPhoneNumber);
                                objDataContextPC.setPS(Constants.NewSIMCarrier,
                                        cStr(telMgr.getNetworkOperatorName()));
                                objDataContextPC.setPS(Constants.IsNotifySIMChangePending, "false");
                            }
                        } else {
                            objDataContextPC.setPS(Constants.IsNotifySIMChangePending, "true");

                            Utils.Log(TAG, "NotifySIMChange changed notification failed no connection ");
                        }
                    } else if (cStr(objDataContextPC.getPS(Constants.SIMID))
                            .equalsIgnoreCase(strNewSIMID)
                            && !cStr(objDataContextPC.getPS(Constants.NewSIMID))
                            .equalsIgnoreCase(strNewSIMID)) {
                        // Back on the enrolled SIM: NewSIMID is reset to it without notifying the
                        // server.
                        objDataContextPC.setPS(Constants.NewSIMID, strNewSIMID);
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "NotifySIMChange", e);
        }
    }

    /**
     * Logs each extra of the intent by key, skipping a key named "password" in any letter case.
     * getString returns null for values that are not strings, so those are logged as "null".
     * Nothing beyond logging happens.
     */
    public static void GetIntentExtras(Intent intent) {
        try {
            if (intent != null) {
                if (intent.getExtras() == null) {
                    Utils.Log(TAG, "getExtras is null.");
                } else if (intent.getExtras().keySet() == null) {
                    Utils.Log(TAG, "getExtras keyset is null.");
                }

                if (intent.getExtras() != null && intent.getExtras().keySet() != null) {
                    Utils.Log(TAG, "bun.keySetSize = " + intent.getExtras().keySet().size());
                    for (int i = 0; i < intent.getExtras().keySet().size(); i++) {
                        String key = cStr(intent.getExtras().keySet().toArray()[i]);
                        if (intent.getExtras().containsKey(key)) {
                            if (!key.equalsIgnoreCase("password")) {
                                Utils.Log(TAG, "key " + i + " " + key + " = "
                                        + intent.getExtras().getString(key));
                            }
                        }
                    }
                }
            } else {
                Utils.Log(TAG, "intent is null.");
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetIntentExtras", e);
        }
    }

    /**
     * Tries an explicit component for the account sync screen, passing the Exchange account, its
     * address and a fixed list of sync authorities as extras. If starting it throws, for example
     * because no such activity exists, the general sync settings open instead with the same
     * request code. The result arrives in the activity's onActivityResult.
     */
    public static boolean OpenAccountSyncSettings(Activity act, Context mContext,
                                                  String strExchEmailAddress, Account acctExchange, int requestCode) {
        boolean b = false;

        try {
            Intent i = new Intent("android.content.SyncAdapter");

            i.setComponent(new ComponentName("com.android.providers.subscribedfeeds",
                    "com.android.settings.AccountSyncSettings"));
            i.putExtra("account", acctExchange);
            i.putExtra("authAccount", strExchEmailAddress);
            i.putExtra("accountType", Constants.AccountType_Exchange);
            i.putExtra(
                    "authorities",
                    new String[]{"com.android.contacts", "calendar", "subscribedfeeds",
                            "gmail-ls", "com.cooliris.picasa.contentprovider"});

            act.startActivityForResult(i, requestCode);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "OpenAccountSyncSettings", e);
            b = true;
        }

        // true whenever the account sync screen could not be opened
        if (b) {
            try {
                Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                act.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                LogError("AMTELMDM_Utils", "OpenAccountSyncSettings", e);
            }
        }

        return b;
    }

    /**
     * Downloads each file named in strSourceList to external storage and returns "success" or a
     * ';'-joined list of failure codes. Entries are split by MDMFileMainSep and their fields by
     * MDMFilePairSep, both read as regular expressions. Field 0 is the file name, field 1 a path
     * used in the URL and in messages, field 2 another URL part, and optional field 3 the target
     * folder. Each entry requests a check URL first and then the file URL, both built from
     * GetFileTransferURL and the fields joined by '-'.
     */
    public static String GetFileTransferData(String strFrom, Context mContext,
                                             DataContext objDataContext, String strAppID, String strTimeStamp,
                                             String strSourceList) {
        String sOut = "";

        try {
            Utils.Log(TAG, "FileTransfer strFrom = " + strFrom);

            // Both a data connection and writable external storage are required. Otherwise the
            // result is "fail-datacon-false" or "fail-sdstate-" followed by the storage state.
            if (IsDataSvcAvailable(mContext)
                    && getExternalStorateState().equalsIgnoreCase("true")) {
                String strRootsPath = Environment.getExternalStorageDirectory() + "/";
                Utils.Log(TAG, "FileTransfer strRootsPath = " + strRootsPath);
                String[] strList = strSourceList.split(Constants.MDMFileMainSep);
                Utils.Log(TAG, "FileTransfer list len = " + strList.length);

                String physicalFilePath = "";
                try {
                    for (int iItr = 0; iItr < strList.length; iItr++) {
                        try {
                            String strOrgFileName = "";
                            String strToPath = "";
                            String[] strData = cStr(strList[iItr]).split(Constants.MDMFilePairSep);
                            // An entry with fewer than three fields throws here or while the URLs
                            // are built. The per-entry catch records it as fail-catch.
                            physicalFilePath = cStr(strData[1]);

                            int strDLen = strData.length;
                            strOrgFileName = cStr(strData[0]);
                            if (strDLen > 3) {
                                // Root prefixes in either letter case, with or without a leading
                                // slash, and the absolute storage root are removed, so the folder
                                // becomes relative to the storage root. replaceFirst reads
                                // strRootsPath as a regular expression.
                                strToPath = cStr(strData[3]);

                                if (strToPath.startsWith("/Root/")) {
                                    strToPath = strToPath.replaceFirst("/Root/", "");
                                } else if (strToPath.startsWith("Root/")) {
                                    strToPath = strToPath.replaceFirst("Root/", "");
                                } else if (strToPath.startsWith("/root/")) {
                                    strToPath = strToPath.replaceFirst("/root/", "");
                                } else if (strToPath.startsWith("root/")) {
                                    strToPath = strToPath.replaceFirst("root/", "");
                                } else if (strToPath.startsWith(strRootsPath)) {
                                    strToPath = strToPath.replaceFirst(strRootsPath, "");
                                }
                            }

                            File dir;
                            // The check URL is the download URL with "-check" added. Its response
                            // decides below whether the download itself is requested.
                            String strFileURL_Check = objDataContext.GetFileTransferURL() + "-"
                                    + cStr(strData[2]) + "-" + cStr(strData[1]) + "-" + cStr(strAppID)
                                    + "-" + cStr(strTimeStamp) + "-check";
                            String strFileURL = objDataContext.GetFileTransferURL() + "-"
                                    + cStr(strData[2]) + "-" + cStr(strData[1]) + "-" + cStr(strAppID)
                                    + "-" + cStr(strTimeStamp);
                            Utils.Log(TAG, "FileTransfer physical,org,to = "
                                    + physicalFilePath + ", " + strOrgFileName + ", " + strToPath);

                            // Comparing canonical paths catches names or folders with "..", or
                            // links, that would resolve outside the storage root. The IOException
                            // is recorded by the per-entry catch as fail-catch, and the entry is
                            // skipped.
                            if (!strOrgFileName.equals("")
                                    && !isInsideDir(new File(strRootsPath),
                                    new File(new File(strRootsPath + strToPath), strOrgFileName))) {
                                throw new IOException("destination outside storage root: "
                                        + strToPath + strOrgFileName);
                            }

                            // Empty, slash-only and root-like folders write straight into the
                            // storage root.
                            if (strToPath.equals("")
                                    || strToPath.replaceAll("/", "").equals("")
                                    || strToPath.equalsIgnoreCase("/")
                                    || strToPath.equalsIgnoreCase("root")
                                    || strToPath.equalsIgnoreCase("root/")
                                    || strToPath.equalsIgnoreCase("/root")
                                    || strToPath.equalsIgnoreCase("/root/")
                                    || (strRootsPath + strToPath).equals("")) {
                                dir = new File(strRootsPath);
                            } else {
                                // Create from specified path
                                if (!strToPath.endsWith("/")) {
                                    strToPath = strToPath + "/";
                                }

                                dir = new File(strRootsPath + strToPath);

                                // Folders are never created here. A missing one sets sOut to
                                // fail-nodir, replacing rather than appending to earlier messages,
                                // and the download below is skipped.
                                if (!dir.exists()) {
                                    // fail
                                    sOut = "fail-nodir-" + strToPath;
                                }
                            }

                            if (!strOrgFileName.equals("") && !strFileURL.equals("")
                                    && dir.exists()) {
                                Utils.Log(TAG, "FileTransfer call before.");
                                StringBuilder sbCheck = new StringBuilder();
                                HttpURLConnection urlConnection_Check = null;
                                InputStream inputStream_check = null;
                                try {
                                    // A failed check request is recorded, but the download is
                                    // still attempted, since an empty response cannot contain the
                                    // invalid marker.
                                    if (!strFileURL_Check.equals("")) {
                                        URL url_check = new URL(strFileURL_Check);

                                        urlConnection_Check = (HttpURLConnection) url_check
                                                .openConnection();
                                        urlConnection_Check.setRequestMethod("GET");
                                        urlConnection_Check.setDoOutput(false);
                                        urlConnection_Check.connect();

                                        inputStream_check = urlConnection_Check
                                                .getInputStream();

                                        BufferedReader rd = new BufferedReader(
                                                new InputStreamReader(inputStream_check));
                                        String line;
                                        while ((line = rd.readLine()) != null) {
                                            sbCheck.append(line);
                                        }
                                        inputStream_check.close();
                                        Utils.Log(TAG, "FT sbCheck = "
                                                + cStr(sbCheck.toString()));
                                    }
                                } catch (Exception e) {
                                    if (!sOut.equals("")) {
                                        sOut += ";";
                                    }
                                    sOut += "fail-transfer-" + physicalFilePath + "-"
                                            + cStr(e.getMessage());
                                    LogError("AMTELMDM_Utils", "GetFileTransferData file bytes", e);
                                } finally {
                                    closeQuietly(inputStream_check);
                                    if (urlConnection_Check != null) {
                                        urlConnection_Check.disconnect();
                                    }
                                }

                                HttpURLConnection urlConnection = null;
                                InputStream inputStream = null;
                                FileOutputStream fileOutput = null;
                                try {
                                    // When the check response contains the server's
                                    // invalid-transfer phrase, ignoring case, the file is not
                                    // requested. sOut is then set to that failure code, replacing
                                    // earlier messages.
                                    if (!cStr(sbCheck.toString()).toLowerCase(Locale.getDefault())
                                            .contains("timsmdm filetransfer invalid")) {
                                        URL url = new URL(strFileURL);

                                        urlConnection = (HttpURLConnection) url
                                                .openConnection();
                                        urlConnection.setRequestMethod("GET");
                                        urlConnection.setDoOutput(false);
                                        urlConnection.connect();

                                        inputStream = urlConnection.getInputStream();

                                        Utils.Log(TAG, "FileTransfer call after.");

                                        File tFile = new File(dir, strOrgFileName);

                                        // An existing file with the same name is deleted first, so
                                        // the download replaces it.
                                        if (tFile.exists()) {
                                            tFile.delete();
                                            tFile = new File(dir, strOrgFileName);
                                        }

                                        // Copies the response body in 1 KB chunks. The finally
                                        // block closes both streams and disconnects even when the
                                        // copy fails.
                                        fileOutput = new FileOutputStream(tFile);
                                        byte[] buffer = new byte[1024];
                                        int bufferLength = 0;

                                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                                            fileOutput.write(buffer, 0, bufferLength);
                                        }
                                        fileOutput.close();

                                        Utils.Log(TAG, "FileTransfer file transfer done.");

                                        inputStream.close();
                                        Utils.Log(TAG, "FileTransfer inputstream is closed.");
                                    } else {
                                        sOut = "fail-timsmdm filetransfer invalid-";
                                    }
                                } catch (Exception e) {
                                    if (!sOut.equals("")) {
                                        sOut += ";";
                                    }
                                    sOut += "fail-transfer-" + physicalFilePath + "-"
                                            + cStr(e.getMessage());
                                    LogError("AMTELMDM_Utils", "GetFileTransferData file bytes", e);
                                } finally {
                                    closeQuietly(fileOutput);
                                    closeQuietly(inputStream);
                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Each entry's failure is appended after a ';', and the loop moves on
                            // to the next entry.
                            if (!sOut.equals("")) {
                                sOut += ";";
                            }

                            sOut += "fail-catch-" + physicalFilePath + "-" + cStr(e.getMessage());
                            LogError("AMTELMDM_Utils", "GetFileTransferData", e);
                        }
                    }
                } catch (Exception ee) {
                    LogError("AMTELMDM_Utils", "GetFileTransferData", ee);
                    return sOut;
                }
            } else {
                if (!IsDataSvcAvailable(mContext)) {
                    sOut = "fail-datacon-" + IsDataSvcAvailable(mContext);
                } else {
                    sOut = "fail-sdstate-" + getExternalStorateState();
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetFileTransferData", e);
            return sOut;
        }

        // An empty sOut becomes "success". This includes entries skipped silently because their
        // file name was empty.
        if (sOut.equals("")) {
            sOut = "success";
        }

        return sOut;
    }

    /**
     * Downloads a certificate from urlAddress and opens the system certificate installer with it,
     * expecting a result under request code i. A name ending in ".crt" is read as one X.509
     * certificate of the reported content length. A ".p12" name is opened as a PKCS#12 store with
     * the password, and the certificate of its first alias is used. Returns false on any exception
     * and true otherwise, including when no data service is available and nothing is launched.
     */
    public static boolean OpenCertInstaller(Activity act, Context mContext, int i,
                                            String urlAddress, String strFileName, String password, File cFile) {
        boolean b = true;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            Utils.Log(TAG, "OpenCertInstaller filename = " + strFileName);

            if (IsDataSvcAvailable(mContext)) {
                Intent intent = new Intent("android.credentials.INSTALL");
                intent.setComponent(new ComponentName("com.android.certinstaller",
                        "com.android.certinstaller.CertInstallerMain"));

                URL url = new URL(urlAddress);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                inputStream = urlConnection.getInputStream();

                Utils.Log(TAG, "cert url = " + urlAddress);

                Utils.Log(TAG, "cert httpcontent len = " + urlConnection.getContentLength());

                if (strFileName.toLowerCase(Locale.getDefault()).endsWith(".crt")) {
                    // The buffer is sized from Content-Length. When the server sends none, the
                    // length is -1, the read returns null, certificate parsing throws, and the
                    // method returns false.
                    byte[] buffer = getBytesFromInputStream(inputStream,
                            urlConnection.getContentLength());

                    if (buffer == null) {
                        Utils.Log(TAG, "cert bytes is null");
                    } else {
                        Utils.Log(TAG, "cert bytes len = " + buffer.length);
                    }

                    CertificateFactory cFactory = CertificateFactory.getInstance("X.509");

                    X509Certificate cert = (X509Certificate) cFactory
                            .generateCertificate(new ByteArrayInputStream(buffer));

                    if (cert != null) {
                        // The encoded certificate is put both as intent extras and in a bundle
                        // under several keys, and the public key goes under "KEY".
                        intent.putExtra("name", strFileName);
                        intent.putExtra("CERT", cert.getEncoded());
                        if (cert.getPublicKey() != null) {
                            intent.putExtra("KEY", cert.getPublicKey().getEncoded());
                        }

                        Bundle bCrtBundle = new Bundle();
                        bCrtBundle.putString("name", strFileName);
                        bCrtBundle.putByteArray("crts", cert.getEncoded());
                        bCrtBundle.putByteArray("data", cert.getEncoded());
                        intent.putExtras(bCrtBundle);
                    } else {
                        Utils.Log(TAG, "cert crt is null");
                    }

                } else if (strFileName.toLowerCase(Locale.getDefault()).endsWith(".p12")) {
                    KeyStore p12 = KeyStore.getInstance("PKCS12");
                    // A wrong password makes KeyStore.load throw; the exception is logged and the
                    // method returns false.
                    p12.load(inputStream, password.toCharArray());

                    X509Certificate cert = null;

                    if (p12.aliases() != null && p12.aliases().hasMoreElements()) {
                        cert = (X509Certificate) p12.getCertificate(p12.aliases().nextElement());
                    }

                    if (cert != null) {
                        intent.putExtra("name", strFileName);
                        intent.putExtra("CERT", cert.getEncoded());
                        if (cert.getPublicKey() != null) {
                            intent.putExtra("KEY", cert.getPublicKey().getEncoded());
                        }

                        Bundle bCrtBundle = new Bundle();
                        bCrtBundle.putString("name", strFileName);
                        bCrtBundle.putByteArray("crts", cert.getEncoded());
                        bCrtBundle.putByteArray("data", cert.getEncoded());
                        intent.putExtras(bCrtBundle);
                    } else {
                        Utils.Log(TAG, "cert PKCS12 is null");
                    }
                }


                // Names with any other ending still launch the installer, only without certificate
                // extras.
                act.startActivityForResult(intent, i);
            }
        } catch (Exception es) {
            LogError("AMTELMDM_Utils", "OpenCertInstaller", es);
            b = false;
        } finally {
            closeQuietly(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return b;
    }


    /**
     * Same installer launch as OpenCertInstaller, with the data already at hand: ".crt" parses
     * bytesArray, and ".p12" loads from inputStream with the password. There is no connectivity
     * check and no download. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static boolean OpenCertInstallerPost(InputStream inputStream, byte[] bytesArray, Activity act, Context mContext,
                                            int i,
                                            String urlAddress, String strFileName, String password, File cFile) {
        boolean b = true;
        try {
            Utils.Log(TAG, "OpenCertInstallerPost filename = " + strFileName);

            Intent intent = new Intent("android.credentials.INSTALL");
            intent.setComponent(new ComponentName("com.android.certinstaller",
                    "com.android.certinstaller.CertInstallerMain"));

            if (strFileName.toLowerCase(Locale.getDefault()).endsWith(".crt")) {
                byte[] buffer = bytesArray;

                if (buffer == null) {
                    Utils.Log(TAG, "cert bytes is null");
                } else {
                    Utils.Log(TAG, "cert bytes len = " + buffer.length);
                }

                CertificateFactory cFactory = CertificateFactory.getInstance("X.509");

                // A null bytesArray makes the ByteArrayInputStream constructor throw, and the
                // catch turns that into false.
                X509Certificate cert = (X509Certificate) cFactory
                        .generateCertificate(new ByteArrayInputStream(buffer));

                if (cert != null) {
                    intent.putExtra("name", strFileName);
                    intent.putExtra("CERT", cert.getEncoded());
                    if (cert.getPublicKey() != null) {
                        intent.putExtra("KEY", cert.getPublicKey().getEncoded());
                    }

                    Bundle bCrtBundle = new Bundle();
                    bCrtBundle.putString("name", strFileName);
                    bCrtBundle.putByteArray("crts", cert.getEncoded());
                    bCrtBundle.putByteArray("data", cert.getEncoded());
                    intent.putExtras(bCrtBundle);
                } else {
                    Utils.Log(TAG, "cert crt is null");
                }
            } else if (strFileName.toLowerCase(Locale.getDefault()).endsWith(".p12")) {
                KeyStore p12 = KeyStore.getInstance("PKCS12");
                p12.load(inputStream, password.toCharArray());
                X509Certificate cert = null;

                if (p12.aliases() != null && p12.aliases().hasMoreElements()) {
                    cert = (X509Certificate) p12.getCertificate(p12.aliases().nextElement());
                }

                if (cert != null) {
                    intent.putExtra("name", strFileName);
                    intent.putExtra("CERT", cert.getEncoded());
                    if (cert.getPublicKey() != null) {
                        intent.putExtra("KEY", cert.getPublicKey().getEncoded());
                    }

                    Bundle bCrtBundle = new Bundle();
                    bCrtBundle.putString("name", strFileName);
                    bCrtBundle.putByteArray("crts", cert.getEncoded());
                    bCrtBundle.putByteArray("data", cert.getEncoded());
                    intent.putExtras(bCrtBundle);
                } else {
                    Utils.Log(TAG, "cert PKCS12 is null");
                }
            }
            act.startActivityForResult(intent, i);

        } catch (Exception es) {
            LogError("AMTELMDM_Utils", "OpenCertInstallerPost", es);
            b = false;
        }

        return b;
    }


    /**
     * Opens an online document viewer page with url appended as its url parameter, without
     * encoding. From a non-Activity context, a start without FLAG_ACTIVITY_NEW_TASK throws and the
     * exception is only logged.
     */
    public static void OpenGoogleDoc(Context pc, String url) {
        try {
            pc.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://docs.google.com/gview?embedded=true&url="
                            + url)));
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "OpenGoogleDoc", e);
        }
    }

    /**
     * Reads the whole file into an array sized from File.length, looping because a single read may
     * return fewer bytes. A file that ends early is logged and its array comes back partly filled.
     * On an exception the result is whatever array was allocated so far, or null.
     */
    public static byte[] getBytesFromFile(File file) {
        byte[] bytes = null;

        try {
            // Get the size of the file
            long length = file.length();

            // You cannot create an array using a long type.
            // It needs to be an int type.
            // Before converting to an int type, check
            // to ensure that file is not larger than Integer.MAX_VALUE.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                Utils.Log(TAG, "File is too large");
            }

            // Create the byte array to hold the data
            bytes = new byte[(int) length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            InputStream is = new FileInputStream(file);
            // read returns -1 at end of file, which ends the loop before offset reaches the array
            // length.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                Utils.Log(TAG, "getBytesFromFile Could not read file completely "
                        + file.getName());
            }

            // Close the input stream and return bytes
            is.close();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "getBytesFromFile", e);
        }

        return bytes;
    }

    /**
     * Reads up to l bytes into a new array and closes the stream. A negative l, such as an unknown
     * content length of -1, fails the allocation, and the method returns null. A stream that ends
     * early leaves the tail of the array zero.
     */
    public static byte[] getBytesFromInputStream(InputStream is, int l) {
        byte[] bytes = null;

        try {
            bytes = new byte[l];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            is.close();
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "getBytesFromInputStream", e);
        }

        return bytes;
    }

    /**
     * Reads the stream to its end and returns it Base64-encoded with Base64.DEFAULT, which wraps
     * lines every 76 characters and adds a final line break. The stream is left open; "" on
     * failure.
     */
    public static String EncodeInputStream(InputStream inputStream) {
        String sOut = "";

        try {
            ByteArrayOutputStream str = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int count = 0;

            while ((count = inputStream.read(buffer)) != -1) {
                str.write(buffer, 0, count);

            }

            byte[] o = Base64.encode(str.toByteArray(), Base64.DEFAULT);

            sOut = new String(o);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "EncodeInputStream", e);
        }

        return sOut;
    }

    /**
     * Collects the stream as text, decodes it as Base64 and turns the bytes into a string in the
     * default charset. Each 1 KB chunk becomes text on its own, which suits the ASCII characters
     * of Base64 input. "" on failure, and the stream is left open.
     */
    public static String DecodeInputStream(InputStream inputStream) {
        String sOut = "";

        try {
            StringBuilder str = new StringBuilder();
            byte[] buffer = new byte[1024];

            int count = 0;

            while ((count = inputStream.read(buffer)) != -1) {
                str.append(new String(buffer, 0, count));

            }

            byte[] o = Base64.decode(str.toString().getBytes(), Base64.DEFAULT);

            sOut = new String(o);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "DecodeInputStream", e);
        }

        return sOut;
    }

    /**
     * Recognises a stored value wrapped in PS_EncTag_Start and PS_EncTag_End, strips both tags and
     * Base64-decodes what lies between through Decode_base64. Only the value is lowercased for the
     * tag test, so the tags match only when the constants are lowercase. The length check demands
     * at least one character between the tags. Untagged values come back unchanged, and a tagged
     * value that fails to decode comes back as null.
     */
    public static String GetDecryptedPSValue(String strPSEnc) {
        try {
            if (strPSEnc.toLowerCase(Locale.getDefault()).startsWith(Constants.PS_EncTag_Start)
                    && strPSEnc.toLowerCase(Locale.getDefault()).endsWith(
                    Constants.PS_EncTag_End)
                    && strPSEnc.length() > (Constants.PS_EncTag_Start.length() + Constants.PS_EncTag_End
                    .length())) {
                Utils.Log(TAG, "bef len: " + strPSEnc.length());
                String strData = strPSEnc.substring(Constants.PS_EncTag_Start.length());
                strData = strData.substring(0, strData.length() - Constants.PS_EncTag_End.length());

                Utils.Log(TAG, "data len: " + strData.length());
                strData = Utils.Decode_base64(strData);

                Utils.Log(TAG, "aft: " + (strData == null ? "null" : "decoded"));

                return strData;
            }
        } catch (Exception e) {
            LogError(TAG, "GetDecryptedPSValue", e);
        }

        return strPSEnc;
    }

    /**
     * Base64 text of the string's default-charset bytes, produced by the iharder Base64 library;
     * null on failure.
     */
    public static String Encode_base64(String strInput) {
        String sOut = "";

        try {
            byte[] bytes = strInput.getBytes();
            sOut = net.iharder.Base64.encodeBytes(bytes);
        } catch (Exception e) {
            LogError(TAG, "Encode_base64", e);
            sOut = null;
        }

        return sOut;
    }

    public static String Decode_base64(String strInput) {
        String bOut = "";

        try {
            // Decodes with the platform Base64 decoder, then reads the bytes back as text through
            // GetStringFromInputStream, which drops line breaks and trims. Invalid Base64 makes
            // decode throw, and the result is null.
            bOut = Utils.GetStringFromInputStream(new ByteArrayInputStream(Base64.decode(strInput.getBytes(),
                    Base64.DEFAULT)));
        } catch (Exception e) {
            LogError(TAG, "Decode_base64", e);
            bOut = null;
        }

        return bOut;
    }

    /**
     * Deletes the home-images path under the app's internal files directory, creating that
     * directory first if it is missing. File.delete removes a file or an empty directory only; a
     * directory that still holds files stays, and the false result is only logged.
     */
    public static void DeleteAll_HomeImages(String mFrom, Context mContext) {
        try {
            File tem = mContext.getFilesDir();

            if (!tem.exists()) {
                tem.mkdirs();
            }

            tem = new File(tem.getAbsolutePath() + "/"
                    + CustomBrandingSPConstants.HomeImagesInternalPath);

            if (tem.exists()) {
                Utils.Log(TAG, "DeleteAll_HomeImages path = " + tem.getAbsolutePath());
                boolean bD = tem.delete();
                Utils.Log(TAG, "DeleteAll_HomeImages bDel = " + bD);
            }
        } catch (Exception e) {
            LogError(TAG, "DeleteAll_HomeImages", e);
        }
    }

    /**
     * Form-style URL encoding in UTF-8: spaces become '+' and reserved characters become %XX. ""
     * on failure.
     */
    public static String UrlEncode(String strString) {
        String sOut = "";

        try {
            sOut = URLEncoder.encode(strString, "UTF-8");
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "UrlEncode", e);
            sOut = "";
        }

        return sOut;
    }

    /**
     * Downloads urlAddress64 into a file of this name at the root of external storage and returns
     * it. Returns null when storage is not writable, when the name resolves outside the root, or
     * when anything fails. An existing file with the same name is replaced.
     */
    public static File WriteCertToSDRoot(String fileName, String urlAddress, String urlAddress64,
                                         Context mContext) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            if (getExternalStorateState().equalsIgnoreCase("true")) {
                URL url = new URL(urlAddress64);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                File SDCardRoot = new File(Environment.getExternalStorageDirectory().toString());
                SDCardRoot.mkdirs();

                File tFile = new File(SDCardRoot, fileName);

                // The canonical-path check refuses a name such as "../x" or "dir/../../x" that
                // resolves outside the storage root, before anything is written.
                if (!isInsideDir(SDCardRoot, tFile)) {
                    Utils.Log(TAG, "WriteCertToSDRoot invalid file name = " + fileName);
                    urlConnection.disconnect();
                    return null;
                }

                if (tFile.exists()) {
                    tFile.delete();
                    tFile = new File(SDCardRoot, fileName);
                }

                // After the delete this is normally true. If the old file could not be removed, it
                // is kept and returned as it is.
                if (!tFile.exists()) {
                    fileOutput = new FileOutputStream(tFile);

                    inputStream = urlConnection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0; // used to store a temporary size of
                    // the buffer

                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.close();

                    inputStream.close();
                }

                if (tFile.exists()) {
                    return tFile;
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "WriteCertToSDRoot", e);
        } finally {
            closeQuietly(fileOutput);
            closeQuietly(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * Writes a certificate, given as Base64 text, to the storage root under strFileName and
     * returns whether the file exists afterwards. Requires a non-empty name, non-empty Base64
     * data, a context and writable storage; otherwise the result is false.
     */
    public static boolean WriteCertToSDRoot_fromStream(String strFileName, String strCertData,
                                                       String strCertDataByte64, Context mContext) {
        try {
            if (!strFileName.equals("") && !strCertDataByte64.equals("") && mContext != null
                    && getExternalStorateState().equalsIgnoreCase("true")) {
                Utils.Log(TAG, "WriteCertToSDRoot_fromStream file = " + strFileName);

                File tFile = new File(Environment.getExternalStorageDirectory(), strFileName);

                // Same canonical-path check as WriteCertToSDRoot, so names that resolve outside
                // the storage root return false before any file is touched.
                if (!isInsideDir(Environment.getExternalStorageDirectory(), tFile)) {
                    Utils.Log(TAG, "WriteCertToSDRoot_fromStream invalid file name = " + strFileName);
                    return false;
                }

                if (tFile.exists()) {
                    tFile.delete();
                    tFile = new File(Environment.getExternalStorageDirectory(), strFileName);
                }

                FileOutputStream outputStream = new FileOutputStream(tFile);

                // Invalid Base64 makes decode throw; the catch logs it and false is returned.
                InputStream in = new ByteArrayInputStream(Base64.decode(strCertDataByte64.getBytes(),
                        Base64.DEFAULT));

                byte[] buffer = new byte[1024];
                int bufferLength = 0; // used to store a temporary size of
                // the buffer

                while ((bufferLength = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bufferLength);
                }

                in.close();

                outputStream.close();

                return tFile.exists();
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "WriteCertToSDRoot_fromStream", e);
        }

        return false;
    }

    /**
     * True only when target resolves strictly below base. Canonical paths fold "..", "." and
     * symbolic links. Adding a trailing separator to base stops a sibling such as "/base2/x"
     * passing as inside "/base", and the length test rejects base itself. Example: target
     * "/base/../etc/x" resolves to "/etc/x" and gives false. An IOException while resolving counts
     * as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return targetPath.startsWith(basePath) && targetPath.length() > basePath.length();
        } catch (IOException e) {
            LogError(TAG, "isInsideDir", e);
            return false;
        }
    }

    /**
     * Runs the task once, after delayMillis, on a new HandlerThread of this name; the thread ends
     * after the task.
     */
    public static void runOnOwnThread(String threadName, final Runnable task, long delayMillis) {
        final HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finally block quits the looper even when the task throws; the exception
                // still propagates on that thread.
                try {
                    task.run();
                } finally {
                    thread.quit();
                }
            }
        }, delayMillis);
    }

    /**
     * Closes the stream when it is not null; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogError(TAG, "closeQuietly", e);
            }
        }
    }

    /**
     * ACTION_CALL places the call at once and needs the CALL_PHONE permission; a refusal surfaces
     * as a SecurityException, which is logged here. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start the call screen. The number goes into the tel: URI without encoding.
     */
    public static void MakeVoiceCall(Context mContext, String strPhoneNumber) {
        try {
            if (mContext != null) {
                Intent smsIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + strPhoneNumber));

                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(smsIntent);
            }
        } catch (Exception e) {
            LogError(TAG, "MakeVoiceCall", e);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The same NEW_TASK flag allows any context to start it.
     */
    public static void DialVoiceCall(Context mContext, String strPhoneNumber) {
        try {
            if (mContext != null) {
                Intent smsIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + strPhoneNumber));

                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(smsIntent);
            }
        } catch (Exception e) {
            LogError(TAG, "DialVoiceCall", e);
        }
    }


    /**
     * Build.MANUFACTURER, trimmed; "" on failure.
     */
    public static String GetManufacturer() {
        String sOut = "";

        try {
            sOut = cStr(Build.MANUFACTURER);
        } catch (Exception e) {
            LogError(TAG,
                    "GetManufacturer", e);
            sOut = "";
        }

        return sOut;
    }

    /**
     * With bSubScriberID false, the raw line-1 number is returned, which may be null. With true,
     * an empty result or the text "null" or "(null)" becomes "", and other numbers are trimmed. A
     * failure, such as a missing permission, gives "".
     */
    public static String GetAPIPhoneNumber(TelephonyManager telemamanger,
                                           boolean bSubScriberID) {
        String strSIMPhoneNumber = "";

        try {
            if (telemamanger != null) {
                if (!bSubScriberID) {
                    strSIMPhoneNumber = telemamanger.getLine1Number();
                } else {
                    if (!cStr(telemamanger.getLine1Number()).equals("")
                            && !cStr(telemamanger.getLine1Number()).equalsIgnoreCase("null")
                            && !cStr(telemamanger.getLine1Number()).equalsIgnoreCase("(null)")) {
                        strSIMPhoneNumber = cStr(telemamanger.getLine1Number());
                    }
                    else
                    {
                        strSIMPhoneNumber = "";
                    }
                }
            }
        } catch (Exception e) {
            LogError(TAG,
                    "GetAPIPhoneNumber", e);
            strSIMPhoneNumber = "";
        }

        return strSIMPhoneNumber;
    }

    /**
     * Only with the 411 redirector enabled. Matches "411", an 11-digit number that starts with 1
     * and ends in 5551212, or any 10-digit number ending in 5551212. The number is compared as
     * given, so spaces or dashes prevent a match.
     */
    public static boolean IsCall411(DataContext objDataContext, String strNumberDialled) {
        if (objDataContext.Is411RedirectorEnabled()) {
            if (strNumberDialled.equals("411")) {
                return true;
            } else if (strNumberDialled.startsWith("1") && strNumberDialled.length() == 11
                    && strNumberDialled.endsWith("5551212")) {
                return true;
            } else if (strNumberDialled.length() == 10 && strNumberDialled.endsWith("5551212")) {
                return true;
            }
        }

        Utils.Log(TAG, "*** IsCall411: " + false);
        return false;
    }

    /**
     * Returns false when the international redirector is off. A number starting with '+' is
     * international unless the home dial-in code follows the '+'. This is a prefix test, so with
     * dial-in code "1" every "+1…" number counts as domestic. Without '+', the number must start
     * with one of the comma-separated home dial-out codes and be longer than seven characters:
     * with "011", "011441234567" is international but "0114" is not. No dial-out codes configured
     * means false.
     */
    public static boolean IsCallInternational(DataContext objDataContext, String strNumberDialled) {
        boolean bRet = true;

        if (objDataContext.IsIntlCallRedirectorEnabled()) {
            if (strNumberDialled.startsWith("+")) {
                if (strNumberDialled.startsWith("+"
                        + cStr(objDataContext.getPS(Constants.HomeCountryDialInCode)))) {
                    bRet = false;
                } else {
                    bRet = true;
                }
            } else {
                String strHomeCountryDialOutCode = cStr(objDataContext
                        .getPS(Constants.HomeCountryDialOutCode));
                if (!strHomeCountryDialOutCode.equals("")) {
                    Vector<String> vecDialOutCode = Utils
                            .split(strHomeCountryDialOutCode, ',');

                    if (FindInVector(Constants.StartsWith, strNumberDialled, vecDialOutCode)) {
                        if (strNumberDialled.length() > 7) {
                            bRet = true;
                        } else {
                            bRet = false;
                        }
                    } else {
                        bRet = false;
                    }
                } else {
                    bRet = false;
                }
            }
        } else {
            bRet = false;
        }

        Utils.Log(TAG, "*** IsCallInternational: " + bRet);
        return bRet;
    }

    /**
     * Same test as IsCallInternational, but without checking the redirector switch. A null number
     * gives false.
     */
    public static boolean IsCallInternationalAlert(DataContext objDataContext,
                                                   String strNumberDialled) {
        boolean bRet = true;

        if (strNumberDialled != null) {
            if (strNumberDialled.startsWith("+")) {
                if (strNumberDialled.startsWith("+"
                        + cStr(objDataContext.getPS(Constants.HomeCountryDialInCode)))) {
                    bRet = false;
                } else {
                    bRet = true;
                }
            } else {
                String strHomeCountryDialOutCode = cStr(objDataContext
                        .getPS(Constants.HomeCountryDialOutCode));
                if (!strHomeCountryDialOutCode.equals("")) {
                    Vector<String> vecDialOutCode = Utils
                            .split(strHomeCountryDialOutCode, ',');

                    if (FindInVector(Constants.StartsWith, strNumberDialled, vecDialOutCode)) {
                        if (strNumberDialled.length() > 7) {
                            bRet = true;
                        } else {
                            bRet = false;
                        }
                    } else {
                        bRet = false;
                    }
                } else {
                    bRet = false;
                }
            }
        } else {
            bRet = false;
        }
        Utils.Log(TAG, "*** IsCallInternationalAlert: "
                + bRet);
        return bRet;
    }

    /**
     * Returns "" when the redirector is off, otherwise the dialed number. The number is rewritten
     * only when it starts with '+' and exactly one dial-out code is set. String.replace swaps
     * every '+' for that code, so "+442071234567" with "011" becomes "011442071234567".
     */
    public static String GetDialledInternationalNumber(DataContext objDataContext,
                                                       String strNumberDialled) {
        String strRet = "";

        if (objDataContext.IsIntlCallRedirectorEnabled()) {
            strRet = strNumberDialled;
            String strHomeCountryDialOutCode = cStr(objDataContext
                    .getPS(Constants.HomeCountryDialOutCode));
            if (!strHomeCountryDialOutCode.equals("")) {
                Vector<String> vecDialOutCode = Utils
                        .split(strHomeCountryDialOutCode, ',');

                if (strNumberDialled.startsWith("+")) {
                    if (vecDialOutCode.size() == 1) {
                        strNumberDialled = strNumberDialled.replace("+",
                                cStr(vecDialOutCode.elementAt(0)));
                        strRet = strNumberDialled;
                    }
                }
            }
        } else {
            strRet = "";
        }
        Utils.Log(TAG, "*** GetDialledInternationalNumber: " + strRet);
        return strRet;
    }

    /**
     * Looks up the dialed number in the TollFreeRedirect setting. The setting is split into
     * entries on '&', each shaped "numbers@target", with the numbers split on ','. For
     * "A,B@T1&C@T2", dialing B returns T1. Numbers are compared through FindInVector with
     * Constants.Equals. Returns "" when no entry matches or the redirector is off.
     */
    public static String IsCallTollFree(DataContext objDataContext, String strNumberDialled) {
        String strRet = "";

        if (objDataContext.IsTollFreeRedirectorEnabled()) {
            String strTFRedirectData = cStr(objDataContext.getPS(Constants.TollFreeRedirect));
            Vector<String> vecTollFree = Utils.split(strTFRedirectData, '&');

            for (int pLoop = 0; pLoop < vecTollFree.size(); pLoop++) {
                Vector<String> vecData = Utils.split(
                        cStr(vecTollFree.elementAt(pLoop)), '@');
                Vector<String> vecNumbers = Utils.split(cStr(vecData.elementAt(0)), ',');

                if (FindInVector(Constants.Equals, strNumberDialled, vecNumbers)) {
                    // A matching entry must contain '@'; without it, elementAt(1) throws to the
                    // caller, since nothing here catches it.
                    strRet = cStr(vecData.elementAt(1));
                    break;
                }
            }
        }

        Utils.Log(TAG, "*** IsCallTollFree: " + strRet);
        return strRet;
    }

    /**
     * Same lookup as IsCallTollFree, over the CustomRedirect setting. It runs only when the custom
     * redirector is on and either the device is not roaming or AllowCRinRoaming is true. While
     * roaming, the target gets a leading '+'.
     */
    public static String IsCallCustom(DataContext objDataContext, String strNumberDialled) {
        String strRet = "";

        if (objDataContext.IsCustomRedirectorEnabled()) {
            boolean bRoamIntl = false;
            boolean bRoam = false;
            String strCR = cStr(objDataContext.getPS(Constants.AllowCRinRoaming));
            if (cBool(strCR) || !objDataContext.IsRoaming()) {
                bRoamIntl = true;
            }

            if (bRoam || bRoamIntl) {
                String strCRedirectData = cStr(objDataContext.getPS(Constants.CustomRedirect));
                Vector<String> vecCustom = Utils.split(strCRedirectData, '&');

                for (int pLoop = 0; pLoop < vecCustom.size(); pLoop++) {
                    Vector<String> vecData = Utils.split(
                            cStr(vecCustom.elementAt(pLoop)), '@');

                    Vector<String> vecNumbers = Utils.split(cStr(vecData.elementAt(0)), ',');

                    if (FindInVector(Constants.Equals, strNumberDialled, vecNumbers)) {
                        strRet = cStr(vecData.elementAt(1));

                        if (objDataContext.IsRoaming()) {
                            strRet = "+" + strRet;
                        }

                        break;
                    }
                }
            }
        }

        Utils.Log(TAG, "*** IsCallCustom: " + strRet);
        return strRet;
    }

    /**
     * Integer quotient for a non-negative lTop and a positive lBottom; all other inputs give 0.
     * The division keeps seven significant digits (DECIMAL32, half-even), then intValue drops the
     * fraction. 7 / 2 = 3.5 gives 3. 123456789 / 1 first rounds to 1.234568E+8 and so gives
     * 123456800.
     */
    public static int MathDivideLong(long lTop, long lBottom) {
        int iRet = 0;

        if (lTop < 0) {
            return 0;
        }

        if (lBottom == 0) {
            return 0;
        }

        BigDecimal bigD1 = new BigDecimal(lTop);
        BigDecimal bigD2 = new BigDecimal(lBottom);
        BigDecimal bigD3 = new BigDecimal(0);
        BigDecimal bigRet = bigD3;

        if (bigD2.signum() > 0) {
            bigRet = bigD1.divide(bigD2, MathContext.DECIMAL32);
        }

        iRet = cInt(bigRet.intValue());

        return iRet;
    }

    /**
     * Same as MathDivideLong for a float numerator. new BigDecimal(float) takes the float's exact
     * binary value, so 0.1f starts slightly above 0.1 before the division.
     */
    public static int MathDivideFloat(float lTop, long lBottom) {
        int iRet = 0;

        if (lTop < 0) {
            return 0;
        }

        if (lBottom == 0) {
            return 0;
        }

        BigDecimal bigD1 = new BigDecimal(lTop);
        BigDecimal bigD2 = new BigDecimal(lBottom);
        BigDecimal bigD3 = new BigDecimal(0);
        BigDecimal bigRet = bigD3;

        if (bigD2.signum() > 0) {
            bigRet = bigD1.divide(bigD2, MathContext.DECIMAL32);
        }

        iRet = cInt(bigRet.intValue());

        return iRet;
    }

    /**
     * Whole minutes, truncated: 90 s is 1.5 and gives 1, and 59 s gives 0. Negative input gives 0,
     * and exactly 60 is answered directly.
     */
    public static int GetUsage_MinutesFromSeconds(long lSeconds) {
        int iMinutes = 0;

        if (lSeconds < 0) {
            return 0;
        } else if (lSeconds == 60) {
            return 1;
        }

        BigDecimal bigS = new BigDecimal(lSeconds);
        BigDecimal bigD = new BigDecimal(60);
        BigDecimal bigRet = new BigDecimal(0);
        if (bigD.intValue() > 0) {
            bigRet = bigS.divide(bigD, MathContext.DECIMAL32);
        }

        iMinutes = cInt(bigRet.intValue());

        return iMinutes;
    }

    /**
     * Whole mebibytes of 1,048,576 bytes, truncated. Anything below one mebibyte gives 0;
     * 1,572,864 bytes is 1.5 and gives 1.
     */
    public static int GetUsage_MBFromBytes(long lBytes) {
        int iMegaByte = 0;

        if (lBytes < 1048576) {
            return 0;
        } else if (lBytes == 1048576) {
            return 1;
        }

        BigDecimal bigS = new BigDecimal(lBytes);
        BigDecimal bigD = new BigDecimal(1048576);
        BigDecimal bigRet = new BigDecimal(0);

        if (bigD.intValue() > 0) {
            bigRet = bigS.divide(bigD, MathContext.DECIMAL32);
        }

        iMegaByte = cInt(bigRet.intValue());

        return iMegaByte;
    }

    /**
     * For unit "text", ignoring case, the result is used × 100 / total and can exceed 100: 150 of
     * 100 gives 150. For other units the smaller value is divided by the larger, so non-negative
     * inputs stay between 0 and 100: 200 used of 100 gives 50, and equal values give 100. A zero
     * or negative divisor gives 0, and the quotient is truncated as in MathDivideLong.
     */
    public static int GetUsagePercentage(String strUOM, long lUsed, long lTotal) {
        int iRet = 0;
        BigDecimal bigS = new BigDecimal(0);
        BigDecimal bigD = new BigDecimal(0);
        BigDecimal bigRet = new BigDecimal(0);

        if (strUOM.equalsIgnoreCase("text")) {
            bigS = new BigDecimal(lUsed * 100);
            bigD = new BigDecimal(lTotal);
        } else {
            if (lUsed < lTotal) {
                bigS = new BigDecimal(lUsed * 100);
                bigD = new BigDecimal(lTotal);
            } else {
                bigS = new BigDecimal(lTotal * 100);
                bigD = new BigDecimal(lUsed);
            }
        }

        if (bigD.signum() > 0) {
            bigRet = bigS.divide(bigD, MathContext.DECIMAL32);
        }

        iRet = cInt(bigRet.intValue());

        return iRet;
    }

    /**
     * True when the active network is connected and reports itself available. If it is not, the
     * Wi-Fi network is checked the same way. Failures, such as a null context, give false.
     */
    public static boolean IsDataSvcAvailable(Context mContext) {
        boolean bRet = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo nNetworkInfo = cm.getActiveNetworkInfo();
                if (nNetworkInfo != null && nNetworkInfo.isConnected()) {
                    bRet = nNetworkInfo.isAvailable();
                }

                if (!bRet) {
                    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (ni != null) {
                        if (ni.isConnected()) {
                            bRet = ni.isAvailable();
                        }
                        Utils.Log(TAG, "IsDataSvcAvailable wifi = " + bRet);
                    }
                } else {
                    if (!bRet) {
                        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

                        if (ni != null) {
                            if (ni.isConnected()) {
                                bRet = ni.isAvailable();
                            }

                            Utils.Log(TAG, "IsDataSvcAvailable wi-max = " + bRet);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsDataSvcAvailable", e);
        }

        return bRet;
    }

    /**
     * Looser check: only whether the active network reports itself connected, with no availability
     * test and no Wi-Fi fallback. Failures give false.
     */
    public static boolean IsDataConnected_forDisplayonly(Context mContext) {
        boolean bRet = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                if (cm.getActiveNetworkInfo() != null) {
                    bRet = cm.getActiveNetworkInfo().isConnected();
                }

            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsDataConnected_forDisplayonly", e);
        }

        return bRet;
    }

    /**
     * Treats the device as rooted when an "su" process can be started and exits with a code other
     * than 255 after receiving two commands. If no su binary exists, exec throws IOException and
     * the result is false. waitFor blocks the calling thread until su ends, so the call can take
     * as long as su takes to answer.
     */
    public static boolean IsDeviceRooted()
    {
        boolean bRooted = false;

        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime ().exec ("su");
            os = new DataOutputStream (process.getOutputStream ());
            os.writeBytes ("echo \"Do I have root?\" &gt;/system/sd/amtelmdmtemp.txt\n");
            os.writeBytes ("exit\n");
            os.flush ();
            // exit value 255 means su was refused
            if (process != null) {
                process.waitFor ();
                // root
                if (process.exitValue () != 255) {
                    Utils.Log (TAG, "Device is Rooted");
                    bRooted = true;
                }
                // no root process.exitValue = 255
                else {
                    Utils.Log (TAG, "No ex - Not Rooted");
                    bRooted = false;
                }
            }
            else {
                bRooted = false;
            }
            process.destroy ();
        }
        catch (IOException e) {
            Utils.Log (TAG, "IOException - Not Rooted");
            bRooted = false;
        }
        catch (InterruptedException e) {
            Utils.Log (TAG, "InterruptedException - Not Rooted");
            bRooted = false;
        }
        catch (Exception e) {
            Utils.Log (TAG, "Exception - Not Rooted");
            bRooted = false;
        }
        finally {
            try {
                if (os != null) {
                    os.flush ();
                    os.close ();
                }
            } catch (Exception e) {
                Utils.Log (TAG, "Exception - Not Rooted");
                bRooted = false;
            }
        }

        return bRooted;
    }

    /**
     * Reads the unknown-sources switch, which moved from Settings.Secure to Settings.Global at API
     * 17. A value of 1 means allowed, and a missing value reads as 0.
     */
    public static boolean IsNonMarketAppsAllowed(Context mContext) {
        boolean bGranted = false;

        try {
            if (mContext != null) {
                ContentResolver resolver = mContext.getContentResolver();

                if (resolver != null) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        // API 17 onwards
                        bGranted = 1 == android.provider.Settings.Global.getInt(resolver,
                                android.provider.Settings.Global.INSTALL_NON_MARKET_APPS, 0);
                    } else {
                        // API 16 and earlier
                        bGranted = 1 == android.provider.Settings.Secure.getInt(resolver,
                                android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
                    }
                }
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "IsNonMarketAppsAllowed", e);
        }

        return bGranted;
    }

    /**
     * Registers a LocationManager proximity alert that broadcasts to ReceiverProximityAlert, with
     * the handle and position as extras. The PendingIntent request code is cInt(strHandle).
     * PendingIntent matching ignores extras, so this code is what keeps alerts apart. A
     * non-numeric handle becomes 0 and shares one PendingIntent with every other such handle, with
     * FLAG_UPDATE_CURRENT overwriting its extras.
     */
    @SuppressWarnings("deprecation")
    public static boolean AddProximityAlert(Context mContext, String strHandle, String strLat,
                                            String strLon, String strRad, String strExp) {
        boolean b = false;

        if (mContext != null) {
            try {
                Intent alarmIntent = new Intent(mContext, ReceiverProximityAlert.class);
                alarmIntent.setAction("com.norledex.mdm.action.PROXIMITY_ALERT");
                alarmIntent.putExtra("ProximityID", strHandle);

                alarmIntent.putExtra("ProximityLatitude", strLat);
                alarmIntent.putExtra("ProximityLongitude", strLon);
                alarmIntent.putExtra("ProximityRadius", strRad);

                PendingIntent alarmAction = PendingIntent.getBroadcast(mContext,
                        cInt(strHandle), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                LocationManager manager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);

                try {
                    // An expiration of -1 keeps the alert until it is removed. A SecurityException
                    // from the location service is logged here, and the method still returns true.
                    manager.addProximityAlert(cDouble(strLat), cDouble(strLon), cFloat(strRad), -1,
                            alarmAction);
                } catch (SecurityException e3) {
                    LogError(TAG,
                            "AddProximityAlert error in LocationManager.addProximityAlert()", e3);
                }

                Utils.Log(TAG, "created proxalert: " + cDouble(strLat) + ", " + cDouble(strLon)
                        + ", " + cFloat(strRad));
                b = true;
            } catch (Exception e1) {
                LogError(TAG, "AddProximityAlert", e1);
            }
        }

        return b;
    }

    /**
     * Rebuilds the PendingIntent with the same component, action and request code as
     * AddProximityAlert, so the platform finds and removes that alert; the coordinate extras take
     * no part in matching. The return value is false in every case.
     */
    @SuppressWarnings("deprecation")
    public static boolean RemoveProximityAlert(Context mContext, String strHandle,
                                               String strLat, String strLon, String strRad, String strExp) {
        if (mContext != null) {
            try {
                Intent alarmIntent = new Intent(mContext, ReceiverProximityAlert.class);
                alarmIntent.setAction("com.norledex.mdm.action.PROXIMITY_ALERT");
                alarmIntent.putExtra("ProximityID", strHandle);

                alarmIntent.putExtra("ProximityLatitude", strLat);
                alarmIntent.putExtra("ProximityLongitude", strLon);
                alarmIntent.putExtra("ProximityRadius", strRad);

                PendingIntent alarmAction = PendingIntent.getBroadcast(mContext,
                        cInt(strHandle), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                LocationManager manager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);

                manager.removeProximityAlert(alarmAction);
            } catch (Exception e2) {
                LogError("AMTELMDM_Utils", "RemoveProximityAlert", e2);
            }
        }

        return false;
    }

    /**
     * Trimmed string extra. Returns "" when the key is absent, when the intent is null, or when
     * the extra is not a string.
     */
    public static String GetIntentExtra(String strExtraKey, Intent intent) {
        try {
            if (intent.hasExtra(strExtraKey)) {
                return Utils.cStr(intent.getStringExtra(strExtraKey));
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetIntentExtra", e);
        }

        return "";
    }

    /**
     * Scans launcher activities and logs those whose package name contains "market"; nothing sets
     * bRet, so the result stays false.
     */
    public static boolean HasMarketApp(Context mContext) {
        boolean bRet = false;

        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pManager = mContext.getPackageManager();

            List<ResolveInfo> packList = pManager.queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < packList.size(); i++) {
                try {
                    if (packList.get(i) != null && packList.get(i).activityInfo != null
                            && packList.get(i).activityInfo.applicationInfo != null
                            && packList.get(i).activityInfo.applicationInfo.packageName != null) {
                        if (packList.get(i).activityInfo.applicationInfo.packageName
                                .toLowerCase(Locale.getDefault()).contains("market")) {
                            String strAppName = cStr(packList.get(i).activityInfo.applicationInfo.packageName);

                            Utils.Log(TAG, "AppName = " + strAppName);
                        }
                    }

                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * True at the first account of the Google account type that has a non-empty name. Any failure
     * gives false.
     */
    public static boolean HasGoogleAccount(Context mContext) {
        boolean b = false;

        try {
            AccountManager accountManager = AccountManager.get(mContext);

            Account[] accounts = accountManager.getAccountsByType(Constants.AccountType_Google);
            if (accounts != null) {
                for (Account account : accounts) {
                    try {
                        if (cStr(account.name).equals("")) {
                            continue;
                        }

                        if (cStr(account.type).equalsIgnoreCase(Constants.AccountType_Google)) {
                            b = true;
                            break;
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return b;
    }

    /**
     * Name of the first account of that type with a non-empty name, or "" when there is none or
     * the lookup fails.
     */
    public static String GetGoogleAccount(Context mContext) {
        String strAccount = "";

        try {
            AccountManager accountManager = AccountManager.get(mContext);

            Account[] accounts = accountManager.getAccountsByType(Constants.AccountType_Google);
            if (accounts != null) {
                for (Account account : accounts) {
                    try {
                        if (cStr(account.name).equals("")) {
                            continue;
                        }

                        if (cStr(account.type).equalsIgnoreCase(Constants.AccountType_Google)) {
                            strAccount = cStr(account.name);
                            break;
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return strAccount;
    }

    /**
     * Starts the platform add-account flow for the Google account type. Passing the activity lets
     * AccountManager open the sign-in screen itself. No callback is registered, so the outcome is
     * not reported back here.
     */
    public static void AddGoogleAccount(Context mContext, Activity act) {
        try {
            AccountManager accountManager = AccountManager.get(act);
            accountManager.addAccount(Constants.AccountType_Google, "my_auth_token", null, null,
                    act, null, null);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "AddGoogleAccount", e);
        }
    }

    /**
     * Upper-cases the first character, in the default locale, only when the text is longer than
     * two characters: "abc" becomes "Abc", while "ab" stays as it is.
     */
    public static String CapitalizeFirstLetter(Object _in) {

        String strIn = cStr(_in);
        try {
            if (strIn.length() > 2) {
                strIn = cStr(strIn.charAt(0)).toUpperCase()
                        + strIn.substring(1);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "CapitalizeFirstLetter", e);
            strIn = cStr(_in);
        }

        return strIn;
    }

    /**
     * On GSM phones, updates the roaming flags from the current network country and tells the
     * server when international roaming starts or ends. Requires a loaded DataContext. A blank
     * stored current country is first seeded from the home country.
     */
    public static void GetDataSvcandRoamingInfo(String strMessage, Context mContext,
                                                DataContext objDataContextPC) {
        if (objDataContextPC != null && objDataContextPC.IsLoaded()) {
            if (cStr(objDataContextPC.getPS(Constants.CurrentNetworkCountryCode)).equals("")) {
                objDataContextPC.setPS(Constants.CurrentNetworkCountryCode,
                        cStr(objDataContextPC.getPS(Constants.HomeNetworkCountryCode)));
            }

            String strHomeISO = "";
            String strNWISO = "";
            String strNWISOOLD = "";
            TelephonyManager telMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                strHomeISO = cStr(objDataContextPC.getPS(Constants.HomeNetworkCountryCode))
                        .toLowerCase(Locale.getDefault());

                // The previous country is read before it is overwritten, so the server is notified
                // only when the country changed since the last call.
                strNWISOOLD = cStr(objDataContextPC
                        .getPS(Constants.CurrentNetworkCountryCode));
                strNWISO = telMgr.getNetworkCountryIso();
                objDataContextPC.setPS(Constants.CurrentNetworkCountryCode,
                        telMgr.getNetworkCountryIso());

                if (!strHomeISO.equals("") && !strNWISO.equals("")) {
                    new Complex();

                    // A foreign country together with the telephony roaming flag marks
                    // international roaming. A foreign country without the roaming flag changes
                    // nothing.
                    if (!strNWISO.equalsIgnoreCase(strHomeISO) && telMgr.isNetworkRoaming()) {
                        Utils.Log(TAG,
                                "***************** -----------------> DataContext IsRoaming strHomeISO "
                                        + strHomeISO);
                        Utils.Log(TAG,
                                "***************** -----------------> DataContext IsRoaming strNWISO "
                                        + strNWISO);
                        objDataContextPC.setPS(Constants.IsRoaming, "true");
                        objDataContextPC.setPS(Constants.IsRoamingNational, "false");

                        if (!strNWISOOLD.equalsIgnoreCase(strNWISO)) {
                            NetworkUtils.NotifyIntlRoaming(mContext, strNWISO,
                                    "true");
                        }
                    } else if (strNWISO.equalsIgnoreCase(strHomeISO)
                            && objDataContextPC.IsRoaming()) {
                        // Back in the home country after international roaming: the flags switch
                        // to national, and a change of country is reported with "false".
                        objDataContextPC.setPS(Constants.IsRoaming, "false");
                        objDataContextPC.setPS(Constants.IsRoamingNational, "true");
                        if (!strNWISOOLD.equalsIgnoreCase(strNWISO)) {
                            NetworkUtils.NotifyIntlRoaming(mContext, strNWISO,
                                    "false");
                        }
                    }
                } else {
                    // An unknown home or network country clears both roaming flags.
                    objDataContextPC.setPS(Constants.IsRoaming, "false");
                    objDataContextPC.setPS(Constants.IsRoamingNational, "false");
                }
            }
        } else {
            Utils.Log(TAG, "GetDataSvcandRoamingInfo: objDC is NULL");
        }
    }

    /**
     * Database helper held by the application class; null if that call throws.
     */
    public static DBUtils GetDBUtil() {
        try {
            return NorledexMDM.getDBUtil();
        } catch (Exception e) {
            LogError(TAG, "GetDBUtil", e);
            return null;
        }
    }

    /**
     * Returns the given context, else the application-wide context, else the given context's
     * application context. With a null argument and no application-wide context, the last step
     * throws inside its try and null is returned.
     */
    public static Context GetContext(Context Ccontext) {
        Context mContext = Ccontext;

        try {
            if (mContext == null) {
                if (NorledexMDM.getAppContext() != null) {
                    mContext = NorledexMDM.getAppContext();
                }
            }
        } catch (Exception e) {
            LogError(TAG, "GetContext getAppContext", e);
            mContext = Ccontext;
        }

        try {
            if (mContext == null) {
                if (Ccontext.getApplicationContext() != null) {
                    mContext = Ccontext.getApplicationContext();
                }
            }
        } catch (Exception e) {
            LogError(TAG, "GetContext getApplicationContext", e);
        }

        return mContext;
    }

    /**
     * Uploads the queued audit log. A non-empty log is first marked pending. Only a successful
     * upload over an available connection clears both the log and the flag, so a failed or offline
     * attempt is retried on a later call. An empty log just clears the flag.
     */
    public static void HandleAuditLogs(String strFrom, Context mContext,
                                       DataContext objDataContext) {
        try {
            if (objDataContext == null) {
                objDataContext = new DataContext();
            }

            if (!objDataContext.getPS(Constants.AuditLog).equals("")) {
                objDataContext.setPS(Constants.IsAuditLogPending, "true");
                if (Utils.IsDataSvcAvailable(mContext)) {
                    if (NetworkUtils.UpdateAuditLogs(cStr(objDataContext
                            .getPS(Constants.AuditLog)))) {
                        objDataContext.setPS(Constants.AuditLog, "");
                        objDataContext.setPS(Constants.IsAuditLogPending, "false");
                    }
                }
            } else {
                objDataContext.setPS(Constants.IsAuditLogPending, "false");
            }
        } catch (Exception ee) {
            LogError("AMTELMDM_Utils", "HandleAuditLogs", ee);
        }
    }

    /**
     * Same pending-upload pattern for stored battery information. The upload counts as done only
     * when the result name is "success", ignoring case.
     */
    public static void HandleBatteryChanges(String strFrom, Context mContext,
                                            DataContext objDataContext) {
        try {
            if (objDataContext == null) {
                objDataContext = new DataContext();
            }

            if (!objDataContext.getPS(Constants.BatteryInfo).equals("")) {
                objDataContext.setPS(Constants.IsBatteryInfoPending, "true");
                if (Utils.IsDataSvcAvailable(mContext)) {
                    Complex cResult = NetworkUtils.UpdateDeviceSettings(mContext,
                            objDataContext.getPS(Constants.BatteryInfo));

                    if (cResult != null && cResult.name.equalsIgnoreCase("success")) {
                        objDataContext.setPS(Constants.BatteryInfo, "");
                        objDataContext.setPS(Constants.IsBatteryInfoPending, "false");
                    }
                }
            } else {
                objDataContext.setPS(Constants.IsBatteryInfoPending, "false");
            }
        } catch (Exception ee) {
            LogError("AMTELMDM_Utils", "HandleBatteryChanges", ee);
        }
    }

    /**
     * Winds the app down. It turns off device admin and the launcher, empties the order queues,
     * stops the ping and location alarms, and clears the app password and security question. It
     * then deletes decrypted content and home images. With bClearPS it also marks the app
     * disabled, clears enrollment identifiers and device-admin state, resets every module through
     * DisableAllModules, removes the browser shortcut, and sets Flag_ClearEntirePS.
     */
    public static void DisableApp(Context mContext, boolean bClearPS) {
        try {
            Utils.Log(TAG, "****** DisableApp");

            DataContext objDataContext = new DataContext();

            Utils.Log(TAG, "DisableApp: bClearPS = " + bClearPS);

            DAUtils.DisableDA(mContext, objDataContext);

            LauncherUtils.disableALP(mContext);

            objDataContext.setPS(Constants.OrderPS, "");
            objDataContext.setPS(Constants.OrdersQueue, "");

            AlarmUtils.StopAlarmService_Ping(mContext);
            AlarmUtils.StopAlarmService_GPS(mContext, objDataContext, true);

            objDataContext.setPS(PasswordSPConstants.AppPasswordSaved, "");
            objDataContext.setPS(PasswordSPConstants.AppPasswordTime, "");
            objDataContext.setPS(PasswordSPConstants.AppQuestionSaved, "");
            objDataContext.setPS(PasswordSPConstants.AppQuestionAnswerSaved, "");

            if (bClearPS) {
                objDataContext.setPS(Constants.AppStatus, Constants.AppStatus_Disabled);

                objDataContext.setPS(Constants.DBName, "");
                objDataContext.setPS(Constants.TIMSPhoneID, "");
                objDataContext.setPS("alpsettings", "");
                objDataContext.setPS(Constants.EnterpriseDeviceManager_UpdateState, "");
                objDataContext.setPS(Constants.EnterpriseDeviceManager_State, "");
                objDataContext.setPS(Constants.DA_StatusSamsungInteger, "");
                objDataContext.setPS(Constants.DA_StatusSamsung, "");
                objDataContext.setPS(Constants.DA_VersionSamsung, "");
                objDataContext.setPS(Constants.samsungcert, "");

                DisableAllModules(objDataContext);
                BrowserUtils.deleteShortcut(mContext);
                objDataContext.setPS(Constants.Flag_ClearEntirePS, Constants.ClearPS);
            }

            ContentUtils.deleteDecryptedContentFiles("allfiles");
            DeleteAll_HomeImages("disable", mContext);
        } catch (Exception e2) {
            LogError("AMTELMDM_Utils", "DisableApp", e2);
        }

        // This step has its own try, so the database rows are deleted even when an earlier step
        // threw.
        try {
            DBUtils dButil = GetDBUtil();
            dButil.DeleteAllRows("all");
        } catch (Exception e22) {
            LogError("AMTELMDM_Utils", "DisableApp Cleanup_SQLite_DB", e22);
        }
    }

    /**
     * Resets the dialing and country settings to fixed defaults ("011", "1", "us") and clears plan
     * and update data. Every module switch is written "false", together with its user-level
     * counterpart where one exists.
     */
    public static void DisableAllModules(DataContext objDataContext) {
        try {
            objDataContext.setPS(Constants.HomeCountryDialOutCode, "011");
            objDataContext.setPS(Constants.HomeCountryDialInCode, "1");
            objDataContext.setPS(Constants.HomeNetworkCountryCode, "us");
            objDataContext.setPS(Constants.CurrentNetworkCountryCode, "us");
            objDataContext.setPS(Constants.Planinfo, "");

            objDataContext.setPS(Constants.AppUpdateVersion, "false");
            objDataContext.setPS(Constants.AppUpdateVersionNo, "");

            objDataContext.setPS("appupdateversionsamsung", "0");
            objDataContext.setPS("appupdateversionnosamsung", "");
            objDataContext.setPS("issamsungpluginenabled", "0");

            objDataContext.setPS(Constants.IsCorporateAppsEnabled, "false");
            objDataContext.setPS(Constants.IsCorporateAppsEnabledUser, "false");
            objDataContext.setPS(Constants.IsEnterpriseAppsEnabled, "false");
            objDataContext.setPS(Constants.IsEnterpriseAppsEnabledUser, "false");
            objDataContext.setPS(Constants.IsDocumentsEnabled, "false");
            objDataContext.setPS(Constants.IsDocumentsEnabledUser, "false");
            objDataContext.setPS(LocationSPConstants.IsGPSEnabled, "false");
            objDataContext.setPS(LocationSPConstants.IsGPSEnabledUser, "false");
            objDataContext.setPS(Constants.Is411RedirectorEnabled, "false");
            objDataContext.setPS(Constants.Is411RedirectorEnabledUser, "false");
            objDataContext.setPS(Constants.IsTollFreeRedirectorEnabled, "false");
            objDataContext.setPS(Constants.IsTollFreeRedirectorEnabledUser, "false");

            objDataContext.setPS(Constants.IsCustomRedirectorEnabled, "false");
            objDataContext.setPS(Constants.IsCustomRedirectorEnabledUser, "false");
            objDataContext.setPS(Constants.IsIntlCallRedirectorEnabled, "false");
            objDataContext.setPS(Constants.IsIntlCallRedirectorEnabledUser, "false");
            objDataContext.setPS(RTUMSPConstants.IsRTUMEnabled, "false");
            objDataContext.setPS(RTUMSPConstants.CallLogsEnabled, "false");
            objDataContext.setPS(RTUMSPConstants.SmsLogsEnabled, "false");
            objDataContext.setPS(RTUMSPConstants.DataLogsEnabled, "false");
            objDataContext.setPS(Constants.IsSecurityEnabled, "false");
            objDataContext.setPS(Constants.IsRestrictionsEnabled, "false");
            objDataContext.setPS(Constants.IsWifiConfigEnabled, "false");
            objDataContext.setPS(Constants.IsCertificatesEnabled, "false");
            objDataContext.setPS(EncryptionSPConstants.IsEncryptionEnabled, "false");
            objDataContext.setPS(Constants.IsGeoFencingEnabled, "false");
            objDataContext.setPS(Constants.IsTermsEnabled, "false");
            objDataContext.setPS(Constants.IsSettingsEnabled, "false");
            objDataContext.setPS(PasswordSPConstants.IsAppPasswordEnabled, "false");
        } catch (Exception e3) {
            LogError("AMTELMDM_Utils", "DisableAllModules", e3);
        }
    }

    /**
     * Appends one audit entry to the AuditLog setting when the app and audit logging are both
     * enabled; entries of the Wi-Fi type are dropped at once. An entry is seven fields joined by
     * "-->", and entries are separated by "#!?". For that reason both markers are removed from the
     * free-text fields first. A null DataContext is replaced by one built from the application
     * context.
     */
    public static void AuditLog(DataContext objDataContext, String strSubModuleFrom,
                                String strSubModuleTo, String strAuditLogType, String strMethod,
                                String strMethodParam, String strResultCode, String strResultMessage) {
        try {
            strMethod = cStr(strMethod);

            if (strAuditLogType.equalsIgnoreCase(Constants.AuditLogType_Wifi)) {
                return;
            }

            Context mContext = Utils.GetContext(null);

            if (objDataContext == null)
                objDataContext = new DataContext(mContext);

            if (objDataContext == null) {
                return;
            }

            if (objDataContext.IsApplicationEnabled() && objDataContext.IsAuditLogEnabled()) {
                // strip the entry and list separators from the free-text fields
                if (strMethod.contains("-->")) {
                    strMethod = strMethod
                            .replace("-->", "");
                }

                if (strMethod.contains("#!?")) {
                    strMethod = strMethod.replace(
                            "#!?", "");
                }

                if (strResultCode.contains("-->")) {
                    strResultCode = strResultCode.replace("-->",
                            "");
                }

                if (strResultCode.contains("#!?")) {
                    strResultCode = strResultCode.replace(
                            "#!?", "");
                }

                if (strMethodParam != null) {
                    strMethodParam = strMethodParam.replace("-->", "").replace("#!?", "");
                }

                if (strResultMessage != null) {
                    strResultMessage = strResultMessage.replace("-->", "").replace("#!?", "");
                }

                String strAuditData = strSubModuleFrom + "-->"
                        + strSubModuleTo + "-->" + strMethod
                        + "-->" + strMethodParam
                        + "-->" + strResultCode
                        + "-->" + strAuditLogType
                        + "-->" + strResultMessage;

                objDataContext.AppStatus();
                String sAuditLog = cStr(objDataContext.getPS(Constants.AuditLog));

                // The first entry is stored as it is; later entries go through UpdatePS with the
                // separator in front.
                if (!sAuditLog.equals("")) {
                    objDataContext.UpdatePS(Constants.AuditLog,
                            "#!?" + strAuditData);
                } else {
                    objDataContext.setPS(Constants.AuditLog, strAuditData);
                }

                Utils.Log(TAG, "AuditLog - " + strAuditData);
            }
        } catch (Exception e1) {
            LogError("AMTELMDM_Utils", "AuditLog", e1);
        }
    }

    /**
     * Shows the app-disabled dialog only when the app is not enabled and its status equals
     * AppStatus_Disabled exactly.
     */
    public static void CheckAppDisable(Activity act) {
        DataContext objDataContext = new DataContext();
        if (!objDataContext.IsApplicationEnabled()
                && objDataContext.AppStatus().equals(Constants.AppStatus_Disabled)) {
            DialogUtils.showAppDisabledDialogFragment(act);
        }
    }

    /**
     * Reads all lines and joins them with no separator, then trims, so line breaks are lost:
     * "ab\ncd" becomes "abcd". Uses the default charset, leaves the stream open, and returns "" on
     * failure.
     */
    public static String GetStringFromInputStream(InputStream inputStream) {
        String strOut = "";

        try {
            StringBuilder str = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String wLine = null;

            while ((wLine = reader.readLine()) != null) {
                str.append(wLine);
            }

            strOut = cStr(str.toString());
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetStringFromInputStream", e);
            strOut = "";
        }

        return strOut;
    }

    /**
     * Removes the first account whose name equals strUserEmailAddress, ignoring case. It searches
     * the accounts of the given type, or all accounts when the type is "". removeAccount runs
     * asynchronously and no callback is passed. The LOGIN_ACCOUNTS_CHANGED broadcast that follows
     * a match can therefore go out before the removal completes.
     */
    public static void DeleteAccount(Context mContext, String strAccountype,
                                     String strUserEmailAddress) {
        try {
            AccountManager myAC;
            Account[] accounts;

            if (strAccountype.equals("")) {
                myAC = AccountManager.get(mContext);
                accounts = myAC.getAccounts();
            } else {
                myAC = AccountManager.get(mContext);

                accounts = myAC.getAccountsByType(strAccountype);
            }

            boolean bFound = false;

            if (accounts != null) {
                for (Account ac : accounts) {
                    if (cStr(ac.name).equalsIgnoreCase(strUserEmailAddress)) {
                        bFound = true;

                        AccountManager.get(mContext).removeAccount(ac, null, null);
                        break;
                    }
                }
            }

            if (bFound) {
                SendAccountChangeBroadcast(mContext);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "DeleteAccount", e);
        }
    }

    /**
     * Broadcasts the platform's accounts-changed action, so receivers of that action learn that
     * the account list changed.
     */
    public static void SendAccountChangeBroadcast(Context mContext) {
        try {
            Intent i = new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            mContext.sendBroadcast(i);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "SendAccountChangeBroadcast", e);
        }
    }

    public static boolean isBrowserShortCutEnabled(Context context) {
        DataContext objDataContext = new DataContext(context);
        // The value goes through cBool, so only "true" or "1" enable the shortcut.
        return cBool(objDataContext.getPS(BrowserSPConstants.isBrowserShortCutEnabled));
    }

    /**
     * Hiding the keyboard and clearing focus sit in separate tries, so a failure in the first step
     * still lets the second run.
     */
    public static void HideKeyBoard(EditText edtTxt, Context mContext, Activity act) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(edtTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e2) {
            LogError("AMTELMDM_Utils", "HideKeyBoard-1", e2);
        }

        try {
            edtTxt.clearFocus();
        } catch (Exception e1) {
            LogError("AMTELMDM_Utils", "HideKeyBoard-2", e1);
        }
    }

    /**
     * Dumps the log buffer with "logcat -d", which prints and exits, and keeps the first 101
     * lines: the counter reaches 101 on the line appended just before the break. Each line is
     * trimmed and followed by the system line separator. The reader is closed and the process
     * destroyed in every case.
     */
    public static String GetLogCatInfo(Context c) {
        StringBuilder log = new StringBuilder();
        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            int x = 0;

            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});

            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            String line = "";
            String newLine = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                x++;

                log.append(cStr(line));
                log.append(newLine);

                if (x > 100) {
                    break;
                }
            }
        } catch (Exception e2) {
            LogError("AMTELMDM_Utils", "GetLogCatInfo", e2);
        } finally {
            closeQuietly(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }
        return log.toString();
    }

    /**
     * Context for another installed package with its code loaded. CONTEXT_INCLUDE_CODE together
     * with CONTEXT_IGNORE_SECURITY makes that package's classes loadable. Returns null when the
     * package is missing or creation fails.
     */
    public static Context GetForeignContext(Context mContext, String strPackageName) {
        try {
            return mContext.createPackageContext(strPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetForeignContext", e);
            return null;
        }
    }

    /**
     * Loads strClassName through that package's class loader. Returns null when the package or the
     * class cannot be found.
     */
    public static Class<?> GetForeignClass(Context mContext, String strPackageName,
                                           String strClassName) {
        try {
            Context foreignContext = mContext.createPackageContext(strPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

            if (foreignContext != null) {
                return foreignContext.getClassLoader().loadClass(strClassName);
            }
        } catch (Exception e) {
            LogError("AMTELMDM_Utils", "GetForeignClass", e);
        }

        return null;
    }

    /**
     * True within ±0.0001 of zero, both ends included.
     */
    public static boolean isZero(double d)
    {
        if(d >= -0.0001 && d <= 0.0001)
            return true;

        return false;
    }
}
