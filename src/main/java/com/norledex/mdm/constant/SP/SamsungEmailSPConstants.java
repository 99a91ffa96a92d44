/*
 * Names the string keys for an Eml account, an EAS account and the email size and permission
 * limits. The Eml keys describe an incoming server and an outgoing server in matching sets. The
 * EAS keys cover identity, sync options, peak scheduling and server connection. Every field is
 * public, static and not final.
 */
package com.norledex.mdm.constant.SP;

public class SamsungEmailSPConstants {

	/**
	 * IsEmailEnabledUser and IsEmailEnabled are two separate keys, as are the two IsExchange keys
	 * below, so setting one never sets the other.
	 */
	public static String IsEmailEnabledUser = "isemailenableduser";

	public static String IsExchangeEnabledUser = "isexchangeenableduser";

	public static String IsEmailEnabled = "isemailenabled";
	public static String IsExchangeEnabled = "isexchangeenabled";

	public static String EmlAlwaysVibrateOnEmailNotification = "emlalwaysvibrateonemailnotification";
	public static String EmlSilentVibrateOnEmailNotification = "emlsilentvibrateonemailnotification";

	public static String EmlDisplayName = "emldisplayname";
	public static String EmlSenderName = "emlsendername";
	public static String EmlEmailAddress = "emlemailaddress";
	public static String EmlSignature = "emlsignature";
	public static String EmlIsNotify = "emlisnotify";
	public static String EmlIsDefaultAccount = "emlisdefaultaccount";
	/**
	 * Each of the eight InComing keys has an OutGoing twin below with the same suffix, from
	 * protocol through password. A naming change to one set must be mirrored in the other.
	 */
	public static String EmlInComingProtocol = "emlincomingprotocol";
	public static String EmlInComingServerAddress = "emlincomingserveraddress";
	public static String EmlInComingServerPort = "emlincomingserverport";
	public static String EmlInComingServerUseSSL = "emlincomingserverusessl";
	public static String EmlInComingServerUseTLS = "emlincomingserverusetls";
	public static String EmlInComingServerAcceptAllCerts = "emlincomingserveracceptallcerts";
	public static String EmlInComingServerLogin = "emlincomingserverlogin";
	public static String EmlInComingServerPassword = "emlincomingserverpassword";
	public static String EmlOutGoingProtocol = "emloutgoingprotocol";
	public static String EmlOutGoingServerAddress = "emloutgoingserveraddress";
	public static String EmlOutGoingServerPort = "emloutgoingserverport";
	public static String EmlOutGoingServerUseSSL = "emloutgoingserverusessl";
	public static String EmlOutGoingServerUseTLS = "emloutgoingserverusetls";
	public static String EmlOutGoingServerAcceptAllCerts = "emloutgoingserveracceptallcerts";
	public static String EmlOutGoingServerLogin = "emloutgoingserverlogin";
	public static String EmlOutGoingServerPassword = "emloutgoingserverpassword";

	/**
	 * The EAS keys are a separate set from the Eml keys, so a value stored under emlemailaddress
	 * is not found under easemailaddress.
	 */
	public static String EASEmailAddress = "easemailaddress";

	public static String EASDomain = "easdomain";
	public static String EASEmailUser = "easemailuser";
	public static String EASEmailPassword = "easemailpassword";
	public static String EASEmailDisplayname = "easemaildisplayname";

	public static String EASEmailSignature = "easemailsignature";
	public static String EASEmailSendername = "easemailsendername";

	public static String EASCalendarSync = "eascalendarsync";
	public static String EASContactsSync = "eascontactssync";
	public static String EASTasksSync = "eastaskssync";
	public static String EASNotesSync = "easnotessync";

	/**
	 * EASSyncLookBack and EASCalendarSyncLookBack are distinct keys with different values.
	 */
	public static String EASSyncLookBack = "eassynclookback";

	public static String EASSyncInterval = "eassyncinterval";
	public static String EASCalendarSyncLookBack = "eascalendarsynclookback";
	/**
	 * The field name and its value both use the spelling retrival, and any lookup must use this
	 * exact string.
	 */
	public static String EASRetrivalSize = "easretrivalsize";
	public static String EASRoamingSync = "easroamingsync";

	public static String EASPeakDays = "easpeakdays";
	public static String EASPeakStart = "easpeakstart";
	public static String EASPeakEnd = "easpeakend";
	public static String EASOffPeakSync = "easoffpeaksync";

	/**
	 * The SSL, TLS and AcceptAllCerts keys here belong only to EAS and are separate from the Eml
	 * server flags of the same names.
	 */
	public static String EASServerAddress = "easserveraddress";
	public static String EASUseSSL = "easusessl";
	public static String EASUseTLS = "easusetls";
	public static String EASServerPathPrefix = "easserverpathprefix";
	public static String EASAcceptAllCerts = "easacceptallcerts";
	public static String EASNotificationMode = "easnotificationmode";
	public static String EASNotifyNew = "easnotifynew";
	public static String EASDefaultAccount = "easdefaultaccount";
	public static String EASVersion = "easversion";

	/**
	 * Each of these eight values is its field name in lower case, including the setMax and allow
	 * prefixes.
	 */
	public static String setMaxCalendarAgeFilterSize = "setmaxcalendaragefiltersize";
	public static String setMaxEmailAgeFilterSize = "setmaxemailagefiltersize";
	public static String setMaxEmailBodyTruncationSize = "setmaxemailbodytruncationsize";
	public static String setMaxEmailHTMLBodyTruncationSize = "setmaxemailhtmlbodytruncationsize";
	public static String allowInComingAttachmentsSize = "allowincomingattachmentssize";
	public static String allowInComingAttachments = "allowincomingattachments";
	public static String allowEmailNotificationsState = "allowemailnotificationsstate";
	public static String allowEmailSettingsChange = "allowemailsettingschange";

}
