/*
 * Holds the client's shared constants: display text, service endpoints, stored-preference key
 * names, intent actions and extras, alarm and notification ids, and the separators used to pack
 * lists into single strings. Nothing here runs logic; other code reads these fields by name.
 * Fields without final are read at run time, so an assignment anywhere changes what every later
 * reader sees. Final fields are compile-time constants copied into the classes that use them, so
 * changing one means rebuilding those classes. Two key fields sharing one string would read and
 * write the same stored slot.
 */
package com.norledex.mdm.constant.SP;

public class Constants {
	// Client
	public static String AppName = "Fieldguard Mobile";
	/**
	 * Fully qualified class name, so it only matches if the activity keeps this exact package and
	 * class name; its package prefix equals PackageName.
	 */
	public static String MainActivityName = "com.norledex.mdm.presentation.MainActivity";
	public static String PackageName = "com.norledex.mdm";
	public static String samsungcert = "samsungcert";
	/**
	 * serviceUrl and serviceNamespace go together: the endpoint and the XML namespace its
	 * operations are qualified with.
	 */
	public static String serviceUrl = "https://mdm.example/TIMSMDM/Service.asmx";
	public static String serviceNamespace = "http://tempuri.org/";

	/**
	 * Is... fields name boolean flags; their key strings usually are the field name in lowercase.
	 */
	public static String IsPingPending = "ispingpending";
	public static String IsRoamingNational = "isroamingnational";
	public static String IsTollFreeRedirectorEnabled = "istollfreeredirectorenabled";
	public static String Is411RedirectorEnabled = "is411redirectorenabled";
	public static String IsSecurityEnabled = "issecurityenabled";

	/**
	 * Each Mod...Name key ends in "name"; ModStorageEncryption's key carries that suffix too,
	 * although the field name does not.
	 */
	public static String ModSecurityName = "modsecurityname";
	public static String ModStorageEncryption = "modstorageencryptionname";
	public static String ModRestrictionsName = "modrestrictionsname";
	public static String ModCertificatesName = "modcertificatesname";
	public static String ModCorporateAppsName = "modcorporateappsname";
	public static String ModEnterpriseAppsName = "modenterpriseappsname";
	public static String ModDocumentsName = "moddocumentsname";
	public static String ModWifiConfigName = "modwificonfigname";
	public static String ModGPSName = "modgpsname";
	public static String ModICRName = "modicrname"; // International call
													// redirector
	public static String ModTFRName = "modtfrname"; // Toll free redirector
	public static String Mod411Name = "mod411name"; // 411 Redirector
	public static String ModCCRName = "modccrname"; // custom call redirector
	public static String ModTermsName = "modtermsname"; // Terms and conditions
	public static String ModRTUMName = "modrtumname"; // HW/SW Usage monitoring

	/**
	 * These two keys are short words, not derived from their field names.
	 */
	public static String AppConsentStatus = "consent";
	public static String AppLocationConsentStatus = "bglocconsent";
	public static String IsAuditLogEnabled = "isauditlogenabled";
	public static String IsTermsAgreed = "istermsagreed";
	public static String IsTermsEnabled = "istermsenabled";
	public static String IsIntlCallRedirectorEnabled = "isintlcallredirectorenabled";
	/**
	 * Each ...User field is a separate key from its plain counterpart, so a feature can hold two
	 * independent stored values.
	 */
	public static String IsIntlCallRedirectorEnabledUser = "isintlcallredirectorenableduser";
	public static String IsTollFreeRedirectorEnabledUser = "istollfreeredirectorenableduser";
	public static String Is411RedirectorEnabledUser = "is411redirectorenableduser";
	public static String IsCustomRedirectorEnabled = "iscustomredirectorenabled";
	public static String IsCustomRedirectorEnabledUser = "iscustomredirectorenableduser";
	public static String IsCertificatesEnabled = "iscertificatesenabled";
	public static String IsCertificatesEnabledUser = "iscertificatesenableduser";
	public static String IsCorporateAppsEnabled = "iscorporateappsenabled";
	public static String IsEnterpriseAppsEnabled = "isenterpriseappsenabled";
	public static String IsCorporateAppsAddonEnabled = "iscorporateappsaddonenabled";
	public static String IsEnterpriseAppsAddonEnabled = "isenterpriseappsaddonenabled";
	public static String IsDocumentsEnabled = "isdocumentsenabled";
	public static String IsDocumentsAddonEnabled = "isdocumentsaddonenabled";
	public static String IsCorporateAppsEnabledUser = "iscorporateappsenableduser";
	public static String IsEnterpriseAppsEnabledUser = "isenterpriseappsenableduser";
	public static String IsDocumentsEnabledUser = "isdocumentsenableduser";
	public static String IsRestrictionsEnabled = "isrestrictionsenabled";
	public static String IsRestrictionsEnabledUser = "isrestrictionsenableduser";
	public static String IsGeoFencingEnabled = "isgeofencingenabled";
	public static String IsGeoFencingEnabledUser = "isgeofencingenableduser";
	public static String IsSecurityEnabledUser = "issecurityenableduser";

