/*
 * Holds string codes for management actions, transaction states and app install actions. All
 * fields are final.
 */
package com.norledex.mdm.constant;

public class MDMAction {

	//1, ManageModules
	public static final String manageModules = "managemodules";
	
	/*State of any transaction*/
	public static final String SUCCESS = "success"; 
    public static final String FAIL = "fail";
    public static final String AUTHENTICATED = "authenticated";
    
    /**
     * Command codes are short lowercase strings, most ending in "ref". Every value in this class
     * is distinct, so a received code matches at most one constant.
     */
    public static final String syncPolicies = "sref";
    public static final String queryDeviceStats = "qref";
    public static final String lockDevice = "lref";
    public static final String wipeDevice = "wref";
    public static final String versionUpdate = "vref";
    public static final String disableApp = "mref";
    public static final String resetDevicePassword = "uref";
    public static final String resetAppPassword = "appref";
    public static final String resetTelecomUsageCountersSamsung = "uctrref";
    public static final String receiveEmergencyNotification = "txtref";
    public static final String syncLocationsLogs = "gpssyncref";
    public static final String fileTransfer = "ftref";
    public static final String addRemoveApps = "maref";
    public static final String syncTelecomUsageLogs = "rtumsyncref";
    
    //Application Actions
    public static final String uninstall = "uninstall";
    /**
     * Has the same value as Content.Action_Install.
     */
    public static final String install = "install";
}
