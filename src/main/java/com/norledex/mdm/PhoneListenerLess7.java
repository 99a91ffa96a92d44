/*
 * A telephony listener like PhoneListener that publishes the latest signal-strength text, cell
 * location, service state and roaming flag in public static volatile fields, and logs more of each
 * event. On each cell-location change, the listener also reads all visible cell info from the
 * TelephonyManager and logs the dBm of every GSM cell. Data-connection, data-activity and
 * service-state codes are translated into readable labels for the log. SetTelephonyManager must be
 * called before cell-location or service-state events arrive, because both handlers use mTelMgr.
 * Here the signal strength is stored as a bare number without a unit.
 */
package com.norledex.mdm;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.norledex.mdm.util.Utils;

import java.util.List;

public class PhoneListenerLess7 extends PhoneStateListener {

    /**
     * Static, so constructing another listener replaces the DataContext seen by all instances.
     */
    private static DataContext objDC;
    private TelephonyManager mTelMgr;
    private String TAG = "AMTELMDM_PhoneListenerLess7";

    public PhoneListenerLess7() {
        objDC = new DataContext();
    }

    public void SetTelephonyManager(TelephonyManager objTelMgr) {
        mTelMgr = objTelMgr;
    }

    static private final int RADIO_TYPE_UNKNOWN = 0;
    static private final int RADIO_TYPE_GSM = 1;
    static private final int RADIO_TYPE_WCDMA = 2;
    /**
     * Volatile so values written on the callback thread are visible to other threads. They keep
     * their defaults until the matching callback first fires.
     */
    public static volatile String strSignalStrength = "";

    public static volatile android.telephony.CellLocation cellLocation;
    public static volatile ServiceState serviceState;
    public static volatile boolean IsRoamingTelephony;


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            // Exceptions raised while logging are swallowed, so call-state logging cannot disturb
            // the listener.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Utils.Log("ReceiverMain", "onCallStateChanged = IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Utils.Log("ReceiverMain", "onCallStateChanged = OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Utils.Log("ReceiverMain", "onCallStateChanged = RINGING");
                    break;
                default:
                    Utils.Log("ReceiverMain", "Unknown phone state = " + state);
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
        Utils.Log("ReceiverMain", "onCallForwardingIndicatorChanged " + cfi);
        super.onCallForwardingIndicatorChanged(cfi);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {

        super.onCellLocationChanged(location);
        // The location is stored before the cell scan, so a failure in the scan does not prevent
        // publishing it.
        cellLocation = location;
        try {
            // getAllCellInfo needs API 17 (JELLY_BEAN_MR1). Older releases only log that the scan
            // is unsupported.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<CellInfo> cellinfos = mTelMgr.getAllCellInfo();
                Utils.Log(TAG, "Neighboring CellInfo size = " + cellinfos.size());
                for (CellInfo subCellInfo : cellinfos) {
                    // Only CellInfoGsm entries are read; entries of other radio types are skipped.
                    if (!(subCellInfo instanceof CellInfoGsm)) {
                        continue;
                    }
                    CellSignalStrengthGsm objCellStrength =  ((CellInfoGsm)subCellInfo).getCellSignalStrength();
                    // Each GSM cell's dBm is only logged, not stored in any field.
                    int  rss = objCellStrength.getDbm();
                    Utils.Log(TAG , "Radio Signal strength rss = "+  Integer.toString(rss));
                }
            }
            else {
                Utils.Log(TAG, "getCellSignalStrength is not supported in Android " + android.os.Build.VERSION.SDK_INT);
            }

        } catch (SecurityException se) {
            // getAllCellInfo requires a location permission, and a SecurityException is logged
            // apart from other failures. In both cases the method continues to the final log line.
            Utils.LogError("ReceiverMain", "onCellLocationChanged  error in TelephonyManager.getNeighboringCellInfo()",
                    se);
        } catch (Exception ex) {
            Utils.LogError("ReceiverMain", "onCellLocationChanged  unknown error in TelephonyManager.getNeighboringCellInfo()",
                    ex);
        }
        // Runs after the try block whether or not the cell scan succeeded.
        Utils.Log("ReceiverMain", "onCellLocationChanged " + location.toString());

    }

    @Override
    public void onDataActivity(int direction) {
        String strState;
        // DATA_ACTIVITY_DORMANT has no case here, so it falls to the default label with its
        // numeric code.
        switch (direction) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                strState = "NONE";
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                strState = "IN";
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                strState = "OUT";
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                strState = "INOUT";
                break;
            default:
                strState = "UNKNOWN: " + direction;
        }
        Utils.Log("ReceiverMain", "onDataActivity " + strState);
        Utils.Log("ReceiverMain", "onDataActivity " + strState);
        super.onDataActivity(direction);
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        String strState;
        // Maps the data-connection code to a label; any other code is logged with its number, for
        // example "Unknown: 7".
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                strState = "Connected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                strState = "Connecting";
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                strState = "Disconnected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                strState = "Suspended";
                break;
            default:
                strState = "Unknown: " + state;
        }

        Utils.Log(TAG, "onDataConnectionStateChanged " + strState);

        super.onDataConnectionStateChanged(state);
    }

    @Override
    public void onMessageWaitingIndicatorChanged(boolean mwi) {
        Utils.Log(TAG, "onMessageWaitingIndicatorChanged " + mwi);
        super.onMessageWaitingIndicatorChanged(mwi);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceStateObj) {
        // The superclass is notified before the state is published and roaming is recomputed.
        super.onServiceStateChanged(serviceStateObj);

        serviceState = serviceStateObj;
        // Both roaming sources are logged before they are combined, which shows when they
        // disagree.
        Utils.Log(TAG, "onServiceStateChanged TM ROAM " + mTelMgr.isNetworkRoaming());
        Utils.Log(TAG, "onServiceStateChanged SS ROAM " + serviceState.getRoaming());
        // Roaming is true if either ServiceState or, on GSM phones, the TelephonyManager reports
        // it. For example, false from ServiceState plus true from isNetworkRoaming on GSM gives
        // true.
        IsRoamingTelephony = serviceState.getRoaming();

        // GSM phones are also treated as roaming when the telephony manager reports it
        if ((mTelMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) && mTelMgr.isNetworkRoaming()) {
            IsRoamingTelephony = true;
        }

        // The state code only selects a log label. Unknown codes get "UNKNOWN" without their
        // number.
        int state = serviceState.getState();

        String strState;
        switch (state) {
            case ServiceState.STATE_IN_SERVICE:
                strState = "IN SERVICE";
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                strState = "OUT OF SERVICE";
                break;
            case ServiceState.STATE_EMERGENCY_ONLY:
                strState = "EMERGENCY ONLY";
                break;
            case ServiceState.STATE_POWER_OFF:
                strState = "POWER OFF";
                break;
            default:
                strState = "UNKNOWN";
        }

        Utils.Log(TAG, "onServiceStateChanged " + strState);
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        super.onSignalStrengthChanged(asu);
        // The raw ASU is logged before conversion, so the log shows the input for each stored
        // value.
        Utils.Log(TAG, "onSignalStrengthChanged ASU = " + asu);

        // Example: asu 31 gives "-51" and asu 0 gives "-113"; asu 99 (unknown) gives "".
        strSignalStrength = (asu == 99) ? "" : Utils.cStr((asu * 2) - 113);

    }

}
