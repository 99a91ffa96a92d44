/*
 * Handles emergency push messages that arrive as one string of fields joined by PushMsgSep. Field
 * 0 is ignored, and fields 1 to 5 are read as order id, head, sender, sent-at time and body. The
 * same layout is parsed to post a system notification and to store a row through the DB util. It
 * is also parsed to show a dialog for the first entry of the cached list in preferences, where
 * entries are joined by PushMsgSepMain. The order id doubles as the notification id, which lets
 * clearSeenEmergencyNotification cancel the notification and drop the first cached entry.
 */
package com.norledex.mdm.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.EmergencyNotificationSPContants;
import com.norledex.mdm.presentation.ActivityMsgEmergencyNotification;

public class EmergencyNotificationUtils 
{
	public static final String TAG = "EmergencyNotificationUtils";
	
	public static void postNotification(DataContext d, Context context, String strPNM){
		
		String strOrderId ="";
		String strHead ="";
		String strFrom ="";
		String strSentAt ="";
		String strBody ="";
		
		try
		{
			// No length checks here: a message with fewer than six fields makes the index access
			// throw, the catch logs it, and no notification is posted. The DataContext argument is
			// not used.
			String arrPushMsg[] = strPNM.split(EmergencyNotificationSPContants.PushMsgSep); 
			strOrderId = Utils.cStr(arrPushMsg[1]);
			strHead = Utils.cStr(arrPushMsg[2]);
			strFrom = Utils.cStr(arrPushMsg[3]);
			strSentAt = Utils.cStr(arrPushMsg[4]);
			strBody = Utils.cStr(arrPushMsg[5]);
			
			Utils.Log(TAG, "Emergency Notification Orderid = " + strOrderId);
			Utils.Log(TAG, "Emergency Notification Head = " + strHead);
			Utils.Log(TAG, "Emergency Notification From = " + strFrom);
			Utils.Log(TAG, "Emergency Notification Sent At = " + strSentAt);
			Utils.Log(TAG, "Emergency Notification Body = " + strBody);
			
			// For fields "42", "Alert", "Admin", "10:00" and "Stay inside", the text becomes "Stay
			// inside Admin 10:00". Both br forms and newlines are then removed without adding
			// spaces.
			String strFinalBody = strBody + " " + strFrom + " " + strSentAt;
			strFinalBody = strFinalBody.replace("<br/>", "");
			strFinalBody = strFinalBody.replace("<br />", "");	
			strFinalBody = strFinalBody.replace("\n", "");
			
			// An empty order id falls back to the fixed notification id, so such messages replace
			// one another. Otherwise each order id gets its own notification slot via cInt.
			if(strOrderId.equals("")){
				NotificationUtils.postNotification(context, strHead, strFinalBody, NotificationUtils.NOTIFICATION_ID_EmergencyNotification, ActivityMsgEmergencyNotification.class);
			}else{
				NotificationUtils.postNotification(context, strHead, strFinalBody, Utils.cInt(strOrderId), ActivityMsgEmergencyNotification.class);				
			}
		}catch(Exception e){Utils.LogError(TAG, "postNotification", e);}
		
	}
	public static void saveEmergencyNotificationinDB(String strPNM)
	{
		String strOrderId ="";
		String strHead ="";
		String strFrom ="";
		String strSentAt ="";
		String strBody ="";
		
		try
		{
			String arrPushMsg[] = strPNM.split(EmergencyNotificationSPContants.PushMsgSep); 
			// Unlike postNotification, missing fields default to empty, so short messages reach
			// the validity checks instead of throwing.
			strOrderId = (arrPushMsg.length>1) ? Utils.cStr(arrPushMsg[1]) : "";
			strHead = (arrPushMsg.length>2) ? Utils.cStr(arrPushMsg[2]) : "";
			strFrom = (arrPushMsg.length>3) ? Utils.cStr(arrPushMsg[3]) : "";
			strSentAt = (arrPushMsg.length>4) ? Utils.cStr(arrPushMsg[4]) : "";
			strBody = (arrPushMsg.length>5) ? Utils.cStr(arrPushMsg[5]) : "";
			
			// Drops a "sent:" label in any of the three casings, then runs cStr again on what
			// remains.
			strSentAt = strSentAt.replace("sent:", "");
			strSentAt = strSentAt.replace("Sent:", "");
			strSentAt = strSentAt.replace("SENT:", "");
			strSentAt =  Utils.cStr(strSentAt);
			
			long unixTime = System.currentTimeMillis();
			Boolean bGoAhead = true;
			
			// A row is written only when both order id and body are present. The receive time in
			// milliseconds is stored as a string beside them.
			if(strOrderId.equals(""))
				bGoAhead = false;
			
			if(strBody.equals(""))
				bGoAhead = false;
			
			if(bGoAhead)
				Utils.GetDBUtil().RowMessage(strOrderId, strFrom, strSentAt, strHead, strBody, Utils.cStr(unixTime), "i", "");
			else
				Utils.Log("AMTELMDM_Utils", "saveEmergencyNotificationinDB bGoHead = FALSE");

			// Runs whether or not a row was written.
			new AppAuth().HandleNotificationsLimit();
			
		}catch(Exception e){Utils.LogError(TAG, "saveEmergencyNotificationinDB", e);}
	}

