package com.norledex.mdm.constant;

/**
 * The values are not grouped by section or order. All of them are distinct. 11, 17 to 19 and 26 to
 * 29 are still unused, so check for a clash before adding a value.
 */
public class DialogType {
	//App Password Reset
	public static final int requestAppPasswordReset = 1;
	public static final int requestAppPasswordResetConfirmation = 2;
	
	//App Disable
	public static final int confirmDelete = 0;
	public static final int appDisable = 3;
	
	//Enrollment
	public static final int enrollmentValidationFailed = 4; 
	public static final int enrollmentSetUpGoogleAccount = 5;
	public static final int enrollmentStartLocationServices = 6;
	
	//Settings of Enrollment Process
	public static final int installSamsungPlugin = 7;
	public static final int installLauncherApp = 8;
	
	//Menu>DeviceAdmin Activity
	public static final int setDevicePassword = 9;
	public static final int startEncryption = 10;
	
	//App Updates
	public static final int ALPAppUpdate = 13;
	public static final int MDMAppUpdate = 12;
	public static final int SamsungPluginAppUpdate = 14;
	
	//Generic Dialogs
	public static final int noDataAvailable = 15;
	public static final int allowNonMarketApps = 16;
	
	//Menu>Checkupdates
	public static final int Dialog_Busy_VersionUpdatesCheck = 25;	
	public static final int Dialog_Busy_DownloadLauncherApp = 23;
	public static final int Dialog_Busy_DownloadSamsungApp = 24;	
	public static final int Dialog_Busy_VersionUpdates = 21;
	public static final int Dialog_Busy_Downloading = 22;
	public static final int Dialog_Busy_Auth = 20;
	
	//Whitelisted Apps and Password Dialogs
	public static final int installWLApp = 30; // Installed Whitelisted Apps
	public static final int uninstallWLApp = 31; //Uninstall Whitelisted Apps
	public static final int resetMDMppPwd = 32; //Reset Application Password
	
	
	
}
