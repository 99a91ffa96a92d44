/*
 * Lists the string keys for device restriction settings. These cover call and SMS blocking, call,
 * SMS and data limits per day, week and month, network and Bluetooth controls, browser and
 * hardware key controls, and the knox entries. Each value is exactly its field name in lower case;
 * for example, setEnableNFC holds setenablenfc. Every field is public, static and not final, so
 * code can reassign any key at runtime, and all readers then see the changed string.
 */
package com.norledex.mdm.constant.SP;

public class SamsungRestrictionSPConstants {
	public static String isKnoxEnabled = "isknoxenabled";

	/**
	 * Incoming and outgoing calls have separate keys, and SMS does likewise below, so the two
	 * directions are stored apart.
	 */
	public static String incomingcallrestriction = "incomingcallrestriction";
	public static String outgoingcallrestriction = "outgoingcallrestriction";

	public static String incomingsmsrestriction = "incomingsmsrestriction";
	public static String outgoingsmsrestriction = "outgoingsmsrestriction";
	
	/**
	 * HideSystemBar is capitalised in its field name, but its value is lower case like every key
	 * here.
	 */
	public static String HideSystemBar = "hidesystembar";

	/**
	 * The fifteen limit keys form a grid. Outgoing call, incoming call, outgoing SMS and incoming
	 * SMS each have day, week and month keys, while data has only day, week and month with no
	 * direction.
	 */
	public static String outgoingcalllimitweek = "outgoingcalllimitweek";
	public static String outgoingcalllimitmonth = "outgoingcalllimitmonth";
	public static String incomingcalllimitweek = "incomingcalllimitweek";
	public static String incomingcalllimitmonth = "incomingcalllimitmonth";
	public static String outgoingsmslimitweek = "outgoingsmslimitweek";
	public static String outgoingsmslimitmonth = "outgoingsmslimitmonth";
	public static String incomingsmslimitweek = "incomingsmslimitweek";
	public static String incomingsmslimitmonth = "incomingsmslimitmonth";
	public static String outgoingcalllimitday = "outgoingcalllimitday";
	public static String incomingcalllimitday = "incomingcalllimitday";
	public static String outgoingsmslimitday = "outgoingsmslimitday";
	public static String incomingsmslimitday = "incomingsmslimitday";
	public static String datalimitweek = "datalimitweek";
	public static String datalimitmonth = "datalimitmonth";
	public static String datalimitday = "datalimitday";

	public static String setbrowserhttpproxy = "setbrowserhttpproxy";
	public static String EnableTaskMgr = "enabletaskmgr";
	public static String enableurlfilter = "enableurlfilter";
	public static String seturlfilter = "seturlfilter";

	public static String EnablePowerOff = "enablepoweroff";
	public static String setnontrustedappinstallblock = "setnontrustedappinstallblock";

	/**
	 * These three keys are separate from the per-period limit keys above; nothing here links
	 * setdatacalllimit to datalimitday, datalimitweek or datalimitmonth.
	 */
	public static String setdatacalllimit = "setdatacalllimit";
	public static String setsmscalllimit = "setsmscalllimit";
	public static String setvoicecalllimit = "setvoicecalllimit";

	public static String setCellularData = "setcellulardata";
	public static String setBackGroundData = "setbackgrounddata";
	public static String setWifiTethering = "setwifitethering";
	public static String setBluetoothTethering = "setbluetoothtethering";
	public static String setUsbTethering = "setusbtethering";
	/**
	 * setTethering stands apart from the Wifi, Bluetooth and USB tethering keys, and each of the
	 * four is its own entry.
	 */
	public static String setTethering = "settethering";
	public static String setEnableNFC = "setenablenfc";
	public static String setEnableVPN = "setenablevpn";
	public static String EnableSettings = "enablesettings";
	public static String setStatusBarExpansion = "setstatusbarexpansion";
	public static String EnableRoamingWapPush = "enableroamingwappush";
	public static String allowWAPPush = "allowwappush";
	public static String EnableBlueTooth = "enablebluetooth";
	public static String setUsbMediaPlayerAvailability = "setusbmediaplayeravailability";
	public static String setUsbMassStorage = "setusbmassstorage";
	public static String setmarketnetworktype = "setmarketnetworktype";
	public static String setautoconntowifi = "setautoconntowifi";

	public static String setSDCardState = "setsdcardstate";

	public static String setHomeKeyState = "sethomekeystate";

	public static String setMicrophoneState = "setmicrophonestate";

	public static String setClipboardEnabled = "setclipboardenabled";

	public static String wipeRecentTasks = "wiperecenttasks";
	
