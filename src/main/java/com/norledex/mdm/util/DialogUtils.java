/*
 * Creates and shows dialog fragments on a FragmentActivity's support fragment manager. Each
 * specific helper picks a tag from DialogTAG, a numeric dialog type, and header and body text
 * (from string resources, DAUtils or Constants). Each then calls showDialogFragment with an empty
 * footer. Progress dialogs work differently: one FragmentProgressDialog is kept in a static field
 * and reused. It is dismissed before each new show and by dismissProgressDialog.
 */
package com.norledex.mdm.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.dialog.FragmentEmergencyNotificationDialog;
import com.norledex.mdm.presentation.dialog.FragmentProgressDialog;

public class DialogUtils
{
	private static final String TAG = "DialogUtils";
	
	/**
	 * Shared by every caller of showProgressDialog and dismissProgressDialog. Once created it is
	 * never set back to null, so later calls reuse the same instance with new params.
	 */
	private static FragmentProgressDialog newPD;
	
	/**
	 * The tag is passed both into FragmentDialog.newInstance and to show, so the dialog and the
	 * fragment manager receive the same value.
	 */
	public static void showDialogFragment( FragmentActivity parentActivity, String FragmentTag, int dialogType, String msgHead, String msgBody, String msgFooter)
	{
		FragmentDialog dialog = FragmentDialog.newInstance(dialogType, msgHead, msgBody, msgFooter, FragmentTag);
		FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
		dialog.show(fragmentManager, FragmentTag);
	}
	
	public static void showEmergencyNotificationDialogFragment( FragmentActivity parentActivity, String FragmentTag, String msgHead, String msgBody, String from, String sentAt, String strOrderId )
	{

		FragmentEmergencyNotificationDialog dialog = FragmentEmergencyNotificationDialog.newInstance( msgHead, msgBody, from, sentAt, strOrderId);
		FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
		dialog.show(fragmentManager, FragmentTag);
	}
	
	/**
	 * Each handled type gets its own tag and body string but the same header resource, and the
	 * type is passed on unchanged as the dialog type. Any other value falls through the switch and
	 * shows nothing. The activity must be a FragmentActivity, or the cast throws
	 * ClassCastException.
	 */
	public static void showAppVersionUpdateDialogFragment( int dialogType, Activity parentActivity)
	{
		switch(dialogType)
		{
			case 12:
				showDialogFragment(	(FragmentActivity) parentActivity, 
									DialogTAG.MDMAppUpdate,
									12, 
									parentActivity.getResources().getString(R.string.updateNorledexAppHead), 
									parentActivity.getResources().getString(R.string.updateNorledexAppMsg), 
									"");
				break;
			case 13:
				showDialogFragment(	(FragmentActivity) parentActivity, 
									DialogTAG.ALPAppUpdate,
									13, 
									parentActivity.getResources().getString(R.string.updateNorledexAppHead), 
									parentActivity.getResources().getString(R.string.updateALPAppMsg), 
									"");
				break;
			case 14:
				showDialogFragment(	(FragmentActivity) parentActivity, 
									DialogTAG.SamsungPluginAppUpdate,
									14, 
									parentActivity.getResources().getString(R.string.updateNorledexAppHead), 
									parentActivity.getResources().getString(R.string.updateSamsungAppMsg), 
									"");
				break;
		}
	}
	public static void showEncryptionDialogFragment( Activity parentActivity)
	{
		showDialogFragment(	(FragmentActivity) parentActivity, 
							DialogTAG.startEncryption,
							10, 
							parentActivity.getResources().getString(R.string.deviceEncryptionHead), 
							parentActivity.getResources().getString(R.string.deviceEncryptionReqdMsg), 
							"");
	}
	/**
	 * The body text is built at call time by DAUtils.getDevicePasswordPolicyText from the separate
	 * context argument, while resources and the fragment manager come from parentActivity.
	 */
	public static void showDevicePasswordDialogFragment( Activity parentActivity, Context context)
	{
		showDialogFragment(	(FragmentActivity) parentActivity, 
							DialogTAG.setDevicePassword,
							9, 
							parentActivity.getResources().getString(R.string.devicePasswordHead), 
							DAUtils.getDevicePasswordPolicyText(context), 
							"");
	}
	public static void showAppDisabledDialogFragment( Activity parentActivity)
	{
		showDialogFragment(	(FragmentActivity) parentActivity, 
							DialogTAG.AppDisable,
							3, 
							Constants.AppDialogStatusHeader, 
							Constants.AppDisabledMsgShort, 
							"");
	}
	
	/**
	 * Dismissing first keeps this class to one shown progress dialog. A failure there is only
	 * logged, so the show step still runs.
	 */
	public static void showProgressDialog(Context context, FragmentActivity activity, int type, String tag, String from) 
	{
		try
		{
			if(newPD != null)
				newPD.dismiss();
		}catch(Exception e){Utils.Log(TAG, " from:"+ from +" showProgressDialog dismiss err = "+e.getMessage());}
		try
		{
			if(newPD == null)
				newPD = new FragmentProgressDialog();
			
			// Params are reset on every call, even when activity is null and nothing is shown. The
			// from value also labels the log lines of both catch blocks.
			newPD.setParams(context, from, type);
			
			if(activity !=null)
				newPD.show(activity.getSupportFragmentManager(), tag);
			
		}catch(Exception e){Utils.Log(TAG, " from:"+ from +" showProgressDialog err = "+e.getMessage());}
	}//----- END : public static void showProgressDialog() -----

	public static void dismissProgressDialog()
	{
		// Does nothing when no progress dialog was ever created; errors from dismiss are logged,
		// not rethrown.
		try	{ if( newPD!= null) newPD.dismiss(); }catch(Exception e){ Utils.LogError(TAG, "dismissProgressDialog", e);}
	}//----- END : public static void dismissProgressDialog() -----
}
