package com.norledex.mdm.constant;

/**
 * All request codes are distinct. They are not in numeric order, so check every value before
 * adding one.
 */
public class RequestCodes {
	//Account related actions
	public static final int RESULT_ACCOUNT_VIEW = 0;
	public static final int RESULT_ACCOUNT_ADD = 1;
	public static final int RESULT_ACCOUNT_EDIT = 2;
	public static final int RESULT_ACCOUNT_REMOVE = 3;	
	
	//Certificate Installer activity intent request
	public static final int RESULT_CertInstaller = 11;
	
	//Document Viewer
	public static final int RESULT_DocViewer = 12;
	
	//Install App Information Provided by user
	public static final int RESULT_Enable_DeviceAdmin_Samsung = 14;
	public static final int RESULT_App_Samsung = 15;
	public static final int RESULT_App_Install = 16;
	/**
	 * This is 31, next to RESULT_App_Uninstall and away from the other install codes.
	 */
	public static final int RESULT_MktApp_Install = 31;
	
	//Uninstall App Information provided by user
	public static final int RESULT_App_Uninstall = 30;
	
	//AppLauncher Intent Request
	public static final int RESULT_App_Launcher = 60;
	
	//Device Admin enable/disable request
	public static final int RESULT_Enable_DeviceAdmin = 50;
	
	//Activity to set or reset device password
	public static final int RESULT_Enable_DevicePassword = 51;
	
	//Activity to enable or disable Encrypt Device Storage
	public static final int RESULT_Enable_DeviceEncryption = 52;
	
	//Show authentication popup dialog window
	public static final int RESULT_SHOW_AUTH = 100;
	
	//Bookmarks/History Intent Request
	public static final int RESULT_Bookmarks_History = 40;
}
