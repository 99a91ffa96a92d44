/*
 * Keys and separators for cached push message notes: messages split by "###", each message's parts
 * by ";@@".
 */
package com.norledex.mdm.constant.SP;

public class EmergencyNotificationSPContants {
	public static String emergencyNotifications = "apppushmsgnotes";
	public static String PushMsgSep = ";@@";
	public static String PushMsgSepMain = "###";
	public static String notificationsIntentAction = "com.norledex.mdm.emergencynotification";
	public static String MaxNotificationsCached = "maxnotificationscached";
}
