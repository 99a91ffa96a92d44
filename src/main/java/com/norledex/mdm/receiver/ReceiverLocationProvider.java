/*
 * On a location-providers change, while the application is enabled, schedules RunnableLocation on
 * its own thread with no delay. When data service is available, the runnable reads the enabled
 * providers and writes an audit entry for each broadcast. It sends 'LocSvcsEnabled->value' to the
 * server only when that value differs case-insensitively from the stored one, and it stores the
 * new value before sending.
 */
package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

public class ReceiverLocationProvider extends BroadcastReceiver {

    public static final String TAG = "ReceiverLocationProvider";

    private DataContext objDC = null;

    private class RunnableLocation implements Runnable {

        private Context mContext = null;
        private DataContext mObjDC = null;

        /**
         * Receives the DataContext that onReceive built, so both work on the same instance.
         */
        public RunnableLocation(Context context, DataContext objDCArg) {
            mContext = context;
            mObjDC = objDCArg;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {

                    if (Utils.IsDataSvcAvailable(mContext)) {

                        String strLocSvcsEnabled = DeviceStats.getLocationProvidersEnabled(mContext);
                        Utils.Log(TAG, "LocSvcsEnabled = " + strLocSvcsEnabled);

                        Utils.AuditLog(mObjDC, "Location Services", "Location Services", Constants.AuditLogType_Loc, "", Utils.GetDeviceTime(), "Location Services: " + strLocSvcsEnabled, "");

                        // Compared with the stored value so that repeated broadcasts reporting the
                        // same providers send a single update.
                        if (!Utils.cStr(mObjDC.getPS(LocationSPConstants.LocSvcsEnabled)).equalsIgnoreCase(strLocSvcsEnabled)) {
                            mObjDC.setPS(LocationSPConstants.LocSvcsEnabled, strLocSvcsEnabled);
                            NetworkUtils.UpdateDeviceSettings(mContext, "LocSvcsEnabled->" + strLocSvcsEnabled);
                        } else {
                            Utils.Log(TAG, "No Changes in location settings. ");
                        }
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "RunnableLocation", ex);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction() != null) {

                Utils.Log(TAG, "action = " + Utils.cStr(intent.getAction()));

                objDC = new DataContext(context);

                if (objDC != null && objDC.IsApplicationEnabled()) {

                    if (Utils.cStr(intent.getAction()).equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                        Runnable objRunnableLocation = new RunnableLocation(context, objDC);
                        Utils.runOnOwnThread("Thread_RunnableLocation", objRunnableLocation, 0L);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "onReceive", ex);
        }
    }
}
