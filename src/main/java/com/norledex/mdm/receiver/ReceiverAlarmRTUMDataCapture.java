package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.util.RTUMUtils;
import com.norledex.mdm.util.Utils;

/**
 * RTUM data capture alarm (request code 5, AlarmUtils.StartAlarmService_RTUMDataCapture). While
 * data logs are on, RTUMUtils adds the bytes moved since the last capture to the data counters.
 */
public class ReceiverAlarmRTUMDataCapture extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverAlarmRTUMDataCapture";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utils.Log(TAG, "alarm from " + Utils.GetIntentExtra("alarmstartfrom", intent));
            RTUMUtils.CaptureDataUsage("ReceiverAlarmRTUMDataCapture", context, null);
        } catch (Exception e) {
            Utils.LogError(TAG, "onReceive", e);
        }
    }
}
