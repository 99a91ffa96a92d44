/*
 * Prompts the user to update one of three targets, chosen by the "from" extra: the Samsung plugin,
 * the launcher ("alp") or this app. IsMsgVersionsVisible is stored as "true" while the prompt is
 * up and reset to "false" by FinishActivity, which onStop also calls. Accepting runs UpdateNow,
 * which checks permissions and starts the matching download. onActivityResult handles the launcher
 * and Samsung follow-up request codes.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LauncherSPConstants;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.MDMAppDownloaderAsyncTask;
import com.norledex.mdm.worker.SamsungPluginDownloaderAsyncTask;

public class ActivityMsgVersionUpdate extends FragmentActivity implements FragmentDialog.FragmentDialogListener
{
	public static final String TAG = "ActivityMsgVersion";
	/**
	 * Static, so they hold the most recently created instance and its intent; UpdateNow reads the
	 * extra through mainintent.
	 */
	public static volatile Activity act;
	public static volatile Context context;
	public static volatile Intent mainintent;
	private DataContext objDC = null;

	@Override
	public void onStop() {
		FinishActivity();
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			act = this;
			context = this;

			Utils.Log(TAG, "ActivityMsgVersion - Create");

			mainintent = getIntent();
			if (objDC == null) {
				objDC = new DataContext();
			}

			// "plugin" and "alp" each pick their own dialog, and any other value gets the default
			// one.
			String strFrom = Utils.GetIntentExtra("from", mainintent);
			if (strFrom.equalsIgnoreCase("plugin")) {
				DialogUtils.showAppVersionUpdateDialogFragment(14, act);
			} else if(strFrom.equalsIgnoreCase("alp")) {
				DialogUtils.showAppVersionUpdateDialogFragment(13, act);
			} else {
				DialogUtils.showAppVersionUpdateDialogFragment(12, act);
			}

			// Cleared again only in FinishActivity.
			objDC.setPS(Constants.IsMsgVersionsVisible, "true");
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreate", e);
		}
	}

	/**
	 * For "plugin" and "alp", returns silently unless the stored update flag is true; the default
	 * path has no such check. The activity is not finished here.
	 */
	private void UpdateNow()
	{
		try
		{
			String strFrom = Utils.GetIntentExtra("from", mainintent);

			if(strFrom.equalsIgnoreCase("plugin"))
			{
				if (!Utils.cBool(objDC.getPS("appupdateversionsamsung"))) return;
			} else if(strFrom.equalsIgnoreCase("alp")) {
				if (!Utils.cBool(objDC.getPS(LauncherSPConstants.AppUpdateVersionALP))) return;
			}

			if (!Utils.IsDataSvcAvailable(context)) MsgHelper.showDataNotAvailableAlert(this);
			else if (!Utils.IsNonMarketAppsAllowed(context)) MsgHelper.showNonMarketAppsAllowedAlert(this);
			else
			{
				// The progress dialog is shown before the download starts, and the activity stays
				// open.
				DialogUtils.showProgressDialog(context, (FragmentActivity) act, DialogType.Dialog_Busy_VersionUpdates, "FragmentProgressDialog", TAG);
				if(strFrom.equalsIgnoreCase("plugin"))
					new SamsungPluginDownloaderAsyncTask(true, context, act).execute("");
				else if (strFrom.equalsIgnoreCase("alp"))
					LauncherUtils.downloadLauncherApp(true, context, act);
				else
					new MDMAppDownloaderAsyncTask(true, context, act).execute("");
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "UpdateNow", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Utils.Log(TAG, "onActivityResult request code = " + Utils.cStr(requestCode)
				+ ", result code = " + Utils.cStr(resultCode));

		// Code 14 returns early only when Samsung device admin is already enabled; otherwise it
		// falls through to super. Codes 60 and 15 are handled here and never reach super.
		if ((requestCode == 14) && (Utils.cBool(objDC.getPS(Constants.DA_StatusSamsung)))) {
			Utils.Log(TAG, "Activity result - DeviceAdmin_Samsung Enabled");
			return;
		} else if (requestCode == 60) {
			LauncherUtils.informALP(context);
			return;
		} else if (requestCode == 15) {
			if (SamsungUtils.isLatestSamsungAppInstalled()) {
				SamsungUtils.activateSamsungApp(context, objDC);
				SamsungUtils.sendSamsungDeviceAdminIntent(act);
			}
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void FinishActivity()
	{
		// Resets the visibility flag before finishing so that it matches the dialog being gone.
		objDC.setPS(Constants.IsMsgVersionsVisible, "false");
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String title, String message) {
		UpdateNow();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		FinishActivity();
	}
}