	public static void showEmergencyNotificationActivity(Context context)
	{
		Context appContext = context;
		try
		{
			// Falls back to the global context. FLAG_ACTIVITY_NEW_TASK is required when an
			// activity is started from a context that is not an Activity.
			if(context == null)
				appContext = Utils.GetContext(null);
			
			Intent msgIntent = new Intent(appContext, ActivityMsgEmergencyNotification.class);
			msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(msgIntent);
		}catch(Exception e){Utils.LogError(TAG, "showEmergencyNotificationActivity", e);}
	}
	
	public static void showEmergencyNotificationDialog(Context context, FragmentActivity parentActivity)
	{
		String msgHead="", msgBody="", from= "", sentAt= "", strOrderId= "1001";
		try
		{
			DataContext d = new DataContext(context);

			msgHead = context.getResources().getString(R.string.emergencyNotificationHead);
			String CachedEmergencyNotifications = d.getPS(EmergencyNotificationSPContants.emergencyNotifications);
			// Only the first cached entry is shown. An empty cache splits into one empty field, so
			// the head stays the resource string, the order id stays "1001", and the other fields
			// stay empty.
			String[] NAData = CachedEmergencyNotifications.split(EmergencyNotificationSPContants.PushMsgSepMain);
			if(NAData.length>0)
			{
				String[] Data = NAData[0].split(EmergencyNotificationSPContants.PushMsgSep);
				// Order id and head keep their defaults when missing
				if(Data.length>1)
					strOrderId = Utils.cStr(Data[1]);
				if(Data.length>2)
					msgHead = Utils.cStr(Data[2]);
				from = (Data.length>3) ? Utils.cStr(Data[3]) : "";
				sentAt = (Data.length>4) ? Utils.cStr(Data[4]) : "";
				msgBody = (Data.length>5) ? Utils.cStr(Data[5]) : "";
				
			}
			// The fragment tag is fixed and does not depend on the message.
			DialogUtils.showEmergencyNotificationDialogFragment(parentActivity, "EmergencyNotificationUtils", msgHead, msgBody, from, sentAt, strOrderId);
		}catch(Exception e){Utils.LogError(TAG, "showEmergencyNotificationDialog", e);}
	}
	
	/**
	 * Cancels the notification posted under this order id, then trims the cached list by position:
	 * everything up to and including the first PushMsgSepMain is cut, whichever entry that was.
	 * When the condition below fails, or the cut leaves nothing, the stored list is set to empty.
	 * Returns the remaining list, or "" when none remains.
	 */
	public static String clearSeenEmergencyNotification(String strOrderId, Context context)
	{
		String strLeftEmergencyNotifications = "";
		DataContext d = new DataContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);			
		notificationManager.cancel(Utils.cInt(strOrderId));
		
		String CachedEmergencyNotifications = d.getPS(EmergencyNotificationSPContants.emergencyNotifications);
		String[] NAData = CachedEmergencyNotifications.split(EmergencyNotificationSPContants.PushMsgSepMain);
		int iStartIndex = d.getPS(EmergencyNotificationSPContants.emergencyNotifications).indexOf(EmergencyNotificationSPContants.PushMsgSepMain) + EmergencyNotificationSPContants.PushMsgSepMain.length();
		CachedEmergencyNotifications = d.getPS(EmergencyNotificationSPContants.emergencyNotifications);
		if(iStartIndex> 3 &&  NAData.length>1)
		{
			strLeftEmergencyNotifications = CachedEmergencyNotifications.substring(iStartIndex);
			d.setPS(EmergencyNotificationSPContants.emergencyNotifications, strLeftEmergencyNotifications);
		}
		if(strLeftEmergencyNotifications.equals(""))
			d.setPS(EmergencyNotificationSPContants.emergencyNotifications, "");
		
		return strLeftEmergencyNotifications;
	}	
}
