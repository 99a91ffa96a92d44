package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.util.AppSettings;
import com.norledex.mdm.util.Utils;

/**
 * This app was replaced by a new version: on its own thread, the enrolled app gets the new version's
 * settings from the server and restarts its services (AppSettings.getNewSettingsOnMDMAppUpdate).
 */
public class ReceiverAppReplaced extends BroadcastReceiver {

	public static final String TAG = "AMTELMDM_ReceiverAppReplaced";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final DataContext objDC = new DataContext(context);
		Utils.Log(TAG, "onReceive IsApplicationEnabled = " + objDC.IsApplicationEnabled());
		if (objDC.IsApplicationEnabled()) {
			new Thread(new Runnable() {
				public void run() {
					AppSettings.getNewSettingsOnMDMAppUpdate(objDC, context);
				}
			}, "Thread_AppReplaced").start();
		}
	}
}