	public static String IsMsgVersionsVisible = "ismsgversionsvisible";
	public static String IsApplicationEnabled = "isapplicationenabled";
	public static String IsSettingsEnabled = "issettingsenabled";
	public static String IsUsageRestrictionsEnabled = "isusagerestrictionsenabled"; // browser,
																					// email,
																					// google
																					// app
																					// market

	public static String IsWifiConfigEnabled = "iswificonfigenabled";
	public static String IsWifiConfigEnabledUser = "iswificonfigenableduser";

	/**
	 * Four separate pending keys, so one can be set while the others stay clear.
	 */
	public static String IsNotifySIMChangePending = "isnotifysimchangepending";
	public static String IsGPSSendPending = "isgpssendpending";
	public static String IsBatteryInfoPending = "isbatteryinfopending";
	public static String IsAuditLogPending = "isauditlogpending";

	public static String IsFactoryReset = "isfactoryreset";

	public static String phoneNumber = "phonenumber";
	public static String clientName = "clientname";

	public static String UserEmail = "useremail";
	public static String ClientDisplayName = "clientdisplayname";

	/**
	 * Ends with an open query parameter, so callers append the value straight after it; nothing
	 * here escapes that value.
	 */
	public static String serviceUpdatesUrl = "https://mdm.example/TIMSMDM/Mobile.ashx?q=";

	// AppStatus
	public static String AppDialogStatusHeader = "App Status";
	public static String AppSuccessMsg = "App enrollment successful";
	public static String AppAuthMsg = "App enrollment...may take several minutes";
	public static String AppAuthMsgHead = "App Enrollment";
	/**
	 * Key under which one of the three AppStatus_ words below is stored.
	 */
	public static String AppStatus = "appstatus";

	/**
	 * Plain lowercase words, compared with equals, so "Running" would not match.
	 */
	public static String AppStatus_Running = "running";
	public static String AppStatus_ValidationPending = "validationpending";
	public static String AppStatus_Disabled = "disabled";

	public static String AppDisabledMsgShort = "App disabled.";

	/**
	 * Two keys: the installed version and the version offered as an update are stored apart.
	 */
	public static String AppVersion = "appversion";
	public static String AppUpdateVersion = "appupdateversion";
	public static String AppUpdateMsgNote = "New Version is available. Please update.";
	public static String AppUpdateMsgNoteHead = "Fieldguard Mobile App Updates";
	public static String AppUpdateMsgNote_ALP = "New Secure Works Version is available. Please update.";
	public static String AppUpdateMsgNote_Plugin = "New Plugin Version is available. Please update.";

	public static String SettingsList = "settingslist";

	/**
	 * The name limit of 23 is smaller than the display limit of 30.
	 */
	public static int UITextNameLimit = 23;
	public static int UITextDisplayLimit = 30;
	/**
	 * Android replaces a shown notification when one is posted again with the same id, so reusing
	 * 1 updates the single status notification.
	 */
	public static int NOTIFICATION_ID_AppStatus = 1;

	// Preferences to store in shared preferences
	public static String Auth_userid = "uid";
	public static String Auth_password = "pwd";
	public static String Auth_accountcode = "ac";

	/**
	 * Package name of another app, used to address that app rather than as a stored key.
	 */
	public static String PlumPackageName = "com.norledex.plum";

