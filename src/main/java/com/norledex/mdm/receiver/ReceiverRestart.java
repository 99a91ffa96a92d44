package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.util.AppSettings;
import com.norledex.mdm.util.Utils;

/**
 * The device restarted, or this app was replaced by a new version. After a reboot the enrolled app
 * sets its geofence alerts again (no fence entered yet) and restarts its services and alarms; a new
 * version gets its settings from the server and restarts them (AppSettings, on its own thread).
 */
public class ReceiverRestart extends BroadcastReceiver {

	public static final String TAG = "AMTELMDM_ReceiverRestart";

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			final DataContext objDC = new DataContext(context);
			Utils.Log(TAG, "onReceive " + intent.getAction() + " IsApplicationEnabled = " + objDC.IsApplicationEnabled());
			if (!objDC.IsApplicationEnabled())
				return;
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				DAUtils.UpdateFenceAlerts("reboot", context);
				new AppAuth().RestartAllServices("Boot", context, objDC);
			} else {
				new Thread(new Runnable() {
					public void run() {
						AppSettings.getNewSettingsOnMDMAppUpdate(objDC, context);
					}
				}, "Thread_AppReplaced").start();
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "onReceive", e);
		}
	}
}
