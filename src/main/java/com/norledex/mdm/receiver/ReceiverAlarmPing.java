package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.PingUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.PingTask;

/**
 * The repeating ping alarm (request code 1, set by AlarmUtils.startPingAlarm). While the app is
 * enabled each firing checks in with the server through PingTask, on PingTask's own thread.
 */
public class ReceiverAlarmPing extends BroadcastReceiver {

	public static final String TAG = "AMTELMDM_ReceiverAlarmPing";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String strStartFrom = Utils.GetIntentExtra("alarmstartfrom", intent);
			Utils.Log(TAG, "onReceive alarmstartfrom = " + strStartFrom);

			DataContext objDC = new DataContext(context);
			if (objDC.IsApplicationEnabled()) {
				// Pending until a later check (PingTask.checkAndPing) clears it, so a ping that
				// finds no data or no server is made again when the data comes back.
				objDC.setPS(Constants.IsPingPending, "true");
				// the alarm fires again one interval from now
				PingUtils.CalculatePingInterval(true, true);
				new PingTask().Ping(true, "ReceiverAlarmPing->" + strStartFrom);
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "onReceive", ex);
		}
	}
}