	/**
	 * allowwifi is the start of allowwifidirect, so only a whole-string comparison separates the
	 * two.
	 */
	public static String allowWiFi = "allowwifi";
	public static String allowwifidirect = "allowwifidirect";
	public static String allowopenwifihotspot = "allowopenwifihotspot";
	public static String allowusermobiledatalimit = "allowusermobiledatalimit";
	public static String allowuseraddwifi = "allowuseraddwifi";
	/**
	 * This key and the six after it all begin with enablebluetooth, the value of EnableBlueTooth
	 * above, so code telling them apart must compare the whole string.
	 */
	public static String enablebluetoothcallerid = "enablebluetoothcallerid";
	public static String enablebluetoothlimiteddiscoverablemode = "enablebluetoothlimiteddiscoverablemode";
	public static String enablebluetoothdiscoverablemode = "enablebluetoothdiscoverablemode";
	public static String enablebluetoothdesktopconnection = "enablebluetoothdesktopconnection";
	public static String enablebluetoothdatatransfer = "enablebluetoothdatatransfer";
	public static String enablebluetoothoutgoingcalls = "enablebluetoothoutgoingcalls";
	public static String enablebluetoothpairing = "enablebluetoothpairing";
	
	public static String allowSmartClipMode = "allowsmartclipmode";
	public static String allowAirplaneMode = "allowairplanemode";
	
	public static String minwifisecurity = "minwifisecurity";
	/**
	 * allowsvoice and allowvoicedialer are separate keys, as are allowsbeam and allowandroidbeam
	 * below.
	 */
	public static String allowsvoice = "allowsvoice";
	public static String allowsharelist = "allowsharelist";
	public static String setlockscreentext = "setlockscreentext";
	public static String allowsecurevpnconn = "allowsecurevpnconn";
	public static String allowvoicedialer = "allowvoicedialer";
	public static String allowyoutube = "allowyoutube";
	public static String allowandroidmarket = "allowandroidmarket";
	public static String allowandroidbrowser = "allowandroidbrowser";
	public static String allowsbeam = "allowsbeam";
	public static String allowandroidbeam = "allowandroidbeam";
	public static String allowCallerIDDisplay = "allowcalleriddisplay";
	public static String allowhtmlemail = "allowhtmlemail";
	public static String allowemailforwarding = "allowemailforwarding";
	public static String allowaccountaddition = "allowaccountaddition";
	public static String allowlockscreenmultwidgetsview = "allowlockscreenmultwidgetsview";
	public static String allowlockscreenshortcutsview = "allowlockscreenshortcutsview";
	public static String allowstopsystemapp = "allowstopsystemapp";
	public static String allowusbhoststorage = "allowusbhoststorage";
	public static String allowcamera = "allowcamera";
	public static String allowvideorecord = "allowvideorecord";
	public static String allowaudiorecord = "allowaudiorecord";
	/**
	 * allowclipboardshare is a separate key from setClipboardEnabled above; the two never share a
	 * value.
	 */
	public static String allowclipboardshare = "allowclipboardshare";
	/**
	 * SMS and MMS each get separate incoming and outgoing allow keys, apart from the two SMS
	 * restriction keys at the top.
	 */
	public static String allowOutgoingSMS = "allowoutgoingsms";
	public static String allowIncomingSMS = "allowincomingsms";
	public static String allowOutgoingMMS = "allowoutgoingmms";
	public static String allowIncomingMMS = "allowincomingmms";
	public static String allowbrowserpopups = "allowbrowserpopups";
	public static String allowbrowserjavascript = "allowbrowserjavascript";
	public static String allowbrowserforcefraudwarning = "allowbrowserforcefraudwarning";
	public static String allowbrowserautofill = "allowbrowserautofill";
	public static String allowbrowsercookies = "allowbrowsercookies";
	public static String allowbackgroundprocesslimit = "allowbackgroundprocesslimit";
	
	/**
	 * knoxSettings and knoxhomewallimage are the only values that start with knox; isKnoxEnabled
	 * at the top starts with is.
	 */
	public static String knoxSettings = "knoxsettings";
	public static String knoxhomewallimage = "knoxhomewallimage";
	
	
	public static String allowActivationLock = "allowactivationlock";
	/**
	 * These four per-key entries sit beside the single allowHardwareKeys key, and nothing in this
	 * class ties their values together.
	 */
	public static String allowBackHwKey = "allowbackhwkey";
	public static String allowMenuHwKey = "allowmenuhwkey";
	public static String allowVolumeUpHwKey = "allowvolumeuphwkey";
	public static String allowVolumeDownHwKey = "allowvolumedownhwkey";
	public static String allowHardwareKeys = "allowhardwarekeys"; 
	public static String allowFastEncryption = "allowfastencryption"; 
	public static String allowHeadphoneState = "allowheadphonestate"; 
	public static String allowLockScreenState = "allowlockscreenstate"; 
	public static String allowGoogleCrashReport = "allowgooglecrashreport"; 
	public static String allowFirmwareRecovery = "allowfirmwarerecovery"; 
	public static String allowFactoryReset = "allowfactoryreset"; 
	/**
	 * allowSDCardWrite and allowSDCardMove are separate keys from setSDCardState above.
	 */
	public static String allowSDCardWrite = "allowsdcardwrite"; 
	public static String allowSDCardMove = "allowsdcardmove"; 
	public static String allowsafemode = "allowsafemode"; 
	public static String allowCopyContactToSim = "allowcopycontacttosim";
	public static String allowEmergencyCallsOnly = "allowemergencycallsonly"; 
	public static String allowGoogleAccountsAutoSync = "allowgoogleaccountsautosync"; 
	public static String allowOTAUpgrade = "allowotaupgrade"; 
	public static String allowWallpaperChange = "allowwallpaperchange"; 
}
