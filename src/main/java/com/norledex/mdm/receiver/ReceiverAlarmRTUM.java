package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.util.RTUMUtils;
import com.norledex.mdm.util.Utils;

/**
 * RTUM sync alarm (request code 4, AlarmUtils.StartAlarmService_RTUM). While usage monitoring is
 * on it sends the usage counters and logs on a worker thread (kept pending with no data service)
 * and moves ScheduledRTUMTimeInMilliSec to the next run.
 */
public class ReceiverAlarmRTUM extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverAlarmRTUM";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Utils.Log(TAG, "alarm from " + Utils.GetIntentExtra("alarmstartfrom", intent));
            final DataContext dc = new DataContext(context);
            if (!dc.IsRTUMEnabled())
                return;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    RTUMUtils.sendRTUMLogsToServer("ReceiverAlarmRTUM", context, dc, "");
                    RTUMUtils.GetScheduledRTUMTime(false);
                }
            }, "Thread_ReceiverAlarmRTUM").start();
        } catch (Exception e) {
            Utils.LogError(TAG, "onReceive", e);
        }
    }
}
