/*
 * Holds string codes for settings entries. Some values differ from their field names: carrier is
 * "make" and connectionSecurity is "connection". syncPolicies is "syncpolicies" here, while
 * MDMAction.syncPolicies is "sref".
 */
package com.norledex.mdm.constant;

public class SettingCodes {
	 public static final String deviceInfo = "deviceinfo";
	 public static final String location = "location";
	 public static final String memory = "memory";
	 public static final String carrier = "make";
	 public static final String plans = "plans";
	 public static final String checkupdates = "checkupdates";
	 public static final String appsettings ="appsettings";
	 public static final String certs = "certs";
	 public static final String connectionSecurity = "connection";
	 public static final String exchange = "exchange";	 
	 public static final String rtum = "rtum";
	 public static final String changeAppPassword =  "change_apppassword";
	 public static final String notes = "notes";
	 public static final String syncPolicies = "syncpolicies";
}
