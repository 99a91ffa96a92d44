/*
 * Shows the emergency notification dialog on creation. Each acknowledgement clears the seen
 * notification and either finishes or shows the dialog again. mRunning tracks whether the activity
 * is in the foreground, for isRunning.
 */
package com.norledex.mdm.presentation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.presentation.dialog.FragmentEmergencyNotificationDialog;
import com.norledex.mdm.util.EmergencyNotificationUtils;
import com.norledex.mdm.util.Utils;

public class ActivityMsgEmergencyNotification extends FragmentActivity implements FragmentEmergencyNotificationDialog.FragmentEmergencyNotificationListener
{
	public static final String TAG = "ActivityMsgEmergencyNotification";
	/**
	 * Set true in onStart and onResume and false in onPause and onStop; static, so it reflects
	 * whichever instance changed it last.
	 */
	private static volatile boolean mRunning  = false;

	@Override
	public void onPause()
	{
		mRunning = false;
		super.onPause();
	}

	@Override
	public void onStop()
	{
		mRunning = false;
		super.onStop();
	}

	@Override
	public void onResume() {
		mRunning = true;
		super.onResume();
	}

	@Override
	public void onStart() {
		mRunning = true;
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			EmergencyNotificationUtils.showEmergencyNotificationDialog(this, this);
		} catch (Exception e)
		{
			Utils.LogError(TAG, "onCreate", e);
		}
	}

	/**
	 * Only an empty status from clearSeenEmergencyNotification finishes the activity. Any other
	 * status shows the dialog again instead.
	 */
	private void OKClick(String notificationID)
	{
		try
		{
			String status = EmergencyNotificationUtils.clearSeenEmergencyNotification(notificationID, this);
			if (status.equals("")) FinishActivity();
			else EmergencyNotificationUtils.showEmergencyNotificationDialog(this, this);
		} catch (Exception e)
		{
			Utils.Log(TAG, "OKClick MsgPush Err = " + e.getMessage());
		}
	}

	private void FinishActivity()
	{
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onEmergencyNotificationClick(DialogFragment dialog, String notificationID) {
		// The notification ID goes through Utils.cStr before use.
		OKClick(Utils.cStr(notificationID));
	}

	public static boolean isRunning() {
		return mRunning;
	}
}