	/**
	 * 60000 ms is 60 seconds, one minute.
	 */
	public static long MinLocPullTime_millisec = 60000;

	public static String AuditLog = "auditlog";
	/**
	 * Final ints 1 to 6, one per alarm; if they serve as request codes, two alarms with one id and
	 * an otherwise equal intent would replace each other.
	 */
	public static final int Alarm_Ping = 1;
	public static final int Alarm_GPSCapture = 2;
	public static final int Alarm_GPSSend = 3;
	public static final int Alarm_RTUM = 4;
	public static final int Alarm_RTUMDataCapture = 5;
	public static final int Alarm_BGServiceSupport = 6;

	// Redirector
	public static String Free411Number = "411redirect";
	public static String RecordCallInfo = "recordcallinfo";
	public static String LastIntlCallNotified = "lastintlcallnotified";
	public static String HomeCarrier = "homecarrier";
	public static String HomeCountryDialInCode = "homecountrydialincode";
	public static String HomeCountryDialOutCode = "homecountrydialoutcode";
	/**
	 * Package name of the Android phone process, not a key.
	 */
	public static String PackDialer = "com.android.phone";

	/**
	 * Intent extra names are case-sensitive, so "StatsCategory" must be read with the same casing
	 * it was put with.
	 */
	public static final String INTENT_EXTRA_Comp_Extension = "comp_extension";
	public static final String INTENT_EXTRA_StatsCategory = "StatsCategory";
	public static final String INTENT_EXTRA_StatsFrom = "StatsFrom";
	public final static String Push_GSF_Package = "com.google.android.gsf";

	// Pushservice
	public static String PushSenderID_GCM = "pushsenderidgcm";
	/**
	 * PushRegID_GCM and PushRegID are different keys and hold separate values.
	 */
	public static String PushRegID_GCM = "pushregidgcm";
	public static String PushRegID = "pushregid";
	public static String PushServerUsername = "pushserverusername";
	public static String PushRegResult = "pushresult";

	/**
	 * Custom action string; a receiver only gets the broadcast if it registers this exact text.
	 */
	public static final String ACTION_ProximityAlert = "com.norledex.mdm.action.PROXIMITY_ALERT";

	public static String GeoFences_CachedCopy = "geofencescachedcopy";

	public static String FencesCurrentlyIn = "fencescurrentlyin";
	public static String RestrictedPackages = "restrictedpackages";
	public static String FenceBasedRestrictedPackages = "fencebasedrestrictedpackages";
	public static String WifiSettings = "wifisettings";

	/**
	 * Fence lists use "/" between items and "-->" inside one: "A-->1/B-->2" splits into "A-->1"
	 * and "B-->2", then each into two parts. An item containing "/" would be split wrongly.
	 */
	public static String FenceMainSep = "/";
	public static String FencePairSep = "-->";

	// Separators
	public static String PackListSep = "@##@";
	public static String PackPairSep = "@#@";
	public static String WebListSep = "@##@";
	public static String WebPairSep = "@#@";
	public static String WifiListSep = "@##@";
	public static String WifiPairSep = "@#@";
	public static String CertListSep = "@##@";
	public static String CertPairSep = "@#@";
	public static String MDMFileMainSep = "@##@";
	public static String MDMFilePairSep = "@#@";
	public static String WSepMain = "@##@";
	public static String WSep = "@#@";

	/**
	 * Separate keys keep the announced update number and the number already downloaded apart, so
	 * the two can be compared.
	 */
	public static String AppUpdateVersionNo = "appupdateversionno";
	public static String AppUpdateVersionNo_Downloaded = "appupdateversionnodownloaded";

	public static String AppUpdateVersionSize = "appupdateversionsize";

	public static String CrashLogs = "CrashLogs";

	/**
	 * Launchers match these actions by the full string, so they must be sent exactly as written.
	 */
	public static final String ACTION_Launcher_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String ACTION_Launcher_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static String PeriodicPollTime = "polltime";
	public static String PeriodicPollInterval = "pollint";

	public static String PS_LastSync = "pslastsync";

