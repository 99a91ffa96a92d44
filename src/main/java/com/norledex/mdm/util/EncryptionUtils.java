/*
 * Checks and drives device storage encryption through DevicePolicyManager, keeping a pending flag
 * in preferences. GetStorageEncryptionStatus turns the platform status into one of the
 * EncryptionSPConstants strings. startStorageEncryption and UpdateStorageEncryptionStatus compare
 * that string with whether DataContext says encryption is required. They set
 * DA_StorageEncryption_Pending to "1" or "0", and either launch the system encryption screen or
 * report the status to the server. isDeviceEncryptionReady gates every path that acts on the
 * result.
 */
package com.norledex.mdm.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.EncryptionSPConstants;
import com.norledex.mdm.presentation.ActivityMsgEncryption;
import com.norledex.mdm.receiver.ReceiverDeviceAdmin;

public class EncryptionUtils 
{
	public static final String TAG = "EncryptionUtils";
	/**
	 * True only when device admin is enabled and the API level is at least 11; any exception
	 * yields false.
	 */
	public static boolean isDeviceEncryptionReady(Context context)
	{
		boolean bocde = false;
		try
		{
			if(DAUtils.IsDAEnabled(context))
			{
				if(Utils.SDK_APILevel() >= 11)
					bocde = true;
			}
		}
		catch(Exception e){Utils.LogError(TAG, "isDeviceEncryptionReady", e);}
		return bocde;
	}
	
	public static void showEncryptionActivity(Context context)
	{
		try
		{
			if(isDeviceEncryptionReady(context))
			{
				Intent EncryptionActivityIntent = new Intent(context, ActivityMsgEncryption.class);
				EncryptionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(EncryptionActivityIntent);
			}
		}catch(Exception e){Utils.LogError(TAG, "showEncryptionActivity", e);}
	}
	/**
	 * Returns "" when the admin component is not active, when the platform reports a status no
	 * branch matches, or on an exception. Below API 11 it reports unsupported without asking the
	 * platform. The three active variants all map to encryption_active.
	 */
	public static String GetStorageEncryptionStatus(Context c)
	{
		String encryptionStatus = "";
		try 
		{
			if ( Utils.SDK_APILevel()  >= 11   )	
			{
				ComponentName AdminReceiver = new ComponentName(c, ReceiverDeviceAdmin.class);
				DevicePolicyManager mDPM = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
				if ( mDPM.isAdminActive(AdminReceiver) )
				{
					if (mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
							|| mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
							|| mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER)
						encryptionStatus = EncryptionSPConstants.encryption_active;
					
					else if (mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING)
						encryptionStatus = EncryptionSPConstants.encryption_activating;
			
					else if (mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE)
						encryptionStatus = EncryptionSPConstants.encryption_inactive;
					
					else if (mDPM.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED)
						encryptionStatus = EncryptionSPConstants.encryption_unsupported;
				}
			}else
				encryptionStatus = EncryptionSPConstants.encryption_unsupported;
		}catch(Exception e){Utils.LogError(TAG, "GetStorageEncryptionStatus", e);}
		return encryptionStatus;
	}//----- END : GetStorageEncryptionStatus() -----
	/**
	 * The flag is written only when the device is ready and encryption is required; otherwise it
	 * keeps its earlier value. Any status other than inactive, including "", sets it to "0".
	 */
	public static void startStorageEncryption(Context context, Activity parentActivity)
	{
		try {
			Utils.Log("AMTELMDM_DAUtils", "StorageEnc bef = "+ GetStorageEncryptionStatus(context));
			DataContext d = new DataContext();
			if(isDeviceEncryptionReady(context))
			{
				if(d.isEncryptionRequiredOnDevice())
				{
					if (GetStorageEncryptionStatus(context).equals(EncryptionSPConstants.encryption_inactive))
					{
						d.setPS(EncryptionSPConstants.DA_StorageEncryption_Pending, "1");
						Intent i = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
						// The result comes back to parentActivity's onActivityResult with request
						// code 52. The pending flag is already "1" before the launch.
						parentActivity.startActivityForResult(i, 52);
					}
					else
					{
						d.setPS(EncryptionSPConstants.DA_StorageEncryption_Pending, "0");
					}
				}
			}
			
		}catch (Exception e) {Utils.LogError(TAG, "startStorageEncryption", e);}
	}//----- END : startStorageEncryption()-----
	
	public static void UpdateStorageEncryptionStatus(Context context, boolean bNotifytoServer)
	{
		try
		{
			DataContext d = new DataContext(context);
			String EncryptionStatus = GetStorageEncryptionStatus(context);
			// Reset up front, so every path that finds no inactive status ends with "0": not
			// required, not ready, unsupported or "".
			d.setPS(EncryptionSPConstants.DA_StorageEncryption_Pending, "0");

			if(d.isEncryptionRequiredOnDevice())
			{
				if(isDeviceEncryptionReady(context))
				{
					if (EncryptionStatus.equalsIgnoreCase(EncryptionSPConstants.encryption_inactive))
					{
						d.setPS(EncryptionSPConstants.DA_StorageEncryption_Pending, "1");
					}
					else if (EncryptionStatus.equals(EncryptionSPConstants.encryption_active) || EncryptionStatus.equals(EncryptionSPConstants.encryption_activating))
					{
						d.setPS(EncryptionSPConstants.DA_StorageEncryption_Pending, "0");
						// Only an active or activating status is reported; the inactive case just
						// marks the flag.
						if (bNotifytoServer) //Notify the server of the encryption status
							NotifyStorageEncryption(context);
					}
				}
			}
		}catch(Exception e){Utils.LogError(TAG, "UpdateStorageEncryptionStatus", e);}
	}//----- END : UpdateStorageEncryptionStatus() -----

	/**
	 * Reads the status again rather than taking it from the caller, and sends nothing when the
	 * data service is unavailable.
	 */
	public static void NotifyStorageEncryption(Context context)
	{
		try
		{
			if(Utils.IsDataSvcAvailable(context))
				NetworkUtils.UpdateDeviceSettings(	context, 
													"StorageEncryption->" + GetStorageEncryptionStatus(context));
		}catch(Exception e){Utils.LogError(TAG, "NotifyStorageEncryption", e);}
	}//----- END : NotifyStorageEncryption() -----
	
}
