package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.Utils;

/**
 * GPS send alarm (request code 3, AlarmUtils.StartAlarmService_GPSSend). While GPS tracking is on
 * it sends the stored fixes on a worker thread; with no data service they stay pending
 * (IsGPSSendPending) for the next send or ping.
 */
public class ReceiverAlarmGPSSend extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverAlarmGPSSend";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Utils.Log(TAG, "alarm from " + Utils.GetIntentExtra("alarmstartfrom", intent));
            final DataContext dc = new DataContext(context);
            if (!dc.IsGPSEnabled())
                return;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationUtils.sendGPSLogsToServer("ReceiverAlarmGPSSend", context, dc);
                }
            }, "Thread_ReceiverAlarmGPSSend").start();
        } catch (Exception e) {
            Utils.LogError(TAG, "onReceive", e);
        }
    }
}
