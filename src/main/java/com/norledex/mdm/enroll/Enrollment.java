/*
 * Sets up the device after enrollment. It first writes the enabled, running and device-admin flags
 * through objDC.setPS, then runs a fixed sequence of steps: Samsung settings, SIM details,
 * password policy, Wi-Fi, fence alerts, encryption status, services, shortcut, stats
 * acknowledgement, SMS log start time, Wi-Fi sleep policy and file-list sync. Most steps sit in
 * their own try/catch, so one failure is logged and the rest still run. The encryption update,
 * service start and stats acknowledgement are not wrapped, so an exception there propagates and
 * skips every later step.
 */
package com.norledex.mdm.enroll;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.BrowserUtils;
import com.norledex.mdm.util.EncryptionUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.DeviceFiles;

public class Enrollment {
    public static final String TAG = "AMTELMDM_Enrollment";

    public static void MDM_InitializeApps(DataContext objDC, Context mContext, String mobile) {

        // Logs the enabled state read before the flag below is forced to true.
        Utils.Log(TAG, "InitializeApps: bAppEnabled() = " + objDC.IsApplicationEnabled());

        objDC.setPS(Constants.IsApplicationEnabled, "true");
        objDC.setPS(Constants.AppStatus, Constants.AppStatus_Running);
        objDC.setPS(Constants.DA_Status, "true");   //deviceadmin status set to true

        try {
            if (SamsungUtils.isSamsungDevice()) {
                // Only below API level 14 is DA_StatusSamsung set; the settings intent is sent to
                // Samsung devices at any level.
                if (Utils.SDK_APILevel() < 14) {
                    objDC.setPS(Constants.DA_StatusSamsung, "true");
                }
                SamsungUtils.SendIntent_Samsung(mContext, objDC, "settings", mobile, "", "", "1");
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps  DA_StatusSamsung", ex);
        }
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
            // SIM serial and carrier are stored only for GSM phones; on other phone types the
            // stored values are left unchanged.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                objDC.setPS(Constants.SIMID, Utils.cStr(telephonyManager.getSimSerialNumber()));
                objDC.setPS(Constants.SIMCarrier, Utils.cStr(telephonyManager.getNetworkOperatorName()));
            }
        } catch (SecurityException ex) {
            Utils.LogError(TAG, "MDM_InitializeApps SecurityException, Error reading SIMID, SIMCarrier", ex);
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps Unknown Error reading SIMID, SIMCarrier", ex);
        }
        try {
            DAUtils.UpdatePasswordPolicy(mContext);
            SamsungUtils.SendIntent_Samsung_PS(mContext, objDC, "policy");
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps UpdatePasswordPolicy", ex);
        }

        try {
            DAUtils.UpdateWifiConfig("initializeapps", mContext);
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps UpdateWifiConfig", ex);
        }

        try {
            DAUtils.UpdateFenceAlerts("initializeapps", mContext);
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps UpdateFenceAlerts", ex);
        }

        EncryptionUtils.UpdateStorageEncryptionStatus(mContext, false);

        new AppAuth().CallStartAllServices("init", mContext, objDC);

        try {
            BrowserUtils.createShortcut(mContext, "favs");
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps CreateShortCuts", ex);
        }

        new AppAuth().AckWithStats(mContext, objDC);

        /* Storing current time, from where SMS Logging will start */
        try {
            // The start time is written only while empty, so running initialization again keeps
            // the original point from which SMS logging starts; the value is the current epoch
            // time in milliseconds.
            if(Utils.cStr(objDC.getPS(RTUMSPConstants.RTUMSMSSentLastLogTime)).equals(""))
                objDC.setPS(RTUMSPConstants.RTUMSMSSentLastLogTime, Utils.cStr(System.currentTimeMillis()));
        } catch (Exception e) {
            Utils.LogError(TAG, "MDM_InitializeApps set RTUMSMSSentLastLogTime", e);
        }

        try {
            DAUtils.SetWifiSleepPolicy(mContext);
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps SetWifiSleepPolicy", ex);
        }

        /* To store device files list */
        try {
            // Resets the pending flag and clears the last sync time before the sync check runs.
            objDC.setPS(DeviceFiles.isFilesListSyncPending, "false");
            objDC.setPS(DeviceFiles.lastFilesListSyncTimeInMilliSec, "");
            (new AppAuth()).checkDeviceFilesListSync(mContext);
        } catch (Exception ex) {
            Utils.LogError(TAG, "MDM_InitializeApps RunnableAck_CallFileInfoPing", ex);
        }
    }
}
