/*
 * Groups the string keys for RTUM settings, monthly totals, delta counters and log bookkeeping,
 * plus a few numeric and file-name constants. Only the last three fields are final; code can
 * reassign all the others at runtime.
 */
package com.norledex.mdm.constant.SP;

public class RTUMSPConstants {
	public static String IsRTUMEnabledUser = "isrealtimeusagemonitoringenableduser";
	public static String IsRTUMEnabled = "isrealtimeusagemonitoringenabled";
	public static String RTUMInterval = "rtumpollinterval";
	public static String RTUMTime = "rtumpolltime";
	public static String RTUMDataCaptureInterval = "rtumdatacaptureinterval";
	public static String RTUMDataWifiMonthly = "datawifimonthly";
	public static String RTUMDataNetworkMonthly = "datanetworkmonthly";
	public static String RTUMVoiceMonthly = "voicemonthly";
	public static String RTUMSMSMonthly = "smsmonthly";

	public static String RTUM_SMSCounter = "smscounter";

	// delta or fixed usage values
	public static String RTUM_DeltaData_WiFi_Bytes = "delta_datawifi";
	/**
	 * The delta values drop the rtum prefix and start with delta_, so they stay apart from monthly
	 * keys such as datanetworkmonthly.
	 */
	public static String RTUM_DeltaData_Network_Bytes = "delta_datanetwork";
	public static String RTUM_DeltaVoice_Secs = "delta_voice";
	public static String RTUM_DeltaSMS = "delta_sms";

	public static String RTUMDataFixed = "rtumdatafixed";
	public static String RTUMVoiceFixed = "rtumvoicefixed";
	public static String RTUMTextFixed = "rtumtextfixed";

	public static String IsRTUMLogPending = "isrtumlogpending";

	public static String DataLog = "datalog";
	public static String CallLog = "calllog";
	public static String DataLogsEnabled = "datalogsenabled";
	public static String CallLogsEnabled = "calllogsenabled";
	public static String SmsLogsEnabled = "smslogsenabled";

	public static String InvoiceCutOff = "invoicecutoff";

	public static String RTUMSMSSentLastLogTime = "rtumsmssentlastlogtime";

	public static String ScheduledRTUMTimeInMilliSec = "scheduledrtumtimeinmillisec";
	/**
	 * This value is the one above with _next appended, so the two remain distinct entries.
	 */
	public static String ScheduledRTUMTimeInMilliSec_next = "scheduledrtumtimeinmillisec_next";

	/**
	 * These four keys differ only in mobile or other and in or out; the key after them holds the
	 * capture time.
	 */
	public static String DataLog_Mobile_LastIn = "datalogmobilelastin";
	public static String DataLog_Mobile_LastOut = "datalogmobilelastout";
	public static String DataLog_Other_LastIn = "datalogotherlastin";
	public static String DataLog_Other_LastOut = "datalogotherlastout";

	public static String DataLog_LastCapturedTimeInMilli = "dataloglastcapturedtimeinmilli";

	/**
	 * This field is not final, so any code can change this limit of 150 at runtime for every
	 * reader.
	 */
	public static int RTUMSMSSentLogLastMax = 150;

	/**
	 * The extension carries its own dot and the prefix ends in an underscore. A name built as
	 * prefix + part + extension, such as norledex_mess_1.txt, needs no extra separators.
	 */
	public static final String messageFileExtension = ".txt";
	public static final String messageFileName = "norledex_mess_";
	public static final int diverNo = 5000;
}
