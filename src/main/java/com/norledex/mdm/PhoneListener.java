/*
 * Listens for telephony events and publishes the latest signal-strength text, cell location,
 * service state and roaming flag in public static volatile fields, so other code can read current
 * values without a reference to the listener. Call-state, call-forwarding, cell-location and
 * data-activity events are logged, and several callbacks also pass the event to the superclass.
 * Roaming combines ServiceState.getRoaming with the TelephonyManager's own GSM roaming check.
 * SetTelephonyManager must therefore be called before service-state events arrive. Signal strength
 * becomes a "<n> dBm" string taken from whichever radio type reports a usable value.
 */
package com.norledex.mdm;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.norledex.mdm.util.Utils;

public class PhoneListener extends PhoneStateListener{

    /**
     * Static, so each new PhoneListener replaces the DataContext held for all instances.
     */
    private static DataContext objDC;
    private TelephonyManager mTelMgr;
    private String TAG = "AMTELMDM_PhoneListener";

    public PhoneListener() {
        objDC = new DataContext();
    }

    public void SetTelephonyManager(TelephonyManager objTelMgr) {
        // Required before onServiceStateChanged runs, which dereferences mTelMgr for the phone
        // type and network-roaming checks.
        mTelMgr = objTelMgr;
    }
    static private final int RADIO_TYPE_UNKNOWN = 0;
    static private final int RADIO_TYPE_GSM = 1;
    static private final int RADIO_TYPE_WCDMA = 2;
    /**
     * Volatile so values written on the callback thread are visible to readers on other threads.
     * They hold their defaults (empty string, null, false) until the first matching callback.
     */
    public static volatile String  strSignalStrength = "";
    public static volatile android.telephony.CellLocation cellLocation;
    public static volatile ServiceState serviceState;
    public static volatile boolean IsRoamingTelephony;


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            // Exceptions thrown while logging are caught and dropped, so this callback does not
            // propagate them.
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
        // The location is published before it is logged, so readers see it even if logging fails.
        cellLocation = location;

        Utils.Log("ReceiverMain", "onCellLocationChanged " + location.toString());

    }

    @Override
    public void onDataActivity(int direction) {
        String strState;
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
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                strState = "DORMANT";
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                strState = "INOUT";
                break;
            default:
                // Unrecognized codes keep their number in the log text, for example direction 9
                // gives "UNKNOWN: 9".
                strState = "UNKNOWN: " + direction;
        }
        Utils.Log(TAG, "onDataActivity " + strState);
        super.onDataActivity(direction);
    }

    @Override
    public void onDataConnectionStateChanged(int state) {

        super.onDataConnectionStateChanged(state);
    }

    @Override
    public void onMessageWaitingIndicatorChanged(boolean mwi) {

        super.onMessageWaitingIndicatorChanged(mwi);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceStateObj) {
        serviceState = serviceStateObj;

        // Roaming is true when either source says so. For example, ServiceState reports not
        // roaming, but on a GSM phone isNetworkRoaming returns true, so the flag ends up true.
        IsRoamingTelephony = serviceState.getRoaming();

        // GSM phones are also treated as roaming when the telephony manager reports it
        if ((mTelMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) && mTelMgr.isNetworkRoaming())
        {
            IsRoamingTelephony = true;
        }

        serviceState.getState();
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        // Worked example: asu 31 gives 62 - 113 = -51, so the text is "-51 dBm"; asu 0 gives "-113
        // dBm".
        super.onSignalStrengthChanged(asu);

        // ASU to dBm; asu 99 (unknown) gives ""
        strSignalStrength = (asu == 99) ? "" : Utils.cStr((asu * 2) - 113) + " dBm";

    }


    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        // dbm only feeds the text. When no branch applies, strSignalStrength keeps its previous
        // value.
        int dbm = 0;
        if(signalStrength.isGsm()){
            // GSM reports ASU (99 means unknown); convert to dBm
            int gsmAsu = signalStrength.getGsmSignalStrength();
            // 99 is the GSM "unknown" code and clears the text instead of producing a bogus -85
            // dBm.
            if (gsmAsu == 99) {
                strSignalStrength = "";
            } else {
                // Example: asu 20 gives 40 - 113 = -73, so the text is "-73 dBm".
                dbm = (gsmAsu * 2) - 113 ;
                strSignalStrength = Utils.cStr(dbm) + " dBm";
            }
        } else if (signalStrength.getEvdoDbm() < 0) {
            // EVDO is checked before CDMA, so when both report negative dBm the EVDO value wins.
            // Zero or positive readings from both leave the text unchanged.
            dbm =  signalStrength.getEvdoDbm();
            strSignalStrength = Utils.cStr(dbm) + " dBm";
        }else if (signalStrength.getCdmaDbm() < 0){
            dbm = signalStrength.getCdmaDbm();
            strSignalStrength = Utils.cStr(dbm) + " dBm";
        } 

    }

}