	/**
	 * Capitalised words for match modes; compared with equals they are case-sensitive, so
	 * "contains" would not match Contains.
	 */
	public static String Contains = "Contains";
	public static String StartsWith = "StartsWith";
	public static String EndsWith = "EndsWith";
	public static String Equals = "Equals";
	public static String EqualsWithCase = "EqualsWithCase";

	/**
	 * Stock app package names, several with an alternative name for other OS releases, so a check
	 * for one app may need both names of a pair.
	 */
	public static final String Package_Market_Vending = "com.android.vending";
	public static final String Package_Market_OS3 = "com.google.android.finsky";
	public static final String Package_Browser = "com.android.browser";
	public static final String Package_Browser_OS4 = "com.google.android.browser";
	public static final String Package_Email = "com.android.email";
	public static final String Package_Email_OS4 = "com.google.android.email";
	public static final String Package_Camera_OS3 = "com.google.android.camera";

	// Accounts
	public static String AccountType_Google = "com.google";
	public static String AccountType_Exchange = "com.android.exchange";

	// DAManager intent
	public static final String Intent_Samsung = "com.norledex.mdm.intent.action.DA";
	public static final String Intent_Samsung_Response = "com.norledex.mdm.intent.action.DAResponse";

	// DAManager Intent Extras
	public static final String Intent_Type = "type";
	public static final String Intent_From = "from";
	public static final String Intent_Actions = "actions";
	public static final String Intent_Settings = "settings";
	public static final String Intent_NotifyonComplete = "notifyoncomplete";
	public static final String Intent_Password_Key = "password"; // extra
																	// key
	public static final String Intent_Password_Value = "<INTENT_PASSWORD_VALUE>"; // extra
																					// value
																					// if
																					// user
																					// do
																					// not
																					// have
																					// password

	public static final String Intent_Result = "result";

	/**
	 * Result texts for a failed install; both begin with "failed - ".
	 */
	public static final String installFailed_marketRestricted = "failed - Google Play is restricted";
	public static final String installFailed_filenotfound = "failed - unable to download app";

	public static String DialledNumber = "diallednumber";
	public static String RedirectedNumber = "redirectednumber";
	public static String IsRedirectedCall = "isredirectedcall";
	public static String MessageID = "messageid";
	public static String TollFreeRedirect = "tollfreeredirect";
	public static String IntlCallRedirectNumber = "intlredirect";
	public static String RestrictedPackageFences = "restrictedpackagefences";
	public static String CallState = "callstate";
	public static String InComingNumber = "incomingnumber";
	public static String CallType = "calltype";

	public static String CurrentNetworkCountryCode = "currentnetworkcountrycode";
	public static String HomeNetworkCountryCode = "homenetworkcountrycode";
	/**
	 * Strings, not ints: Integer.parseInt turns "-1" into -1. Neither field is final, so either
	 * can be reassigned.
	 */
	public static String DocIndex = "-1";
	public static String EAppIndex = "-1";

	/**
	 * Two keys that differ only by the "_next" suffix, so the current and the next ping time are
	 * stored apart.
	 */
	public static String ScheduledPingTimeInMilliSec = "scheduledpingyimeinmillisec";
	public static String ScheduledPingTimeInMilliSec_next = "scheduledpingyimeinmillisec_next";
	public static String ClearPS = "clearps";

	// types
	public static String AuditLogType_Error = "Error";
	public static String AuditLogType_Data = "Data";
	public static String AuditLogType_Wifi = "Wifi";
	public static String AuditLogType_Battery = "Battery";
	public static String AuditLogType_Ping = "Ping";
	public static String AuditLogType_Power = "Power";
	public static String AuditLogType_Application = "Application";
	public static String AuditLogType_Loc = "Location";

	/**
	 * Small int error codes 1 to 3, not keys.
	 */
	public static int Error_EmailEmpty = 1;
	public static int Error_EmailPasswordEmpty = 2;
	public static int Error_EmailUserEmpty = 3;

	// Limits
	// limits for OS settings
	public static String DA_PASSWORD_LENGTH = "dapwdlength";
	public static String DA_PASSWORD_QUALITY = "dapwdquality";
	public static String DA_MAX_FAILED_PW = "damaxfailedpw";
	public static String DA_MAX_TIMETO_LOCK = "damaxtimetolock";

