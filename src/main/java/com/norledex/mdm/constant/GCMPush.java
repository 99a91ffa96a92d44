/*
 * Holds user-facing messages for push registration failures and the action strings used for push
 * registration events. All fields are public, static and non-final.
 */
package com.norledex.mdm.constant;

public class GCMPush {
	public static String AppPushMsg_InvalidSender = "Push registration failed (invalid sender).";
    public static String AppPushMsg_SNA = "Push registration service not available.";
    public static String AppPushMsg_TooMany = "Existing Google account has too many registrations. ";
    public static String AppPushMsg_PhoneRegErr = "Push registration failed (phone registration error).";
    public static String AppPushMsg_AcctMiss = "You are required to setup Google account to activate this app.";
    public static String AppPushMsg_AuthFail = "Existing Google account credentials are incorrect. ";
    
    //Processors of GCM related actions    
    public static String Push_REGISTRATERED = "pushregistered";
    /**
     * The string values are written differently from the field names, for example
     * "pushunregistered".
     */
    public static String Push_UNREGISTRATERED = "pushunregistered";
    public static String googleAccountRequired = "googleaccountrequired";
}
