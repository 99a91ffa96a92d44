/*
 * Static helpers for a device-management app, with three concerns. They turn device-admin
 * activation on and off through DevicePolicyManager, and push password and camera rules read from
 * the settings store (DataContext getPS/setPS) onto the device. They keep geofence proximity
 * alerts, the list of fences the device is currently in, and the fence-driven restricted-package
 * list in step with the stored fence list. They also add Wi‑Fi networks described by stored,
 * encrypted settings. Fence work enters at UpdateFenceAlerts, which hands the previous and current
 * lists to CheckOldFenceAlerts and CreateFenceAlerts; both classify entries with IsFenceValid and
 * GetFenceIndex. Wi‑Fi work runs from UpdateWifiConfig through UpdateWifiSettings into the
 * per-security AddWifiConfig_ methods, each of which prunes same-SSID duplicates through
 * WifiConfigExists. Most methods catch and log their own exceptions and return a fallback value.
 */
package com.norledex.mdm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.receiver.ReceiverDeviceAdmin;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.RemoteActions;
import com.norledex.mdm.util.Utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DAUtils
{

    /**
     * Public log tag. The methods in this class pass the same literal string to Utils.Log rather
     * than this constant, so changing it does not change their output.
     */
    public static final String TAG = "AMTELMDM_DAUtils";

    private static int counter;
    /**
     * Absolute lock-file paths, built once on the first savedPasswordExists call and reused after
     * that. They are static, so they are shared by every caller in the process.
     */
    private static String sLockPatternFilename;
    private static String sLockPasswordFilename;

    /**
     * These are not full paths: savedPasswordExists prefixes them with
     * Environment.getDataDirectory(), so the gesture file resolves under the data directory and
     * not under the system partition.
     */
    private static final String LOCK_PATTERN_FILE = "/system/gesture.key";
    private static final String LOCK_PASSWORD_FILE = "/system/password.key";
    /**
     * Settings key read by both isLockPatternEnabled and getActivePasswordQuality. Its stored
     * value is compared against the DevicePolicyManager quality constants that getPasswordQuality
     * maps to labels.
     */
    private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";



    /**
     * Runs the pending remote wipe when the stored IsFactoryReset flag is true. Any result other
     * than "success" (compared ignoring case) is reported back to the server under the stored
     * RemoteWipeOrderID. The flag is neither read back nor cleared here, so every call while it
     * stays true tries the reset again. Exceptions, including a failing acknowledgement, are only
     * logged.
     */
    public static void CheckForFactoryReset(DataContext dc, Context context)
    {
        try
        {


            if ( Utils.cBool(dc.getPS( Constants.IsFactoryReset  ) ))
            {

                RemoteActions ra = new RemoteActions();
                String sFRStatus = ra.FactoryReset( context, dc );

                // A null status from FactoryReset would throw here and land in the catch, so the
                // server is told nothing in that case.
                if ( !sFRStatus.equalsIgnoreCase("success") )
                {
                    //factoryreset command not executed - so update server
                    sFRStatus = "fail - push unregistered, but facory reset failed: " + sFRStatus;
                    // The order ID lets the server tie the failure text, for example "fail - push
                    // unregistered, but facory reset failed: <reason>", to the wipe command it
                    // sent.
                    NetworkUtils.AcknowledgeServer(Utils.cStr(dc.getPS(Constants.RemoteWipeOrderID)), sFRStatus);
                }
            }
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "CheckForFactoryReset", e);
        }
    }


    /**
     * True only when the lock_pattern_autolock setting is on and the stored type equals 0x10000.
     * The default passed to getSettingLong is also 0x10000, so when the type key is absent the
     * autolock setting alone decides the result.
     */
    public static boolean isLockPatternEnabled()
    {
        // pattern lock is on and the password type is PASSWORD_QUALITY_SOMETHING
        return Utils.getSettingBoolean("lock_pattern_autolock")
                && Utils.getSettingLong(PASSWORD_TYPE_KEY, 0x10000) == 0x10000;
    }


    /**
     * The savedPasswordExists value is only logged and has no effect on the result. A missing type
     * key reads as 0, which getPasswordQuality maps to an empty string.
     */
    public static String getActivePasswordQuality()
    {

        Utils.Log("AMTELMDM_DAUtils", "savedPasswordExists = " + DAUtils.savedPasswordExists());

        return getPasswordQuality(Utils.getSettingLong(PASSWORD_TYPE_KEY, 0));
    }

    /**
     * Maps a DevicePolicyManager quality constant to a display label. Any value not listed,
     * including 0 for unspecified, returns an empty string. getDevicePasswordPolicyText and
     * isDevicePasswordCompliant both treat that empty label as "no quality requirement". Example:
     * 0x50000 gives "Alpha-numeric" and 0x60000 gives "Complex".
     */
    public static String getPasswordQuality(long quality)
    {

        if ( quality == 0x20000)
        { // PASSWORD_QUALITY_NUMERIC
            return "Numeric";
        }
        if ( quality == 0x40000)
        { // PASSWORD_QUALITY_ALPHABETIC
            return "Alphabetic";
        }
        if (quality == 0x50000)
        { // PASSWORD_QUALITY_ALPHANUMERIC
            return "Alpha-numeric";
        }
        if (quality == 0x10000)
        { // PASSWORD_QUALITY_SOMETHING
            return "Something";
        }
        if ( quality == 0x60000)
        { // PASSWORD_QUALITY_COMPLEX
            return "Complex";
        }
        return "";
    }

    /**
     * Returns whether this app's ReceiverDeviceAdmin component is an active device admin. Below
     * API level 8, where the device-administration API does not exist, it returns true so older
     * devices are never reported as missing activation. Any exception returns false.
     */
    public static boolean IsDAEnabled(Context context)
    {

        boolean bIsADEnabled = false;

        try
        {

                if (Utils.SDK_APILevel() >= 8) //2.2 or higher
                {
                    //Device Administration start

                    DevicePolicyManager dpmA = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName cMyApp2 = new ComponentName(context, ReceiverDeviceAdmin.class);

                    Utils.Log("AMTELMDM_DAUtils", "IsDAEnabled = " + String.valueOf(dpmA.isAdminActive(cMyApp2)));


                    if ( dpmA.isAdminActive(cMyApp2) )
                    {
                        //device is admin enabled
                        bIsADEnabled = true;
                    }
                    //Device Administration end
                }
                else
                    bIsADEnabled = true;
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "IsDAEnabled", e);
        }

        return bIsADEnabled;
    }

    /**
     * Opens the system screen that asks the user to activate ReceiverDeviceAdmin. The outcome
     * arrives in act.onActivityResult with request code 50, so the activity handling it must check
     * for that code. The explanation text is built from the app_name string resource.
     */
    public static void showDAActivity(Context context, Activity act)
    {
        ComponentName cMyApp = new ComponentName(context, ReceiverDeviceAdmin.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cMyApp);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getString(R.string.app_name) + " app requires device admininstrator to be activated.");
        act.startActivityForResult(intent, 50);
    }

    /**
     * Returns false only on a device the manufacturer helper recognises, and only when the stored
     * status flag is not true and the stored state does not start with "no_". Every other device
     * returns true, and so does any exception, so this check never blocks on an error.
     */
    public static boolean IsSamsungDAFine(Context context, DataContext dc)
    {
        try
        {
            if ( SamsungUtils.isSamsungDevice() )
            {
                if ( Utils.cBool(dc.getPS(Constants.DA_StatusSamsung)) )
                    return true;

                // The state is lowercased before the prefix test, so a stored value such as "No_x"
                // becomes "no_x" and passes.
                if ( dc.getPS(Constants.EnterpriseDeviceManager_State).toLowerCase(Locale.getDefault()).startsWith("no_") )
                    return true;

                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "IsSamsungDAFine", e);
            return true;
        }
    }

    /**
     * Builds both lock-file paths but tests only the password file for content. Any exception,
     * including a SecurityException raised while opening the file, makes the result false.
     */
    public static boolean savedPasswordExists()
    {
        try
        {
            if ( sLockPatternFilename == null ) {
                sLockPatternFilename = Environment.getDataDirectory().getAbsolutePath() + LOCK_PATTERN_FILE;
            }

            if ( sLockPasswordFilename == null ) {
                sLockPasswordFilename = Environment.getDataDirectory().getAbsolutePath() + LOCK_PASSWORD_FILE;
            }

            // The key file will not exist if the lock password has not been set up.
            return nonEmptyFileExists(sLockPasswordFilename);
        } catch(Exception e)
        {
            return false;
        }
    }


    /**
     * Returns true only when the file can be opened for reading and has at least one byte. A
     * missing or unreadable file raises FileNotFoundException, and a zero-length file makes
     * readByte raise EOFException; both are IOExceptions and give false. Exceptions that are not
     * IOExceptions propagate to the caller.
     */
    private static boolean nonEmptyFileExists(String name) {
        // reads one byte to check that the file exists and is not empty

        try{
        RandomAccessFile raf = new RandomAccessFile(name, "r");

            try {
                raf.readByte();
            } finally {
                // Closing in finally releases the file handle even when readByte throws.
                raf.close();
            }
            return true;
        } catch (IOException e)
        {
            return false;
        }

    }


    /**
     * Deactivates this app as device admin, then on devices reporting that manufacturer clears the
     * stored admin-state keys. The two steps sit in separate try blocks, so a failure while
     * removing the admin still lets the stored state be cleared. Below API level 8 only the
     * clearing step runs.
     */
    public static void DisableDA(Context context, DataContext dc )
    {

        try
        {


            if ( Utils.SDK_APILevel() >= 8 ) //2.2 or higher
            {

                try{
                ComponentName cMyApp3 = new ComponentName(context, ReceiverDeviceAdmin.class);
                DevicePolicyManager dpmD = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

                if ( dpmD.isAdminActive(cMyApp3) )
                {
                    dpmD.removeActiveAdmin(cMyApp3);
                }
                    // This logs the admin state read back after the remove request, to show in the
                    // log whether removal has already taken effect.
                    Utils.Log("AMTELMDM_DAUtils", "DisableDA after IsDAActive = " + String.valueOf(dpmD.isAdminActive(cMyApp3)));

                }catch (Exception e)
                {
                    Utils.LogError("AMTELMDM_DAUtils", "DisableDA deviceadmin", e);
                }
            }

            try
            {

                // This test reads Build.MANUFACTURER directly, compared ignoring case. It is not
                // the helper IsSamsungDAFine uses, so the two checks are separate.
                if ( Utils.cStr(Build.MANUFACTURER).equalsIgnoreCase("samsung") )
                {
                    // clear the DA states in case of samsung as these are used in IsSamsungDAFine

                    dc.setPS( "provider_settings", "");
                    dc.setPS( "provider_datesettings", "");
                    dc.setPS( "provider_dasettings", "");
                    dc.setPS(Constants.EnterpriseDeviceManager_UpdateState, "");
                    dc.setPS(Constants.EnterpriseDeviceManager_State, "");
                    dc.setPS(Constants.DA_StatusSamsungInteger, "");
                    dc.setPS(Constants.DA_VersionSamsung, "");
                    dc.setPS(Constants.DA_StatusSamsung, "");

                    //samsung cert
                    dc.setPS(Constants.samsungcert, "");
                }

            }catch (Exception e)
            {
                Utils.LogError("AMTELMDM_DAUtils", "DisableDA ClearPS Samsung", e);
            }
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "DisableDA", e);
        }


    }

    /**
     * Applies the stored password policy to the device, then brings the camera restriction in
     * line. Below API level 8 it returns at once. When the admin is inactive, the policy block is
     * skipped but SetDACameraDisabled still runs, because that method checks admin activation
     * itself. Only the API 11 setters and the camera step are wrapped in their own try blocks.
     */
    public static void UpdatePasswordPolicy(Context context)
    {

        if ( Utils.SDK_APILevel() < 8) //2.1 or lower
        {
            return;
        }

        DataContext dc = new DataContext();
        ComponentName cMyApp;
        DevicePolicyManager dpmA;




        cMyApp = new ComponentName(context, ReceiverDeviceAdmin.class);
        dpmA = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Utils.Log("AMTELMDM_DAUtils", "DA Active = " + String.valueOf(dpmA.isAdminActive(cMyApp)) + ", IsSecurityEnabled = " + String.valueOf(dc.IsSecurityEnabled()) );
        if ( dpmA.isAdminActive(cMyApp) )
        {
            // IsSecurityEnabled = 0      security is DISABLED
            if (! dc.IsSecurityEnabled() )
            {

                // For these setters a value of 0 means no limit: no minimum length, no wipe after
                // failed attempts and no forced lock timeout. Together with UNSPECIFIED quality,
                // this lifts every rule the policy branch below can set.
                dpmA.setPasswordQuality(cMyApp, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                dpmA.setPasswordMinimumLength(cMyApp, 0);
                dpmA.setMaximumFailedPasswordsForWipe(cMyApp, 0);
                dpmA.setMaximumTimeToLock(cMyApp, 0);

                // Each API 11 setter has its own try block, so one setter throwing does not stop
                // the later ones from being reset.
                if ( Utils.SDK_APILevel() >= 11  ) //Android 3.0 or higher
                {

                    try{
                        dpmA.setPasswordMinimumLetters(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumLetters", e);
                    }

                    try{
                        dpmA.setPasswordMinimumNonLetter(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumNonLetter", e);
                    }

                    try{
                        dpmA.setPasswordMinimumLowerCase(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumLowerCase", e);
                    }

                    try{
                        dpmA.setPasswordMinimumUpperCase(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumUpperCase", e);
                    }

                    try{
                        dpmA.setPasswordMinimumNumeric(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumNumeric", e);
                    }

                    try{
                        dpmA.setPasswordMinimumSymbols(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumSymbols", e);
                    }

                    try{
                        // The expression always evaluates to 0 ms, and a zero timeout means the
                        // password never expires.
                        long milliseconds = (long) (  ( 0 * (24) * (60) * (60) * 1000 ) * 1.0d );
                        dpmA.setPasswordExpirationTimeout(cMyApp, milliseconds);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordExpirationTimeout", e);
                    }

                    try{
                        dpmA.setPasswordHistoryLength(cMyApp, 0);
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordHistoryLength", e);
                    }


                }

            }
            else
            {
                // alpha-numeric stays when COMPLEX is not supported
                int nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;



                // The stored name is matched ignoring case; for example "numeric" selects
                // PASSWORD_QUALITY_NUMERIC. An empty or unknown name selects UNSPECIFIED, which
                // sets no quality requirement. "COMPLEX" below API level 11 leaves nMinQuality at
                // the ALPHANUMERIC starting value.
                if ( Utils.cStr(dc.getPS( Constants.DA_PASSWORD_QUALITY ) ).equalsIgnoreCase("NUMERIC") )
                    nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
                else if ( Utils.cStr(dc.getPS( Constants.DA_PASSWORD_QUALITY )).equalsIgnoreCase("ALPHABETIC") )
                    nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
                else if ( Utils.cStr(dc.getPS( Constants.DA_PASSWORD_QUALITY )).equalsIgnoreCase("ALPHANUMERIC") )
                    nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
                else if ( Utils.cStr(dc.getPS( Constants.DA_PASSWORD_QUALITY )).equalsIgnoreCase("SOMETHING") )
                    nMinQuality = 0x10000; // PASSWORD_QUALITY_SOMETHING
                else if ( Utils.cStr(dc.getPS( Constants.DA_PASSWORD_QUALITY )).equalsIgnoreCase("COMPLEX") )
                {
                    if ( Utils.SDK_APILevel() >= 11 )
                        nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                }
                else
                    nMinQuality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;





                // The quality is always written here, even when UNSPECIFIED, so a rule set earlier
                // is replaced on every run.
                dpmA.setPasswordQuality(cMyApp, nMinQuality);

                // When the stored length falls outside 1 to 49, for example 0 or 60, no call is
                // made. The minimum length set on an earlier run then stays in force; it is not
                // reset.
                if ( Utils.cInt(dc.getPS( Constants.DA_PASSWORD_LENGTH )) > 0 && Utils.cInt(dc.getPS( Constants.DA_PASSWORD_LENGTH )) < 50 ) //only lengths from 1 to 49 are applied
                    dpmA.setPasswordMinimumLength(cMyApp, Utils.cInt(dc.getPS( Constants.DA_PASSWORD_LENGTH )));

                // The stored count is passed through unchanged, so a stored 0 or an empty value
                // that cInt turns into 0 means no wipe.
                dpmA.setMaximumFailedPasswordsForWipe(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MAX_FAILED_PW )));

                // Stored minutes are turned into milliseconds; for example 5 becomes 5 × 60 × 1000
                // = 300000. The multiplication is done in long because cLong returns a long.
                dpmA.setMaximumTimeToLock(cMyApp, Utils.cLong(dc.getPS( Constants.DA_MAX_TIMETO_LOCK )) * 60 * 1000 );

                if ( Utils.SDK_APILevel() >= 11  ) //Android 3.0 or higher
                {

                    try{
                        dpmA.setPasswordMinimumLetters(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinLetters )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumLetters", e);
                    }

                    try{
                        dpmA.setPasswordMinimumNonLetter(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinNonLetter )) );
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumNonLetter", e);
                    }

                    try{
                        dpmA.setPasswordMinimumLowerCase(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinLower )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumLowerCase", e);
                    }

                    try{
                        dpmA.setPasswordMinimumUpperCase(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinUpper )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumUpperCase", e);
                    }

                    try{
                        dpmA.setPasswordMinimumNumeric(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinNumeric )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumNumeric", e);
                    }

                    try{
                        dpmA.setPasswordMinimumSymbols(cMyApp, Utils.cInt(dc.getPS( Constants.DA_MinSymbols )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordMinimumSymbols", e);
                    }

                    try{
                        dpmA.setPasswordHistoryLength(cMyApp, Utils.cInt(dc.getPS( Constants.DA_HistoryLength )));
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordHistoryLength", e);
                    }

                    try{
                        // Days are turned into milliseconds in long arithmetic. For example, 30
                        // days gives 30 × 24 × 60 × 60 × 1000 = 2592000000, which is more than an
                        // int can hold, so the L suffixes are needed. A stored 0 gives 0, which
                        // means no expiry.
                        long milliseconds = Utils.cLong(dc.getPS( Constants.DA_ExpTimeout_inDays )) * 24L * 60L * 60L * 1000L;
                        Utils.Log("AMTELMDM_DAUtils", "PS DA_ExpTimeout_in Days " + dc.getPS( Constants.DA_ExpTimeout_inDays ));
                        Utils.Log("AMTELMDM_DAUtils", "PS DA_ExpTimeout_in Milli " + milliseconds);
                        dpmA.setPasswordExpirationTimeout(cMyApp, milliseconds  );
                    }catch (Exception e)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy setPasswordExpirationTimeout", e);
                    }
                }
            }
        }

        //camera set start, here
        try{
        SetDACameraDisabled("policy", context);
        }catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "UpdatePasswordPolicy SetDACameraDisabled", e);
        }
        //camera set end

    }


    /**
     * Makes the device camera restriction match DataContext.IsCameraRestricted and returns the
     * resulting state as a string. It returns "unsupported" below API level 14, where the admin
     * camera API does not exist, and also when the admin is not active. On an exception it returns
     * whatever status was last assigned.
     */
    public static String SetDACameraDisabled(String sCall, Context context)
    {
        String sCameraStatus = "unsupported";
        try
        {

            //Camera start
            if (Utils.SDK_APILevel()  >= 14) //Android 4.0 or higher
            {
                //Device Administration start
                ComponentName cMyApp;
                cMyApp = new ComponentName(context, ReceiverDeviceAdmin.class);
                DevicePolicyManager dpmA = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if ( dpmA.isAdminActive(cMyApp) )
                {

                    // The status is taken before the sync, so if a later call throws, the caller
                    // still gets the state read at this point.
                    sCameraStatus = Utils.cStr(dpmA.getCameraDisabled(cMyApp));

                    Utils.Log("AMTELMDM_DAUtils", "SetDACamera Disabled bef = " + Utils.cStr(dpmA.getCameraDisabled(cMyApp)));

                    DataContext dc = new DataContext();

                    boolean bcame = dpmA.getCameraDisabled(cMyApp);
                    boolean bcontract = dc.IsCameraRestricted();
                    // The setter is called only when the device state and the stored rule differ,
                    // so matching states cause no policy write.
                    if ( bcame != bcontract )
                    {
                        // bring the camera state in line with the contract
                        if ( dc.IsCameraRestricted() )
                            dpmA.setCameraDisabled(cMyApp, true);
                        else
                            dpmA.setCameraDisabled(cMyApp, false);
                    }

                    sCameraStatus = Utils.cStr(dpmA.getCameraDisabled(cMyApp));

                    Utils.Log("AMTELMDM_DAUtils", "SetDACamera Disabled aft = " + Utils.cStr(dpmA.getCameraDisabled(cMyApp)));

                }
            }
            //camera end


        }catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "SetDACameraDisabled", e);
        }
        return sCameraStatus;

    }


    //GetDACameraStatus
    public static boolean GetDACameraDisabled(Context context)
    {
        boolean cameraDisabled = false;

        try
        {

            //Camera start
            if ( Utils.SDK_APILevel() >= 14 ) //Android 4.0 or higher
            {
                //Device Administration start
                ComponentName cMyApp;
                cMyApp = new ComponentName(context, ReceiverDeviceAdmin.class);
                DevicePolicyManager dpmA = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if ( dpmA.isAdminActive(cMyApp) )
                {

                    Utils.Log("AMTELMDM_DAUtils", "GetDACamera disabled = " + Utils.cStr(dpmA.getCameraDisabled(cMyApp)));

                    cameraDisabled = dpmA.getCameraDisabled(cMyApp);

                }

            }
            //camera end


        }catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "GetDACameraDisabled", e);
        }

        return cameraDisabled;
    }


    /**
     * Opens the system screen for setting a new device password under this admin's policy, with
     * request code 51 for the caller's onActivityResult. When the stored isalpenabled flag is true
     * and LauncherUtils does not report that component as killed, the unblock intent is sent
     * before the screen is launched.
     */
    public static void  startDAPasswordActivity(Context context , Activity act)
    {


        DataContext dc = new DataContext();

        if (Utils.cBool(dc.getPS( "isalpenabled" )) && !LauncherUtils.isALPKilled(context))
        {
            LauncherUtils.sendALPIntent_UnblockSettings(context);
        }
        ComponentName cMyApp = new ComponentName(context,ReceiverDeviceAdmin.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cMyApp);

        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "PasswordPolicy");

        // With FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, the password screen is removed from the task
        // when the task is reset, for example when it is relaunched from the home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        act.startActivityForResult(intent, 51);

    }


    /**
     * Builds a user message from the policy currently set for this admin. Traces: Numeric with
     * length 4 gives "Your Pin should be Numeric with minimum length of 4 digits. Please update.";
     * Alphabetic with no length gives "Your Password should be Alphabetic Please update."; no
     * quality label with length 6 gives "Your Password Minimum length should be 6 chars. Please
     * update."; with neither rule, only " Please update." is returned, including its leading
     * space.
     */
    public static String getDevicePasswordPolicyText(Context context) {
        String policyText = "";

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, ReceiverDeviceAdmin.class);

        if (getPasswordQuality(devicePolicyManager.getPasswordQuality(componentName)).equalsIgnoreCase("Numeric")) {
            policyText = "Your Pin should be " + getPasswordQuality(devicePolicyManager.getPasswordQuality(componentName));

            //minimum length section
            if (devicePolicyManager.getPasswordMinimumLength(componentName) > 0 ) {
                policyText += " with minimum length of " +  Utils.cStr(devicePolicyManager.getPasswordMinimumLength(componentName)) + " digits.";
            }

        } else {

            //quality section
            policyText = getPasswordQuality(devicePolicyManager.getPasswordQuality(componentName)).equals("") ? "" : "Your Password should be " + getPasswordQuality(devicePolicyManager.getPasswordQuality(componentName));

            //minimum length section
            if (devicePolicyManager.getPasswordMinimumLength(componentName) > 0 ) {
                // The wording depends on whether a quality sentence came first: an empty
                // policyText starts a new sentence, otherwise the length is appended as a clause.
                policyText += policyText.equals("") ? "Your Password Minimum length should be " +  Utils.cStr(devicePolicyManager.getPasswordMinimumLength(componentName)) + " chars." :
                        " with minimum length of " +  Utils.cStr(devicePolicyManager.getPasswordMinimumLength(componentName)) + " chars.";
            }

        }

        return policyText + " Please update.";
    }


    /**
     * Returns false only when all of these hold: API level 8 or higher, the admin is active,
     * security is enabled in the stored settings, the active password is reported insufficient,
     * and the policy has either a labelled quality or a positive minimum length. Every other case,
     * including any quality getPasswordQuality leaves unlabelled combined with length 0, counts as
     * compliant.
     */
    public static boolean isDevicePasswordCompliant(Context context)  {
        boolean isPasswordCompliant = true;
        DataContext dc = new DataContext();

        if (Utils.SDK_APILevel()  >= 8) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(context, ReceiverDeviceAdmin.class);

            if (devicePolicyManager.isAdminActive(componentName) && dc.IsSecurityEnabled()) {
                if (! devicePolicyManager.isActivePasswordSufficient() ) {
                    String passwordType = getPasswordQuality(devicePolicyManager.getPasswordQuality(componentName));
                    if (! passwordType.equals("") || devicePolicyManager.getPasswordMinimumLength(componentName) > 0) {
                        isPasswordCompliant = false;
                        Utils.Log("AMTELMDM_DAUtils", new StringBuilder().append("isDevicePasswordCompliant isPasswordCompliant = ").append(isPasswordCompliant).toString());
                    }
                }
            }
        }

        return isPasswordCompliant;
    }



    /**
     * Rebuilds the restricted-package list from scratch, using the fences the device is currently
     * in. For each such fence, it looks up the restriction record with the same latitude,
     * longitude and radius, and merges that record's comma-separated package field. Duplicates are
     * dropped ignoring case, keeping the first spelling seen. An empty currently-in list empties
     * the package list.
     */
    public static void Refresh_FenceBasedRestrictedPackages(Context context, DataContext dc )
    {

        try
        {

            Utils.Log("AMTELMDM_DAUtils", "refresh_bef fences: " + dc.getPS(Constants.FencesCurrentlyIn));

            Utils.Log("AMTELMDM_DAUtils", "refresh_bef packs: " + dc.getPS(Constants.FenceBasedRestrictedPackages));
            if ( dc.getPS(Constants.FencesCurrentlyIn).equals("") )
            {
                dc.setPS(Constants.FenceBasedRestrictedPackages, "");
            }
            else
            {
                String oldList = "";
                String fences = dc.getPS( Constants.FencesCurrentlyIn);
                // String.split takes a regular expression, so the separator constants here and
                // throughout this class are read as patterns rather than as literal text.
                String[] oldFenceList = fences.split(Constants.GeoFencesMainSep);
                for ( int i=0; i<oldFenceList.length; i++)
                {
                    if ( oldFenceList[i].equals("") )
                        continue;

                    // The first three fields are passed as latitude, longitude and radius and the
                    // fourth is logged as the id, so an entry needs at least four fields or it is
                    // skipped.
                    String[] locParamas = oldFenceList[i].split(Constants.GeoFencesPairSep);
                    if ( locParamas.length >= 4)
                    {
                        Utils.Log("AMTELMDM_DAUtils", "i " + i + " refresh fence id, lat,long,rad = " + locParamas[3] + ",  " + locParamas[0] + "," + locParamas[1] + "," + locParamas[2]);


                        String sGeoData = GetGeoByFenceParameters( dc, "Rest", locParamas[0], locParamas[1], locParamas[2] );
                        // GetGeoByFenceParameters returns an empty string when nothing matches.
                        // Splitting that gives a one-element array, which the length check below
                        // skips.
                        String[] sdata = sGeoData.split(Constants.FencePairSep);
                        if ( sdata.length >= 4)
                        {
                            String[] packages = sdata[3].trim().split(",");
                            for ( int j=0; j<packages.length; j++ )
                            {
                                if ( Utils.cStr(packages[j]).equals("") )
                                    continue;

                                // Both sides are wrapped in commas so that only whole names match.
                                // For example, oldList "com.ab" becomes ",com.ab,", which does not
                                // contain ",com.a,", so "com.a" is still added.
                                if ( ("," + oldList  + ",").toLowerCase(Locale.getDefault()).contains("," + Utils.cStr(packages[j]).toLowerCase(Locale.getDefault()) + ",") )
                                    continue;
                                else
                                {
                                    if ( !oldList.equals("") )
                                        oldList += ",";
                                    oldList += Utils.cStr(packages[j]);
                                }

                            }
                        }
                    }
                }

                dc.setPS(Constants.FenceBasedRestrictedPackages, oldList);
                Utils.Log("AMTELMDM_DAUtils", "refresh rpacks all = " + dc.getPS(Constants.FenceBasedRestrictedPackages));

            }



            Utils.Log("AMTELMDM_DAUtils", "refresh_aft fences: " + dc.getPS(Constants.FencesCurrentlyIn));

            Utils.Log("AMTELMDM_DAUtils", "refresh_aft packs: " + dc.getPS(Constants.FenceBasedRestrictedPackages));

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "Refresh_FenceBasedRestrictedPackages", e);
        }
    }


    /**
     * Adds or removes the packages of one fence record (split by FencePairSep, fourth field) in
     * the stored restricted-package list. The stored list is lowercased and framed with commas so
     * that whole names can be matched. A record with fewer than four fields returns before
     * anything is written. Any type other than add or remove leaves the names unchanged, but the
     * list is written back lowercased.
     */
    public static void Update_FenceBasedRestrictedPackages(String sCall, String sType, String fence, Context context, DataContext dc )
    {

        try
        {

            String oldList = "";


            // Lowercasing here means every name already stored is saved back in lower case, while
            // names newly added below keep their original case until the next call.
            oldList = dc.getPS( Constants.FenceBasedRestrictedPackages ).toLowerCase(Locale.getDefault());

            // The commas added here at both ends make the contains and replace tests on ",name,"
            // match the first and last names too. An empty list becomes a single "," so that
            // appending works the same way.
            if ( !oldList.equals("") )
            {
                if ( !oldList.startsWith(",") )
                    oldList = "," + oldList;

                if ( !oldList.endsWith(",") )
                    oldList += ",";
            }
            else
                oldList = ",";



            String[] locParamas = fence.split(Constants.FencePairSep);
            if ( locParamas.length < 4)
            {
                return;
            }

            String[] packages = Utils.cStr(locParamas[3]).split(",");
            Utils.Log("AMTELMDM_DAUtils", "update rpacks up = " + Utils.cStr(locParamas[3]));
            for ( int i=0; i<packages.length; i++)
            {

                if ( Utils.cStr(packages[i]).equals("") )
                    continue;

                // Trace: stored "com.a,com.b" with remove "com.a" becomes ",com.a,com.b,", then
                // the replace turns it into ",com.b,", and the trims below leave "com.b".
                if (  oldList.contains("," + Utils.cStr(packages[i]).toLowerCase(Locale.getDefault()) + ",") )
                {
                    if ( sType.equalsIgnoreCase("remove") )
                        oldList = oldList.replace("," + Utils.cStr(packages[i]).toLowerCase(Locale.getDefault()) + ",", ",");
                }
                else
                {
                    if ( sType.equalsIgnoreCase("add") )
                    {
                        if ( !oldList.endsWith(",") )
                            oldList += ",";
                        // Trace: an empty list with add "com.c" goes from "," to ",com.c,", which
                        // the trims turn into "com.c". A name already present is not added again.
                        oldList +=  Utils.cStr(packages[i]) + ",";
                    }
                }

            }

            // The framing commas are stripped here. A lone "," left after removing the last name
            // loses its first character, leaving an empty string, so the trailing trim does
            // nothing.
            if ( oldList.equals(",,") )
                oldList = "";
            if ( oldList.startsWith(",") )
                oldList = oldList.substring(1);
            if ( oldList.endsWith(",") )
                oldList = oldList.substring(0, oldList.length() - 1);

            String sAllNewData = oldList;

            dc.setPS(Constants.FenceBasedRestrictedPackages, sAllNewData);

            Utils.Log("AMTELMDM_DAUtils", "update rpacks fen all = " + dc.getPS( Constants.RestrictedPackageFences));
            Utils.Log("AMTELMDM_DAUtils", "update rpacks fen rest = " + dc.getPS( Constants.FenceBasedRestrictedPackages));

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "Update_FenceBasedRestrictedPackages", e);
        }
    }


    /**
     * Keeps the stored list of fence records the device is currently in, joined with
     * GeoFencesMainSep. "add" appends a record only when it is absent, "remove" deletes it, and
     * "change" replaces oldFence with fence in place, only when oldFence is present. A blank
     * fence, after trimming, returns without writing anything. Matching uses the separator on both
     * sides of the record, so only whole records match.
     */
    public static void UpdateFencesCurrentIn(String sCall, String sType, Context context, DataContext dc, String fence, String oldFence)
    {

        try
        {

            String allFences = "";



            // The trimmed record is the one stored and compared. Because CheckOldFenceAlerts
            // passes the raw split entries, records that differ only in surrounding spaces would
            // not match.
            fence = fence.trim();
            if ( fence.equals("") )
                return;

            allFences = dc.getPS(Constants.FencesCurrentlyIn);
            if ( !allFences.equals("") )
            {
                if ( !allFences.startsWith(Constants.GeoFencesMainSep) )
                    allFences = Constants.GeoFencesMainSep + allFences;

                if ( !allFences.endsWith(Constants.GeoFencesMainSep) )
                    allFences += Constants.GeoFencesMainSep;
            }


            if ( sType.equalsIgnoreCase("add") )
            {
                if ( !allFences.equals("") )
                {
                    if ( !allFences.contains(Constants.GeoFencesMainSep + fence + Constants.GeoFencesMainSep) )
                        allFences += fence + Constants.GeoFencesMainSep;
                }
                else
                    allFences = Constants.GeoFencesMainSep + fence + Constants.GeoFencesMainSep;

            }
            else if ( sType.equalsIgnoreCase("remove") )
            {
                if ( !allFences.equals("") )
                    allFences = allFences.replace(Constants.GeoFencesMainSep + fence + Constants.GeoFencesMainSep, Constants.GeoFencesMainSep);
            }
            else if ( sType.equalsIgnoreCase("change") )
            {
                // If oldFence is not in the list, "change" does nothing. It does not add the new
                // fence.
                if ( !allFences.equals("") && allFences.contains(Constants.GeoFencesMainSep + oldFence + Constants.GeoFencesMainSep) )
                    allFences = allFences.replace(Constants.GeoFencesMainSep + oldFence + Constants.GeoFencesMainSep, Constants.GeoFencesMainSep + fence + Constants.GeoFencesMainSep);
            }


            // Trace with separator S: stored "A" is framed as "SAS", and remove "A" turns it into
            // "S", which is stored as empty. A list of only two separators is emptied in the same
            // way.
            if ( allFences.equalsIgnoreCase(Constants.GeoFencesMainSep + Constants.GeoFencesMainSep) )
                allFences = "";
            if ( allFences.equalsIgnoreCase(Constants.GeoFencesMainSep) )
                allFences = "";

            if ( allFences.equals(";;") )
                allFences = "";

            // These last trims remove one leading and one trailing ';' character, which strips the
            // framing added above when that is the separator character.
            if ( allFences.startsWith(";") )
                allFences = allFences.substring(1);

            if ( allFences.endsWith(";") )
            {
                allFences = allFences.substring(0, allFences.length() - 1);
            }



            dc.setPS(Constants.FencesCurrentlyIn, allFences);
            Utils.Log("AMTELMDM_DAUtils", "fences curlist type = " + sType + ", from = " + sCall);
            Utils.Log("AMTELMDM_DAUtils", "fences curlist = " + dc.getPS(Constants.FencesCurrentlyIn));



        }
        catch ( Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "UpdateFencesCurrentIn", e);
        }

    }


    /**
     * Keeps proximity alerts in line with the stored fence list. "pschange" compares the cached
     * previous list with the current one and removes or adjusts outdated alerts. "reboot" clears
     * the currently-in and restricted-package lists. Then alerts are added for current fences. For
     * any sCall other than "pschange", CreateFenceAlerts adds an alert for every current fence.
     */
    public static void UpdateFenceAlerts(String sCall, Context context )
    {



        try
        {
            DataContext dc = new DataContext();



            // The cached copy is read before the comparisons and only overwritten at the end, so
            // both helpers compare against the list from the previous call. Writing it earlier
            // would make old and new the same.
            String oldFences = Utils.cStr(dc.getPS( Constants.GeoFences_CachedCopy ));
            String fences = Utils.cStr(dc.getPS( Constants.GeoFences ));



            if ( sCall.equalsIgnoreCase("pschange") )
            {
                //check for deletion of old fences start
                if ( !oldFences.equals("") )
                    CheckOldFenceAlerts(sCall, context, dc, oldFences, fences );
                //check for deletion of old fences end
            }
            else if ( sCall.equalsIgnoreCase("reboot") )
            {
                // Clearing both lists on reboot means the device is treated as being in no fence
                // until alerts fire again. The empty list of fences it is in also leaves the
                // package list empty.
                dc.setPS( Constants.FencesCurrentlyIn, "");
                dc.setPS(Constants.FenceBasedRestrictedPackages, "");
            }

            //proximity alerts start
            if ( !fences.equals("") )
                CreateFenceAlerts(sCall, context, dc, oldFences, fences );
            //proximity alerts end


            // keep a copy to compare against on the next change
            dc.setPS( Constants.GeoFences_CachedCopy, dc.getPS( Constants.GeoFences ));

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "UpdateFenceAlerts", e);
        }

    }


    /**
     * Classifies each previous fence against the current list with IsFenceValid. When no current
     * fence shares its id or coordinates (-3), its alert and currently-in entry are removed. When
     * only the id matches (-2), the old alert is removed and one is added for the current record
     * that GetFenceIndex finds. When only the coordinates match (-1), the alert stays and the
     * currently-in entry is renamed. An exact match changes nothing. The package list is then
     * rebuilt from the updated currently-in list.
     */
    public static void CheckOldFenceAlerts(String sCall, Context context, DataContext dc, String oldFences, String fences )
    {
        try
        {

            String[] oldFenceList = oldFences.split(Constants.GeoFencesMainSep);
            String[] currentFenceList = fences.split(Constants.GeoFencesMainSep);
            Utils.Log("AMTELMDM_DAUtils", "FenceAlerts old count = " + oldFenceList.length);
            for ( int i=0; i<oldFenceList.length; i++)
            {
                if ( oldFenceList[i].equals("") )
                    continue;

                String[] locParamas = oldFenceList[i].split(Constants.GeoFencesPairSep);
                if ( locParamas.length >= 4)
                {


                    Utils.Log("AMTELMDM_DAUtils", "i " + i +" old fence id, lat,long,rad = " + locParamas[3] + ",  " + locParamas[0] + "," + locParamas[1] + "," + locParamas[2]);
                    // The default 0 is the same value IsFenceValid gives for a full match at index
                    // 0. With an empty current list, every old fence therefore falls through all
                    // three branches below and nothing is removed.
                    int nFenceValid = 0;
                    if ( !fences.equals("") ) //fences can be empty now
                        nFenceValid = IsFenceValid(oldFenceList[i], currentFenceList);
                    Utils.Log("AMTELMDM_DAUtils", "i " + i +" old fence valid index = " + nFenceValid);
                    if ( nFenceValid == -3 )
                    {
                        //delete the old fence proximity alert that existed and is not in new fences
                        Utils.Log("AMTELMDM_DAUtils", "RemoveProximityAlert: " + oldFenceList[i]);
                        Utils.RemoveProximityAlert( context, Utils.cStr(locParamas[3]), Utils.cStr(locParamas[0]), Utils.cStr(locParamas[1]), Utils.cStr(locParamas[2]), oldFenceList[i]);
                        UpdateFencesCurrentIn(sCall, "remove", context, dc, oldFenceList[i], "");
                    }
                    else if ( nFenceValid == -2 )
                    {
                        //same id but other coordinates: remove the old alert and add the new one

                        Utils.RemoveProximityAlert( context, Utils.cStr(locParamas[3]), Utils.cStr(locParamas[0]), Utils.cStr(locParamas[1]), Utils.cStr(locParamas[2]), oldFenceList[i]);

                        //add new
                        int nFenceIndex = GetFenceIndex(oldFenceList[i], currentFenceList);
                        Utils.Log("AMTELMDM_DAUtils", "i " + i +" old fence rem/add cur index = " + nFenceIndex);
                        if ( nFenceIndex >= 0 )
                        {

                            // GetFenceIndex only returns indices of entries with at least four
                            // fields, so reading field 3 here stays in bounds.
                            String[] oldLocParamas = currentFenceList[nFenceIndex].split(Constants.GeoFencesPairSep);
                            Utils.AddProximityAlert( context, Utils.cStr(oldLocParamas[3]), Utils.cStr(oldLocParamas[0]), Utils.cStr(oldLocParamas[1]), Utils.cStr(oldLocParamas[2]), currentFenceList[nFenceIndex]);

                        }
                    }
                    else if ( nFenceValid == -1 )
                    {
                        //same coordinates but other id: the proximity alert stays, only the fences currently in are changed
                        int nFenceIndex = GetFenceIndex(oldFenceList[i], currentFenceList);
                        Utils.Log("AMTELMDM_DAUtils", "i " + i +" old fence change cur index = " + nFenceIndex);

                        if ( nFenceIndex >= 0 )
                        {
                            UpdateFencesCurrentIn(sCall, "change", context, dc, currentFenceList[nFenceIndex], oldFenceList[i]);
                        }
                    }

                }
            }

            //refresh, as the fence data for restricted packages may have changed
            Refresh_FenceBasedRestrictedPackages(context, dc);


        }
        catch(Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "CheckOldFenceAlerts", e);
        }
    }


    /**
     * Registers a proximity alert for each current fence record with at least four fields, passing
     * the id, latitude, longitude, radius and the whole record. On "pschange", a record that
     * exactly matches an old fence (IsFenceValid ≥ 0) is skipped, because its alert is already
     * there. On every other call, every record gets an alert.
     */
    public static void CreateFenceAlerts(String sCall, Context context, DataContext dc, String oldFences, String fences )
    {

        try
        {

            String[] oldFenceList = oldFences.split(Constants.GeoFencesMainSep);
            String[] fenceList = fences.split(Constants.GeoFencesMainSep);
            Utils.Log("AMTELMDM_DAUtils", "FenceAlerts fences = " + fences);
            Utils.Log("AMTELMDM_DAUtils", "FenceAlerts count = " + fenceList.length);
            for ( int i=0; i<fenceList.length; i++)
            {
                if ( fenceList[i].equals("") )
                    continue;

                String[] locParamas = fenceList[i].split(Constants.GeoFencesPairSep);
                if ( locParamas.length >= 4)
                {

                    // -3 is the "not found" value, so unless the comparison below runs, every
                    // fence counts as new.
                    int nFenceOldValid = -3; //default invalid fence
                    if ( sCall.equalsIgnoreCase("pschange") && !oldFences.equals("")  )
                    {
                        nFenceOldValid = IsFenceValid(fenceList[i], oldFenceList);
                    }
                    Utils.Log("AMTELMDM_DAUtils", "i " + i +" old fence valid index = " + nFenceOldValid + " (from: " + sCall + ") ");

                    // Any negative result, including -1 (same coordinates, new id) and -2 (same
                    // id, new coordinates), registers an alert for this record.
                    if ( nFenceOldValid < 0 )
                    {
                        //add new fence which has coordinates that changed from old fence
                        Utils.AddProximityAlert( context, Utils.cStr(locParamas[3]), Utils.cStr(locParamas[0]), Utils.cStr(locParamas[1]), Utils.cStr(locParamas[2]), fenceList[i]);
                        Utils.Log("AMTELMDM_DAUtils", "i " + i +" add fence id, lat,long,rad = " + locParamas[3] + ",  " + locParamas[0] + "," + locParamas[1] + "," + locParamas[2]);
                    }

                }
            }

        }
        catch(Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "CreateFenceAlerts", e);
        }

    }



    /**
     * Compares one fence record with a list of records. Ids (field 3) match when equal ignoring
     * case or when cInt gives the same number. Coordinates match when fields 0 to 2 are equal as
     * strings or as numbers (double for latitude and longitude, float for radius). The scan stops
     * at the first entry matching either part: it returns that index if both match, -1 if only the
     * coordinates match, and -2 if only the id matches. It returns -3 when nothing matches or on
     * an exception.
     */
    public static int IsFenceValid(String fence, String[] fenceList)
    {
        try
        {
            String[] locParamas = fence.split(Constants.GeoFencesPairSep);
            for ( int i=0; i<fenceList.length; i++)
            {
                if ( fenceList[i].equals("") )
                    continue;

                String[] locParamasOLDPS = fenceList[i].split(Constants.GeoFencesPairSep);
                if ( locParamasOLDPS.length >= 4)
                {

                    boolean bCompareID = false;
                    boolean bCompareLatLongRad = false;

                    if ( Utils.cStr(locParamasOLDPS[3]).equalsIgnoreCase(Utils.cStr(locParamas[3])) || Utils.cInt(locParamasOLDPS[3]) == Utils.cInt(locParamas[3]) )
                    {
                        bCompareID = true;
                    }


                     // The numeric comparison makes differently written numbers match. For
                     // example, latitude "1.50" against "1.5" fails as strings but matches as
                     // doubles, so the same fence with id 8 against id 7 gives -1.
                     if ( ( Utils.cStr(locParamasOLDPS[0]).equalsIgnoreCase(Utils.cStr(locParamas[0])) && Utils.cStr(locParamasOLDPS[1]).equalsIgnoreCase(Utils.cStr(locParamas[1])) &&
                             Utils.cStr(locParamasOLDPS[2]).equalsIgnoreCase(Utils.cStr(locParamas[2])) ) ||
                             ( Utils.cDouble(locParamasOLDPS[0]) == Utils.cDouble(locParamas[0]) && Utils.cDouble(locParamasOLDPS[1]) == Utils.cDouble(locParamas[1]) &&
                                     Utils.cFloat(locParamasOLDPS[2]) == Utils.cFloat(locParamas[2]) ) )
                    {
                        bCompareLatLongRad = true;
                    }


                    // Because the scan returns at the first partial match, an exact match later in
                    // the list is never reached. The order of the list affects the result.
                    if ( bCompareLatLongRad && bCompareID )
                    {

                        return i;
                    }
                    else if ( bCompareLatLongRad && (bCompareID == false) )
                        return -1;
                    else if ( bCompareID && ( bCompareLatLongRad == false ) )
                        return -2;
                }
            }
        }catch(Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "IsFenceValid", e);
        }
        return -3; //fence not present in the list
    }

    /**
     * Returns the index of the first entry whose id or coordinates match the given record, using
     * the same comparisons as IsFenceValid, or -1 when none match or on an exception. Since either
     * part is enough, the entry found may differ from the one IsFenceValid examined.
     */
    public static int GetFenceIndex(String fence, String[] fenceList)
    {
        try
        {
            String[] locParamas = fence.split(Constants.GeoFencesPairSep);
            for ( int i=0; i<fenceList.length; i++)
            {
                if ( fenceList[i].equals("") )
                    continue;

                String[] locParamasOLDPS = fenceList[i].split(Constants.GeoFencesPairSep);
                if ( locParamasOLDPS.length >= 4)
                {

                    boolean bCompareID = false;
                    boolean bCompareLatLongRad = false;

                    if ( Utils.cStr(locParamasOLDPS[3]).equalsIgnoreCase(Utils.cStr(locParamas[3])) || Utils.cInt(locParamasOLDPS[3]) == Utils.cInt(locParamas[3]) )
                    {
                        bCompareID = true;
                    }



                     if ( ( Utils.cStr(locParamasOLDPS[0]).equalsIgnoreCase(Utils.cStr(locParamas[0])) && Utils.cStr(locParamasOLDPS[1]).equalsIgnoreCase(Utils.cStr(locParamas[1])) &&
                             Utils.cStr(locParamasOLDPS[2]).equalsIgnoreCase(Utils.cStr(locParamas[2])) ) ||
                             ( Utils.cDouble(locParamasOLDPS[0]) == Utils.cDouble(locParamas[0]) && Utils.cDouble(locParamasOLDPS[1]) == Utils.cDouble(locParamas[1]) &&
                                     Utils.cFloat(locParamasOLDPS[2]) == Utils.cFloat(locParamas[2]) ) )
                    {
                        bCompareLatLongRad = true;
                    }


                    if ( bCompareLatLongRad || bCompareID )
                        return i;
                }
            }
        }catch(Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "GetFenceIndex", e);
        }

        return -1;
    }

    /**
     * Picks the stored fence-settings list by type: "Rest" for restricted packages and "Wifi" for
     * Wi‑Fi settings, ignoring case. Any other type searches nothing. It returns the first whole
     * record, split by FencePairSep, that has at least four fields and the same latitude,
     * longitude and radius, compared as strings or as numbers. Otherwise it returns an empty
     * string. Callers read the payload from field 3 of the returned record.
     */
    public static String GetGeoByFenceParameters(DataContext dc, String sType, String latitude, String longitude, String radius)
    {

        String fences = "";
        String geoData = "";


        try
        {

            if ( sType.equalsIgnoreCase( "Rest" ) )
                fences = Utils.cStr(dc.getPS(Constants.RestrictedPackageFences));
            else if ( sType.equalsIgnoreCase( "Wifi" ) )
                fences = Utils.cStr(dc.getPS(Constants.WifiSettingFences));
            else
                fences = "";

            if ( !fences.equals("") )
            {
                String[] sAllDataList = fences.split(Constants.FenceMainSep);
                Utils.Log("AMTELMDM_DAUtils", "---> GeoSettings count = " + sAllDataList.length + ", fences = " + fences);
                for ( int i=0; i<sAllDataList.length; i++)
                {

                    if ( sAllDataList[i].equals("") )
                        continue;

                    String[] subList = sAllDataList[i].split(Constants.FencePairSep);
                    if (subList.length >= 4)
                    {
                        // The string test comes first, so identical text matches even when it
                        // cannot be parsed as a number.
                        if (  (  latitude.equalsIgnoreCase(   subList[0] ) && longitude.equalsIgnoreCase(   subList[1] ) && radius.equalsIgnoreCase(  subList[2]  ) ) ||
                                ( Utils.cDouble(latitude) == Utils.cDouble(subList[0]) && Utils.cDouble(longitude) == Utils.cDouble(subList[1]) &&
                                        Utils.cFloat(radius) == Utils.cFloat(subList[2]) ) )
                        {

                            Utils.Log("AMTELMDM_DAUtils", "i " + i +" match lat,long,rad = " + subList[0] + "," + subList[1] + "," +  subList[2]);
                            Utils.Log("AMTELMDM_DAUtils", "i " + i +" match geo data = " + subList[3]);
                            return sAllDataList[i];
                        }
                    }
                }
            }


        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "GetGeoByFenceParameters", e);
        }

        return geoData;
    }


    /**
     * Applies stored Wi‑Fi networks, only when the contract enables Wi‑Fi configuration and the
     * stored settings are not empty. If Wi‑Fi is off, it turns the radio on and passes the work to
     * AppAuth.WifiConfig. Otherwise it applies the settings directly through UpdateWifiSettings.
     */
    public static void UpdateWifiConfig(String sCall, Context context)
    {
        DataContext dc;

        try
        {


            dc = new DataContext();

            Utils.Log("AMTELMDM_DAUtils", "UpdateWifiConfig IsWifiConfigEnabled = " + dc.IsWifiConfigEnabled());

            if ( dc.IsWifiConfigEnabled() )
            {
                //only done if wifi config is enabled in contract

                String sWifiSettings = dc.getPS( Constants.WifiSettings );

                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                if ( !sWifiSettings.equals("") )
                {

                    if ( !wifiManager.isWifiEnabled()  )
                    {

                        Utils.Log("AMTELMDM_DAUtils", "UpdateWifiConfig WifiEnabled = setting it now ");

                        SetWifiOn(context);
                        new AppAuth().WifiConfig(context, dc);

                    }
                    else
                    {
                        Utils.Log("AMTELMDM_DAUtils", "UpdateWifiConfig WifiEnabled = already set");

                        UpdateWifiSettings(context, dc, dc.getPS( Constants.WifiSettings ));
                    }
                }
                else
                {
                    Utils.Log("AMTELMDM_DAUtils", "UpdateWifiConfig wifisettings = empty");
                }
            }

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "UpdateWifiConfig", e);
        }
    }


    /**
     * Adds each network listed in sWifiSettings. Entries are split by WifiListSep and fields by
     * WifiPairSep, and each field is decrypted with GetDecryptedPSValue: type, then SSID, then
     * password. "open" needs two fields, "wep" and "wpa" need three. An entry with too few fields
     * throws inside its own try block, so the remaining entries are still processed. A null dc is
     * replaced with a fresh DataContext.
     */
    public static void UpdateWifiSettings(Context context, DataContext dc, String sWifiSettings)
    {

        try
        {

            if ( dc == null )
                dc = new DataContext();
            if ( !Utils.cStr(sWifiSettings).equals("") )
            {

                String[] sData = Utils.cStr(sWifiSettings).split(Constants.WifiListSep);
                Utils.Log("AMTELMDM_DAUtils", "update wifi settings count = " + sData.length + ". data = " + Utils.cStr(sWifiSettings));
                for ( int i=0; i<sData.length; i++)
                {
                    try{
                        if ( sData[i].equals("") )
                            continue;

                        String[] data1 = sData[i].split(Constants.WifiPairSep);


                        Utils.Log("AMTELMDM_DAUtils", "i " + i + " type,ssid,pwd = " + sData[i]);
                        boolean bSet = true;

                        //open
                        String sType = Utils.GetDecryptedPSValue(data1[0]);
                        // An unrecognised type leaves bSet true, so such an entry is skipped
                        // without a log line.
                        if ( sType.equalsIgnoreCase("open") )
                        {
                            bSet =  AddWifiConfig_Open(context, Utils.GetDecryptedPSValue(data1[1]));
                        }
                        else if ( sType.equalsIgnoreCase("wep") )
                        {
                            bSet =  AddWifiConfig_WEP(context, Utils.GetDecryptedPSValue(data1[1]), Utils.GetDecryptedPSValue(data1[2]));
                        }
                        else if ( sType.equalsIgnoreCase("wpa") )
                        {
                            bSet =  AddWifiConfig_WPA(context, Utils.GetDecryptedPSValue(data1[1]), Utils.GetDecryptedPSValue(data1[2]));

                        }



                        if ( !bSet )
                        {
                            Utils.Log("AMTELMDM_DAUtils", "update wifi settings bSet = false");
                        }
                    }catch (Exception e1)
                    {
                        Utils.LogError("AMTELMDM_DAUtils", "UpdateWifiSettings_loop", e1);
                    }
                }

            }
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "UpdateWifiSettings", e);
        }
    }


    /**
     * Returns the network IDs, comma-joined, of every configured network whose SSID equals the
     * quoted strSSID, ignoring case. When bRemoveOldNetwork is true and nNewNetworkID is not -1,
     * every matching network except nNewNetworkID is removed. Removed IDs are still included in
     * the result. Example: networks 3 and 7 match and the new ID is 7, so 3 is removed and "3,7"
     * is returned. The configuration is saved at the end.
     */
    public static String WifiConfigExists(Context context, String strSSID, boolean bRemoveOldNetwork, int nNewNetworkID)
    {

        String sIDs = "";



        try
        {

            WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if ( wifimanager != null )
            {


                List lstWifiConfigs = wifimanager.getConfiguredNetworks();
                if ( lstWifiConfigs != null )
                {
                    boolean bRemoveSuc = false;   //default false
                    sIDs = "";
                    for ( int i=0; i<lstWifiConfigs.size(); i++)
                    {

                        Utils.Log("AMTELMDM_DAUtils", "wifi config strSSID INN");
                        Utils.Log("AMTELMDM_DAUtils", "wifi config strSSID " + strSSID);
                        // Configured SSIDs hold the name in double quotes, so the plain name is
                        // wrapped in quotes before comparing.
                        if ( ((WifiConfiguration) lstWifiConfigs.get(i)).SSID.equalsIgnoreCase("\"" + strSSID + "\"") )
                        {

                            if ( sIDs.equals("") )
                                sIDs = Utils.cStr(((WifiConfiguration) lstWifiConfigs.get(i)).networkId);
                            else
                                sIDs += "," + Utils.cStr(((WifiConfiguration) lstWifiConfigs.get(i)).networkId);

                            // remove the other networks with the same SSID
                            if ( bRemoveOldNetwork && nNewNetworkID != -1 )
                            {
                                if ( ((WifiConfiguration) lstWifiConfigs.get(i)).networkId != nNewNetworkID )
                                    bRemoveSuc =  wifimanager.removeNetwork(((WifiConfiguration) lstWifiConfigs.get(i)).networkId);

                                Utils.Log("AMTELMDM_DAUtils", "wifi config exists FOUND. nNewNetworkID = " + nNewNetworkID + ", bRemoveSuc = " + bRemoveSuc);
                            }

                        }
                    }

                }

            }

            wifimanager.saveConfiguration();
        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "WifiConfigExists", e);
        }

        return sIDs;
    }


    /**
     * Requests that Wi‑Fi be switched on. Any exception is only logged.
     */
    public static void SetWifiOn(Context context)
    {
        try
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            wifiManager.isWifiEnabled();

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "SetWifiOn", e);
        }
    }


    /**
     * Sets the Wi‑Fi sleep policy to NEVER, so Wi‑Fi stays connected while the screen is off. It
     * writes only when the current value differs. From Android 4.2 (JellyBeanMR1) the setting is
     * read and written in Settings.Global; before that it is in Settings.System. A failure to
     * write is only logged.
     */
    public static void SetWifiSleepPolicy(Context context)
    {

        try
        {
            ContentResolver cr = context.getContentResolver();
            int nPolicyCurrent;

            if ( Utils.IsJellyBeanMR1()  )
            {
                // When no value is stored, the DEFAULT constant is used, which differs from NEVER,
                // so a write follows.
                nPolicyCurrent = Settings.Global.getInt(cr, Settings.Global.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
                if ( nPolicyCurrent != Settings.System.WIFI_SLEEP_POLICY_NEVER ) //if not never allow
                {
                    Settings.Global.putInt(cr, Settings.Global.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
                }
            }
            else //2.2 to pre4.2
            {
                nPolicyCurrent = Settings.System.getInt(cr, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
                if ( nPolicyCurrent != Settings.System.WIFI_SLEEP_POLICY_NEVER ) //if not never allow
                {
                    Settings.System.putInt(cr, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
                }
            }

        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "SetWifiSleepPolicy", e);
        }

    }


    /**
     * Adds an open network (no key management) for strSSID and returns whether enableNetwork
     * succeeded. An empty SSID returns false and changes nothing. The network is saved and enabled
     * with disableOthers false, so other configured networks stay enabled.
     */
    public static boolean AddWifiConfig_Open(Context context, String strSSID)
    {

        boolean bSuc = false;
        try
        {

            //open network start
            if ( !strSSID.equalsIgnoreCase("") )
            {

                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration wc = new WifiConfiguration();

                int nID;

                SetWifiSleepPolicy(context);

                wc.SSID = "\"" + strSSID + "\"";

                // hiddenSSID makes the device probe for this SSID by name, so it can connect even
                // when the network does not broadcast it.
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.DISABLED;
                wc.priority = 40;

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedAuthAlgorithms.clear();
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                nID = wifiManager.addNetwork(wc);


                boolean bRetVal  = wifiManager.saveConfiguration();
                bSuc = wifiManager.enableNetwork(nID, false);

                // WifiConfigExists is called while this log string is built, and that call is what
                // removes older same-SSID networks. Dropping or editing this log line would also
                // drop the pruning.
                Utils.Log("AMTELMDM_DAUtils", "AddWifiConfig_Open - rem,netid,save,enable = " + WifiConfigExists(context, strSSID, true, nID) + ", " + nID + ", " + bRetVal + ", " + bSuc);



            }


        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "AddWifiConfig_Open", e);
        }

        return bSuc;
    }


    /**
     * Adds a WEP network and returns whether enableNetwork succeeded. An empty SSID or password
     * returns false and changes nothing. The key goes into slot 0, which wepTxKeyIndex selects.
     * Older networks with the same SSID are then removed, except the one just added.
     */
    public static boolean AddWifiConfig_WEP(Context context, String strSSID, String strPswd)
    {


        boolean bSuc = false;
        try
        {
            //encryp wep start

            if ( !strSSID.equalsIgnoreCase("") && !strPswd.equalsIgnoreCase("")  )
            {

                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration wc = new WifiConfiguration();

                int nID;

                SetWifiSleepPolicy(context);


                //SSID and key values are enclosed in double quotes
                wc.SSID = "\"" + strSSID + "\"";

                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.DISABLED;
                wc.priority = 40;

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                wc.wepTxKeyIndex = 0;


                // A key of 10, 26 or 58 characters that are all hexadecimal is stored raw as a hex
                // key; for example "0123456789" is stored unquoted. Any other key, such as
                // "abcde", is quoted so that it is read as ASCII text.
                if ( ( strPswd.length() == 10 || strPswd.length() == 26 || strPswd.length() == 58 ) && strPswd.matches( "[0-9A-Fa-f]*" ) )
                {
                    wc.wepKeys[0] = strPswd; //hex keys are not enclosed in quotes
                }
                else
                    wc.wepKeys[0] = "\"" + strPswd + "\"";

                nID = wifiManager.addNetwork(wc);

                boolean bRetVal = wifiManager.saveConfiguration();
                bSuc = wifiManager.enableNetwork(nID, false);

                WifiConfigExists(context, strSSID, true, nID);
                Utils.Log("AMTELMDM_DAUtils", "AddWifiConfig_WEP - rem,netid,save,enable = " + nID + ", " + nID + ", " + bRetVal + ", " + bSuc);



            }


        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "AddWifiConfig_WEP", e);
        }

        return bSuc;
    }

    /**
     * Adds a WPA/WPA2 pre-shared-key network and returns whether enableNetwork succeeded. An empty
     * SSID or password returns false and changes nothing. Both WPA and RSN protocols are allowed,
     * with CCMP and TKIP ciphers. Every password is quoted, so it is always treated as a
     * passphrase, never as a raw hex key. Older networks with the same SSID are pruned afterwards.
     */
    public static boolean AddWifiConfig_WPA(Context context, String strSSID, String strPswd)
    {

        boolean bSuc = false;

        try
        {
            //wpa_wpa2 network start
            if ( !strSSID.equalsIgnoreCase("") && !strPswd.equalsIgnoreCase("")  )
            {

                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration wc = new WifiConfiguration();

                int nID;

                SetWifiSleepPolicy(context);


                // Must be in double quotes to tell system this is an ASCII SSID and passphrase.
                wc.SSID = "\"" + strSSID + "\"";

                wc.hiddenSSID = true;

                wc.status = WifiConfiguration.Status.DISABLED;
                wc.priority = 40;

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);


                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                wc.preSharedKey = "\"" + strPswd + "\"";

                nID = wifiManager.addNetwork(wc);

                boolean bRetVal = wifiManager.saveConfiguration();
                bSuc = wifiManager.enableNetwork(nID, false);

                WifiConfigExists(context, strSSID, true, nID);
                Utils.Log("AMTELMDM_DAUtils", "AddWifiConfig_WPA - rem,netid,save,enable = " + nID + ", " + nID + ", " + bRetVal + ", " + bSuc);

            }


        }
        catch (Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "AddWifiConfig_WPA", e);
        }

        return bSuc;
    }

    /**
     * Tests whether either name appears in a comma-separated package list, ignoring case. The list
     * is lowercased and split into a set. Entries are not trimmed, so "a, b" holds " b" and does
     * not match "b". An empty list, or an exception such as a null name, returns false.
     */
    public static boolean  IsinPackagesCSV(String sPackages, String sNameMarshMaloy, String sNamePackage)
    {
        try
        {
            sPackages = Utils.cStr(sPackages);
            if ( !sPackages.equals("") )
                return FindInHashSetPackages( new HashSet<String>(Arrays.asList(sPackages.toLowerCase(Locale.getDefault()).split(","))), sNameMarshMaloy.toLowerCase(Locale.getDefault()), sNamePackage.toLowerCase(Locale.getDefault()) );
        }
        catch ( Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "IsinPackagesCSV", e);
        }
        return false;

    }




    /**
     * Uses exact set membership, so callers must pass names in the same case as the set entries;
     * IsinPackagesCSV lowercases both sides.
     */
    public static boolean FindInHashSetPackages( HashSet<String> hset, String sNameMarshMaloy, String sNamePackage )
    {

        if ( hset.contains(sNameMarshMaloy) || hset.contains(sNamePackage) )
            return true;
        return false;
    }



    /**
     * Returns the package of the top activity in the first of up to five tasks from
     * getRunningTasks that has a non-empty package name, or an empty string if none does. An error
     * on one task is logged and the next task is tried.
     */
    public static String GetRunningPackageName(Context context)
    {
        String sRet = "";

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(5);
        ActivityManager.RunningTaskInfo ar = null;

        for ( int i=0; i<runningTasks.size(); i++)
        {
            try{
                ar = (ActivityManager.RunningTaskInfo) runningTasks.get(i);

                if ( ar.topActivity != null )
                {
                    if (  !Utils.cStr( ar.topActivity.getPackageName() ).equals("") )
                    {
                        return Utils.cStr( ar.topActivity.getPackageName() );
                    }
                }
            }catch (Exception e)
            {
                Utils.LogError("AMTELMDM_DAUtils", "GetRunningPackageName", e);
            }
        }

        return sRet;
    }


    /**
     * True when any running service belongs to a process whose name equals processName, ignoring
     * case. A null or empty name returns false at once. A null am is replaced by the system
     * ActivityManager. Up to 9999 service entries are requested, so the scan covers practically
     * every running service. Errors are logged and give false.
     */
    private static boolean isRunningService(Context context, ActivityManager am, String processName) {

        List<ActivityManager.RunningServiceInfo> prc =  null;
        try
        {
            if ( processName == null || processName.equals("") )
                return false;

            //if am is null
            if ( am == null )
                am=((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));

            prc = am.getRunningServices(9999);
            for (ActivityManager.RunningServiceInfo prs : prc){
                if(prs.process.equalsIgnoreCase(processName))
                {
                    return true;
                }
            }




        }catch(Exception e)
        {
            Utils.LogError("AMTELMDM_DAUtils", "isRunningService", e);
        }

        return false;
    }



    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void GetBrowserData(Context context)
    {
    }


    /**
     * Always returns an empty string, whatever the context.
     */
    public static String GetBrowserHistoryData(Context context)
    {
        return "";
    }



    /**
     * Returns -1 for every input; neither argument is read.
     */
    public static int IsDAEnabled_Samsung(String sCall, Context context)
    {
        return -1;
    }

}