	public static String DA_MinUpper = "daminupper";
	public static String DA_MinLower = "daminlower";
	public static String DA_MinLetters = "daminletters";
	public static String DA_MinNonLetter = "daminnonletter";
	public static String DA_MinNumeric = "daminnumeric";
	public static String DA_MinSymbols = "daminsymbols";
	public static String DA_HistoryLength = "dahistorylength";
	public static String DA_ExpTimeout_inDays = "daexptimeout";

	public static String Flag_ClearEntirePS = "flagclearentireps";
	public static String TIMSPhoneID = "timsphoneid";
	public static String DA_Password = "dapassword";
	public static String DA_Status = "dastatus";
	public static String ActivationCode = "activationcode";
	public static String ActivationDeviceID = "activationdeviceid";
	public static String RemoteWipeOrderID = "remotewipeorderid";

	public static String RemoteWipeCodes = "remotewipecodes";
	public static String BatteryInfo = "batteryinfo";
	public static String AppInstallViaTIMS = "installviatims";

	public static String SIMID = "simid";
	public static String SIMCarrier = "simcarrier";
	public static String NewSIMID = "newsimid";
	public static String NewSIMCarrier = "newsimcarrier";
	public static String NewSIMPhoneNumber = "newsimphonenumber";
	public static String IsRoaming = "isroaming";
	public static String TIMSDeviceType = "timsdevicetype";
	public static String IsTIMSDeviceWifiOnly = "istimsdevicewifionly";

	/**
	 * OrderPS and OrdersQueue are separate keys.
	 */
	public static String OrderPS = "orderps";
	public static String OrdersQueue = "ordersqueue";

	// DateTime settings
	public static String AutoDateTime = "autodatetime";
	public static String TimeFormat = "timeformat";
	public static String DateFormat = "dateformat";
	public static String TimeZone = "timezone";
	public static String DateTimeChangable = "datetimechangable";
	public static String LastDataState = "lastdatastate";
	public static String LastDataStateLog = "lastdatastatelog";
	public static String LastDataReason = "lastdatareason";
	public static String LastDataReasonLog = "lastdatareasonlog";

	// Redirectors
	public static String IROverridable = "iroverridable"; // International
															// redirector
	public static String TFOverridable = "tfoverridable"; // Toll free
															// redirector
	public static String GPSOverridable = "gpsoverridable"; // GPS
	public static String CROverridable = "croverridable"; // Custom call
															// redirector
	public static String DAoverridable = "daoverridable"; // Data agent
															// settings

	public static String CustomRedirect = "customredirect";

	public static String TriedCounter = "triedcounter";

	// rules restrictions

	public static String RestrictionsKey = "restrictionskey";

	public static String RuleViolatedText = "ruleviolatedtext";
	public static String NotifyPending = "notifypending";

	/**
	 * Final names for the three provider groups of settings.
	 */
	public static final String Provider_Settings = "provider_settings";
	public static final String Provider_DASettings = "provider_dasettings";
	public static final String Provider_DateSettings = "provider_datesettings";

	public static String EnterpriseDeviceManager_State = "enterprisedevicemanager_state";
	public static String EnterpriseDeviceManager_UpdateState = "enterprisedevicemanager_updatestate";

	public static String DA_StatusSamsungInteger = "dastatussamsunginteger";
	public static String DA_StatusSamsung = "dastatussamsung";
	public static String DA_VersionSamsung = "daversionsamsung";

	/**
	 * Key under which a database name is stored, not the name itself.
	 */
	public static String DBName = "dbname";

	// Etc
	public static String EntAppInstalled = "entappinstalled";
	public static String EnableRoamingVoice = "enableroamingvoice";
	public static String EnableRoamingSync = "enableroamingsync";
	public static String EnableRoamingData = "enableroamingdata";
	public static String EnableRoamingPush = "enableroamingwappush";
	public static String AllowCRinRoaming = "allowcrinroaming";

	// order control
	public static final String Intent_ApplicationsInfo = "applicationsinfo";
	public static final String Intent_CertInfo = "certinfo";
	public static final String Intent_CertSettings = "certsettings";
	public static final String Intent_EnterpriseDeviceManagerState = "enterprisedevicemanagerstate";

