package com.norledex.mdm.presentation.dialog.password;

import android.app.Activity;
import android.os.AsyncTask;

import com.norledex.mdm.R;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

/**
 * AsyncTask asking the server to reset the app password. The server later pushes the reset
 * order; here the user is only told whether the request went through.
 */
public class PwdResetAsyncTask extends AsyncTask<String, Void, Complex> {

	private static final String TAG = "PwdResetAsyncTask";
	private final Activity activity;
	private boolean bDataSvc = false;

	public PwdResetAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Complex doInBackground(String... params) {
		try {
			bDataSvc = Utils.IsDataSvcAvailable(activity);
			if (bDataSvc)
				return NetworkUtils.RequestAppPasswordReset(activity);
		} catch (Exception e) {
			Utils.LogError(TAG, "doInBackground", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Complex result) {
		try {
			if (!bDataSvc)
				MsgHelper.showDataNotAvailableAlert(activity);
			else if (result != null && result.name.equalsIgnoreCase("success"))
				MsgHelper.showCustomErrorAlert(activity, activity.getString(R.string.pwdreset_requestsent));
			else
				MsgHelper.showCustomErrorAlert(activity, activity.getString(R.string.pwdreset_requestfailed));
		} catch (Exception e) {
			Utils.LogError(TAG, "onPostExecute", e);
		}
	}
}
