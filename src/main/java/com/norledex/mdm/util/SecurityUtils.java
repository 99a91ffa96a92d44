package com.norledex.mdm.util;

import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.presentation.ActivityMsgDevicePassword;

public class SecurityUtils {
	public static final String TAG = "AMTELMDM_SecurityUtils";

	/**
	 * Shows the device password message when the device admin is active and the device password
	 * does not meet the policy.
	 */
	public static void showDevicePwdMessageActivity(Context context) {
		try {
			context = Utils.GetContext(context);
			if (!DAUtils.isDevicePasswordCompliant(context)) {
				Intent intent = new Intent(context, ActivityMsgDevicePassword.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "showDevicePwdMessageActivity", e);
		}
	}
}
