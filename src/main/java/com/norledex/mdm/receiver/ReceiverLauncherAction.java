/*
 * Logs the extras of a received broadcast: a "response" extra is logged as it is; otherwise an
 * "isalpauthenticated" extra equal to "!@success" logs that ALP is the default launcher. Any other
 * extras are ignored.
 */
package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norledex.mdm.util.Utils;

public class ReceiverLauncherAction extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle strBundle = intent.getExtras();
		if (strBundle.containsKey("response")) {
			Utils.Log("ReceiverLauncherAction", strBundle.getString("response"));
		} else if (strBundle.containsKey("isalpauthenticated")
				&& strBundle.getString("isalpauthenticated").equals("!@success")) {
			Utils.Log("ReceiverLauncherAction", "ALP is set as default launcher for always..");
		}
	}

}
