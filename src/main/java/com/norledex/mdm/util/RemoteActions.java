package com.norledex.mdm.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;

public class RemoteActions {
	public static final String TAG = "AMTELMDM_RemoteActions";

	public RemoteActions() {
	}

	/**
	 * Wipes the device through the device admin. Returns "success", or what kept it from wiping.
	 * The request flag is cleared first, so a failed wipe is not tried again and again.
	 */
	public String FactoryReset(Context context, DataContext dc) {
		try {
			context = Utils.GetContext(context);
			if (dc == null)
				dc = new DataContext(context);
			dc.setPS(Constants.IsFactoryReset, "false");

			if (!DAUtils.IsDAEnabled(context))
				return "device admin not active";
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

			Utils.Log(TAG, "FactoryReset wiping device");
			dpm.wipeData(0);
			return "success";
		} catch (Exception e) {
			Utils.LogError(TAG, "FactoryReset", e);
			return "error " + Utils.cStr(e.getMessage());
		}
	}
}
