package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

/**
 * Battery low (registered at run time by NorledexBGService). While the app is enabled the battery
 * details are stored under Constants.BatteryInfo, audit-logged and sent to the server by
 * Utils.HandleBatteryChanges on a background thread; the ping retries them while they are pending.
 */
public class ReceiverBattery extends BroadcastReceiver {

	public static final String TAG = "AMTELMDM_ReceiverBattery";

	public ReceiverBattery() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Utils.Log(TAG, "onReceive action = " + Utils.cStr(intent.getAction()));
			final Context ctx = Utils.GetContext(context);
			final DataContext objDC = new DataContext(ctx);
			if (!objDC.IsApplicationEnabled())
				return;

			String strBatteryInfo = DeviceStats.getBatteryInfo(ctx);
			objDC.setPS(Constants.BatteryInfo, ";BatteryEvent->Low" + strBatteryInfo);
			Utils.AuditLog(objDC, "ReceiverBattery", "onReceive", Constants.AuditLogType_Battery, "Low",
					Utils.GetDeviceTime(), Utils.cStr(ReceiverDataState.nBatteryLevel), "");

			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.HandleBatteryChanges("ReceiverBattery", ctx, objDC);
				}
			}, "Thread_ReceiverBattery").start();
		} catch (Exception ex) {
			Utils.LogError(TAG, "onReceive", ex);
		}
	}
}
