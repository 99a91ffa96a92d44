/*
 * Listens for mobile-data state and Wi-Fi state broadcasts, turns each into a state and reason
 * string, and keeps them in persistent settings through DataContext. Each broadcast that carries
 * extras restarts the app's services. Audit entries are written only when the state and reason
 * pair differs from the one stored last time. When Wi-Fi becomes enabled and the current SSID
 * matches a saved configuration that allows key management NONE, a runnable reports the open
 * network to the server 5000 ms later. onReceive stores its context and intent in instance fields,
 * which the runnable and GetWifiState read.
 */
package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.util.List;
import java.util.Locale;

public class ReceiverDataState extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverDataState";
    /**
     * Overwritten on each onReceive; RunnableReceiverData and GetWifiState read these fields
     * rather than their own arguments.
     */
    private Context context;
    private Intent intent;
    private DataContext objDC = null;

    public static volatile String strBatteryTech = "";
    public static volatile String strBatteryVoltage = "";
    public static volatile String strBatteryTemp = "";
    public static volatile String strBatteryStatus = "";
    public static volatile String strBatteryHealth = "";
    public static volatile int nBatteryLevel = -1;

    /**
     * Runs on its own thread after a 5000 ms delay and calls NotifyUnSecureWiFi only when the
     * application is enabled and data service is available.
     */
    private class RunnableReceiverData implements Runnable {
        private Context mContext = null;
        private String mSsid = null;

        public RunnableReceiverData(Context context, String ssid) {
            mContext = context;
            mSsid = ssid;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {

                    Utils.Log(TAG, "RunnableReceiverData action = " + Utils.cStr(intent.getAction()));
                    // Replaces the shared objDC field with a fresh DataContext built from the
                    // outer context field.
                    objDC = new DataContext(context);
                    if (objDC.IsApplicationEnabled()) {
                        if (Utils.IsDataSvcAvailable(mContext)) {
                            // The payload is the SSID behind a ';SSID->' prefix; an SSID of
                            // "Cafe", with quotes as WifiInfo returns it, gives ;SSID->"Cafe".
                            Complex objStrResult = NetworkUtils.NotifyUnSecureWiFi(mContext, ";SSID->" + mSsid);
                            if (objStrResult != null)
                                objStrResult.name.equalsIgnoreCase("success");
                        }
                    }

                } catch (Exception ex) {
                    Utils.LogError(TAG, "RunnableReceiverData", ex);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            this.intent = intent;

            String strAction = null;

            if (intent.getAction() != null) {
                objDC = new DataContext(this.context);
                strAction = this.intent.getAction();

                Utils.Log(TAG, "action = " + strAction);

                String strState = "";
                String strReason = "";
                boolean blnLoggingOn = false;
                boolean blnWifiOn = false;

                // Both actions share the state and reason bookkeeping below; for Wi-Fi broadcasts
                // strReason stays empty.
                if (strAction.equals("android.intent.action.ANY_DATA_STATE")
                        || strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                    if (intent.getExtras() != null) {

                        if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                            // Maps the EXTRA_WIFI_STATE integer to a lowercase word; only
                            // "enabled" leads to the open-network check.
                            strState = Utils.cStr(GetWifiStateFromIntent(this.intent));
                            if (strState.equalsIgnoreCase("enabled")) {
                                try {
                                    if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                                        if (context != null) {

                                            WifiManager objWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                            WifiInfo objWifiInfo = objWifiManager.getConnectionInfo();
                                            String ssid = "";
                                            if (objWifiInfo != null && objWifiInfo.getSSID() != null && !objWifiInfo.getSSID().equals(""))
                                                ssid = objWifiInfo.getSSID();

                                            if (objWifiManager != null && objWifiManager.isWifiEnabled()) {

                                                List<WifiConfiguration> objWifiConfiguration = objWifiManager.getConfiguredNetworks();
                                                if (objWifiConfiguration != null) {
                                                    for (WifiConfiguration _objWifiConfiguration : objWifiConfiguration) {
                                                        // Accepts the raw or the additionally quoted form,
                                                        // case-insensitively: a configuration SSID of "Cafe"
                                                        // matches ssid "Cafe" directly and a bare ssid Cafe
                                                        // through the quoted variant.
                                                        if (_objWifiConfiguration.SSID.equalsIgnoreCase(ssid) || _objWifiConfiguration.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                                                            // Index 0 is KeyMgmt.NONE, i.e. an open network
                                                            if (_objWifiConfiguration.allowedKeyManagement.get(0)) {
                                                                Runnable objRunnableReceiverDate = new RunnableReceiverData(context, ssid);
                                                                // One delayed runnable is scheduled for each
                                                                // matching configuration that allows key management
                                                                // NONE.
                                                                Utils.runOnOwnThread("Thread_RunnableReceiverData", objRunnableReceiverDate, 5000L);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } catch (Exception ex) {
                                    Utils.LogError(TAG, "Unsecure connection chk WIFI", ex);
                                }
                            }
                        }
                        else {
                            // Data-state broadcasts carry their state and reason as the string
                            // extras "state" and "reason".
                            strState = Utils.cStr(intent.getExtras().getString("state"));
                            strReason = Utils.cStr(intent.getExtras().getString("reason"));
                        }

                        Utils.Log(TAG, "strState = " + strState);
                        Utils.Log(TAG, "strReason = " + strReason);

                        // Runs before the duplicate check, so services restart even when the same
                        // state repeats.
                        new AppAuth().RestartAllServices("DataState_Restart", this.context, objDC);

                        // Compared case-insensitively with the previous broadcast's pair; if the
                        // stored pair is disconnected and apnSwitched and the same pair arrives
                        // again, blnLoggingOn stays false and no audit entry is written.
                        if (objDC.getPS(Constants.LastDataStateLog).equalsIgnoreCase(strState) && objDC.getPS(Constants.LastDataReasonLog).equalsIgnoreCase(strReason))
                            blnLoggingOn = false;
                        else
                            blnLoggingOn = true;

                        // Stored after the comparison, so the next broadcast is compared with this
                        // one.
                        objDC.setPS(Constants.LastDataStateLog, strState);
                        objDC.setPS(Constants.LastDataReasonLog, strReason);

                        // LastDataState and LastDataReason keep the latest pair whose state is not
                        // connected, so on a reconnect the reason for the earlier drop is still
                        // there for the check below.
                        if (!strState.equalsIgnoreCase("connected")) {

                            objDC.setPS(Constants.LastDataState, strState);
                            objDC.setPS(Constants.LastDataReason, strReason);
                        }

                        // On a data disconnect, an enabled Wi-Fi radio is logged as a Wi-Fi On
                        // entry instead of a data Off entry.
                        if (strState.equalsIgnoreCase("disconnected")) {

                            try {

                                if (context != null) {
                                    WifiManager objWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                    if (objWifiManager != null && objWifiManager.isWifiEnabled()) {
                                        blnWifiOn = true;
                                        if (blnLoggingOn)
                                            Utils.AuditLog(objDC, "ReceiverDataState", "onReceive", Constants.AuditLogType_Wifi, "On", Utils.GetDeviceTime(), strReason, "Wifi On");
                                    }
                                }
                            } catch (Exception ex) {

                                Utils.LogError(TAG, "ReceiverDataState chk WIFI", ex);
                            }

                            if (!blnWifiOn) {
                                if (blnLoggingOn)
                                    Utils.AuditLog(objDC, "ReceiverDataState", "onReceive", Constants.AuditLogType_Data, "Off", Utils.GetDeviceTime(), strReason, GetWifiState());
                            }
                        }
                    }

                    // A connect whose stored drop reason contains "apnswitched" logs data On with
                    // that stored reason and calls DataStateChanged, but only when data service is
                    // available; Wi-Fi broadcasts never reach this branch because their state is
                    // never "connected".
                    if (Utils.cStr(objDC.getPS(Constants.LastDataReason)).toLowerCase(Locale.getDefault()).contains("apnswitched")
                            && strState.equalsIgnoreCase("connected")) {

                        if (Utils.IsDataSvcAvailable(this.context)) {
                            if (blnLoggingOn)
                                Utils.AuditLog(objDC, "ReceiverDataState", "onReceive", Constants.AuditLogType_Data, "On", Utils.GetDeviceTime(), Utils.cStr(objDC.getPS(Constants.LastDataReason)), GetWifiState());
                            new AppAuth().DataStateChanged(context, objDC);
                        }
                    } else {

                        // Otherwise a connect, or a disconnect while Wi-Fi is on, logs data On
                        // when the application is enabled; blnWifiOn can only be set in the
                        // disconnected branch above.
                        if (blnWifiOn || strState.equalsIgnoreCase("connected")) {
                            if (objDC.IsApplicationEnabled()) {
                                if (blnLoggingOn)
                                    Utils.AuditLog(objDC, "ReceiverDataState", "onReceive", Constants.AuditLogType_Data, "On", Utils.GetDeviceTime(), Utils.cStr(objDC.getPS(Constants.LastDataReason)), GetWifiState());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "onReceive", ex);
        }
    }

    /**
     * Returns the lowercase name of EXTRA_WIFI_STATE, which falls back to "unknown" when the extra
     * is absent; a value outside the five cases returns the empty string.
     */
    private String GetWifiStateFromIntent(Intent intent) {
        String strState = "";
        try {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            switch (state) {
                case WifiManager.WIFI_STATE_DISABLING:
                    strState = "disabling";
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    strState = "disabled";
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    strState = "enabling";
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    strState = "enabled";
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    strState = "unknown";
                    break;
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "GetWifiState", ex);
        }
        return strState;
    }

    /**
     * Returns "Wifi On" only when the stored context yields a WifiManager that reports Wi-Fi
     * enabled; a null context, a null manager or an exception leaves "Wifi Off".
     */
    private String GetWifiState() {

        String strWifiState = "Wifi Off";

        try {

            if (context != null) {
                WifiManager objWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (objWifiManager != null && objWifiManager.isWifiEnabled()) {
                    strWifiState = "Wifi On";
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "GetWifiState chk WIFI", ex);
        }

        return strWifiState;
    }
}