	// applications control
	public static String AllowNonMarketApps = "allownonmarketapps";

	public static String EnableGPS = "enablegps";
	public static String AllowGPSStateChange = "allowgpsstatechange";
	public static String EnableNetworkLocation = "enablenetworklocation";

	public static String AllowScreenCapture = "allowscreencapture";

	public static String CertFiles = "certfiles";
	public static String AddRemoveCertFiles = "addremovecertfiles";

	public static String WifiSettingFences = "wifisettingfences";
	/**
	 * Three type words; "Wifi" equals AuditLogType_Wifi, so comparing strings alone can't tell
	 * which list a value came from.
	 */
	public static final String ProximityType_Wifi = "Wifi";
	public static final String ProximityType_Rest = "Rest";
	public static final String ProximityType_Notify = "Notify"; // just
																// notification
																// alert
																// description

	// geolocation
	public static String GeoFences = "geofences";
	public static String GeoFencesMainSep = ";";
	public static String GeoFencesPairSep = ",";
	/**
	 * Six keys keep the previous fix's latitude, longitude, accuracy, altitude, direction and
	 * speed apart.
	 */
	public static String GPS_PrevLat = "gpsprevlat";
	public static String GPS_PrevLong = "gpsprevlong";
	public static String GPS_PrevAcc = "gpsprevacc";
	public static String GPS_PrevAlt = "gpsprevalt";
	public static String GPS_PrevDir = "gpsprevdir";
	public static String GPS_PrevSpeed = "gpsprevspeed";
	public static String GPS_StoredCoordinates = "gpsstoredcoordinates";

	public static int PendintIntent_ID_ProximityID = 6;
	/**
	 * Extra names for a proximity alert; capitalised and case-sensitive.
	 */
	public static final String INTENT_EXTRA_ProximityID = "ProximityID";
	public static final String INTENT_EXTRA_ProximityLat = "ProximityLatitude";
	public static final String INTENT_EXTRA_ProximityLong = "ProximityLongitude";
	public static final String INTENT_EXTRA_ProximityRad = "ProximityRadius";

	public static String PSCurrentCountryIso = "pscurrentcountryiso";
	public static String PSIsRoaming = "psisroaming";

	/**
	 * Shortcut ids 1000 and 1001 stay apart from the small alarm and notification ids above.
	 */
	public static int SHORTCUT_ID_Main = 1000;
	public static int SHORTCUT_ID_Browser = 1001;
	public static String AppUpdateVersion_NotificationShown = "appupdateversion_notificationshown";

	public static String PS_Install = "psinstall";
	public static String PS_ReInstall = "psreinstall";
	public static String EnableBackup = "enablebackup";
	public static String PS_Manage = "psmanage";
	public static String PS_MDMStatusCheck = "psmdmstatuscheck";
	public static String MainAppUpdateState = "mainappupdatestate";
	/**
	 * A store name rather than a key, and uppercase unlike the keys; if passed as a preferences
	 * file name, changing it points every read at a different, empty store.
	 */
	public static String PREFERENCES_PS = "AMTELMDM_PS";
	/**
	 * Tags wrapping an encrypted value: for "[enc]abc[/enc]", length 14, substring(5, 14 - 6)
	 * gives "abc". The brackets are regex metacharacters, so split or replaceAll needs
	 * Pattern.quote, while indexOf and replace take them literally.
	 */
	public static String PS_EncTag_Start = "[enc]";
	public static String PS_EncTag_End = "[/enc]";
	/**
	 * Constants named after Java types; write PreferenceType.String, since a bare String in type
	 * position still means java.lang.String.
	 */
	public static enum PreferenceType {
		Boolean, String, Int, Float, Long;
	}

	public static String SDCardApkName = "NorledexMDM.apk";

	public static String Planinfo = "planinfo";

	public static String PS_StatsVersionCheck = "psstatsversioncheck";

	/**
	 * Final result texts; Failstr begins "fail - ", the install failure texts above begin "failed
	 * - ".
	 */
	public static final String Failstr = "fail - User Rejected";
	public static final String Sucstr = "success";
}
