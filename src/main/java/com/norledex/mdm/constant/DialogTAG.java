/*
 * Holds string tags for dialogs and activities, each equal to its field name. Several fields share
 * names with integer constants in DialogType, such as installWLApp and resetMDMppPwd. The fields
 * are not final, so any code can change them at runtime.
 */
package com.norledex.mdm.constant;

/*Dialogs Related*/
public class DialogTAG {
	/*Dialog Tags*/
	public static String MDMAppUpdate = "MDMAppUpdate";
	public static String ALPAppUpdate = "ALPAppUpdate";
	public static String SamsungPluginAppUpdate = "SamsungPluginAppUpdate";
	public static String installWLApp = "installWLApp";
	public static String uninstallWLApp = "uninstallWLApp";
	public static String AppDisable = "AppDisable";
	public static String resetMDMppPwd = "resetMDMppPwd";
	public static String DeleteConfirm = "DeleteConfirm";
	public static String installSamsungPlugin = "installSamsungPlugin";
	
	/*Enrollment Process Dialog Tags*/
	public static String validationFailed = "validationFailed";
	public static String setupGoogleAccount = "setupGoogleAccount";
	public static String startLocationServices = "startLocationServices";
	
	/*Activity tags*/
	public static String startEncryption = "startEncryption";
	public static String setDevicePassword = "setDevicePassword";
}
