/*
 * Schedules, replaces and cancels the app's repeating AlarmManager broadcasts for five jobs: ping,
 * GPS capture, GPS send, RTUM and RTUM data capture. Each job has its own receiver class and a
 * fixed PendingIntent request code (1 ping, 2 GPS capture, 3 GPS send, 4 RTUM, 5 RTUM data
 * capture). The start and stop methods for a job must build a matching PendingIntent, so that a
 * new start replaces the old alarm and a cancel finds it. The update methods compare the previous
 * setting strings with the current ones in a DataContext and reschedule only when something
 * changed. startAllServicesAndAlarms runs the startup sequence, and most methods catch and log
 * their own exceptions instead of throwing.
 */
package com.norledex.mdm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.NorledexBGService;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.receiver.ReceiverAlarmGPSSend;
import com.norledex.mdm.receiver.ReceiverAlarmLocationCapture;
import com.norledex.mdm.receiver.ReceiverAlarmPing;
import com.norledex.mdm.receiver.ReceiverAlarmRTUM;
import com.norledex.mdm.receiver.ReceiverAlarmRTUMDataCapture;

import java.util.Calendar;

/**
 * Holds no state of its own; every scheduled alarm lives in the system AlarmManager, keyed by
 * receiver class and request code.
 */
public class AlarmUtils {
    public static final String TAG = "AlarmUtils";

    /**
     * Schedules the ping alarm on the wall clock with RTC_WAKEUP, so it wakes the device, and then
     * repeats every lngInterval ms. The context always comes from Utils.GetContext(null). Because
     * it uses request code 1 with FLAG_UPDATE_CURRENT, a second call replaces the existing ping
     * alarm and its extras rather than adding another.
     */
    public static void startPingAlarm(String callFrom, long lngDelay, long lngInterval, String strAlarmName, String strAlarmType, String strAlarmStartFrom) {
        try {
            Utils.Log("AMTELMDM_Utils", ("StartAlarmService_Ping for milli " + lngInterval + " from " + strAlarmStartFrom));
            Context context = Utils.GetContext(null);

            Calendar cal = Calendar.getInstance();
            // A positive delay pushes the first broadcast into the future, for example lngDelay
            // 60000 fires one minute from now. Zero or a negative value fires at once.
            if (lngDelay > 0) {
                cal.setTimeInMillis(System.currentTimeMillis() + lngDelay);
            } else {
                cal.setTimeInMillis(System.currentTimeMillis());
            }

            Intent intent = new Intent(context, ReceiverAlarmPing.class);
            intent.putExtra("alarmname", strAlarmName);
            intent.putExtra("alarmtype", strAlarmType);
            intent.putExtra("alarmstartfrom", strAlarmStartFrom);

            // Code 1 must equal the one used in StopAlarmService_Ping and isPingAlarmRunning.
            // Android matches PendingIntents by request code and intent target but ignores extras,
            // so the differing alarmstartfrom values do not prevent a match.
            PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lngInterval, sender);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "startPingAlarm", e);
        }
    }

    /**
     * Reschedules the ping only when PeriodicPollInterval or PeriodicPollTime differs,
     * case-insensitively, from the previous value passed in. The computed interval serves as both
     * the first delay and the period, so the first ping after a change arrives one interval later,
     * not at once. A null previous string throws inside the try and is only logged, which leaves
     * the current alarm as it was.
     */
    public static void updatePingAlarm(DataContext dc, String strPrevPingInt, String strPrevPingTime) {
        try {
            Utils.Log("AlarmUtils", "DC ping before int,time = " + strPrevPingInt + ", " + strPrevPingTime);
            String strCurrPingInt = Utils.cStr(dc.getPS(Constants.PeriodicPollInterval));
            String strCurrPingTime = Utils.cStr(dc.getPS(Constants.PeriodicPollTime));
            // Example: previous "15" and "09:00" against current "15" and "10:00" gives a time
            // mismatch, so the alarm is rebuilt with alarmstartfrom "psupdate".
            if (!strPrevPingInt.equalsIgnoreCase(strCurrPingInt) || !strPrevPingTime.equalsIgnoreCase(strCurrPingTime)) {
                long calcInterval = PingUtils.CalculatePingInterval(true, true);
                startPingAlarm("PingService", calcInterval, calcInterval, "ping", "rep", "psupdate");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "updatePingAlarm", e);
        }
    }

    /**
     * Cancels the ping alarm by rebuilding an equivalent PendingIntent (same receiver, request
     * code 1). The "stop" extra does not affect matching. A null context falls back to
     * Utils.GetContext(null).
     */
    public static void StopAlarmService_Ping(Context context) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent stopIntent = new Intent(context, ReceiverAlarmPing.class);
            stopIntent.putExtra("alarmname", "ping");
            stopIntent.putExtra("alarmtype", "rep");
            stopIntent.putExtra("alarmstartfrom", "stop");
            PendingIntent pStopIntent = PendingIntent.getBroadcast(context, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT); //1 - has to match start alarm
            am.cancel(pStopIntent);
            Utils.Log("AMTELMDM_Utils", "StopAlarmService_Ping.");
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StopAlarmService_Ping", e);
        }
    }

    /**
     * Looks up the ping PendingIntent with FLAG_NO_CREATE, which returns null instead of creating
     * one when no match exists. bRunning starts as true, so any exception during the checks is
     * reported as running.
     */
    public static boolean isPingAlarmRunning(String strCalledFrom, Context context) {
        boolean bRunning = true;
        try {
            if (context == null)
                context = Utils.GetContext(null);

            Intent iStart = new Intent(context, ReceiverAlarmPing.class);
            iStart.putExtra("alarmname", "ping");
            iStart.putExtra("alarmtype", "rep");
            iStart.putExtra("alarmstartfrom", "start");
            PendingIntent pStartIntent = PendingIntent.getBroadcast(context, 1, iStart, PendingIntent.FLAG_NO_CREATE); //must match start. FLAG_NO_CREATE - it will not create alarm if not there

            Intent iReStart = new Intent(context, ReceiverAlarmPing.class);
            iReStart.putExtra("alarmname", "ping");
            iReStart.putExtra("alarmtype", "rep");
            iReStart.putExtra("alarmstartfrom", "restart");
            PendingIntent pReStartIntent = PendingIntent.getBroadcast(context, 1, iReStart, PendingIntent.FLAG_NO_CREATE); //must match start. FLAG_NO_CREATE - it will not create alarm if not there

            Intent iReportIntent = new Intent(context, ReceiverAlarmPing.class);
            iReportIntent.putExtra("alarmname", "ping");
            iReportIntent.putExtra("alarmtype", "rep");
            iReportIntent.putExtra("alarmstartfrom", "psupdate");
            PendingIntent pReportIntent = PendingIntent.getBroadcast(context, 1, iReportIntent, PendingIntent.FLAG_NO_CREATE); //must match start. FLAG_NO_CREATE - it will not create alarm if not there

            // Since matching ignores extras, the three lookups differ only in the extras they
            // carry. The method reports not running only when all three come back null.
            if (pStartIntent == null && pReStartIntent == null && pReportIntent == null) {
                bRunning = false;
                Utils.Log("AMTELMDM_Utils", "********** isPingAlarmRunning. NOT exists. strFrom = " + strCalledFrom);
            }
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "isPingAlarmRunning", e);
        }
        return bRunning;
    }

    /**
     * Reschedules the GPS send alarm only when the caller reports changes and GPSSendInterval,
     * read in minutes, differs from the previous string. The new alarm fires first after one full
     * interval, because the same value is passed as delay and period.
     */
    public static void UpdateAlarmServices_GPSSend(DataContext dc, boolean bHasChanges, String strPrevGPSSendInt) {
        try {
            //gps
            String strCurrGPSCapInt = Utils.cStr(dc.getPS(LocationSPConstants.GPSSendInterval));
            Utils.Log("AlarmUtils", "DC gps send bef,after = " + strPrevGPSSendInt + ", " + strCurrGPSCapInt);
            if (bHasChanges && !strPrevGPSSendInt.equalsIgnoreCase(strCurrGPSCapInt)) {
                Utils.Log("AlarmUtils", "DC GPS Send changed. updating alarms gpsSend. mins = " + strCurrGPSCapInt);

                int gpsInt = Utils.cInt(dc.getPS(LocationSPConstants.GPSSendInterval));
                // A zero interval would make setRepeating fire continuously, so zero falls back to
                // one minute.
                if (gpsInt == 0) {
                    gpsInt = 1; // set interval as 1 min by default
                }
                // Minutes to milliseconds, for example 5 becomes 5 * 60 * 1000 = 300000 ms.
                long lngGPSInterval = gpsInt * 60 * 1000;
                StartAlarmService_GPSSend("GPSSend", Utils.GetContext(null), lngGPSInterval, lngGPSInterval,
                        "gps", "rep", "psupdate");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "UpdateAlarmServices_GPSSend", e);
        }
    }

    /**
     * Same flow as the GPS send update, but it reads GPSCaptureInterval and reschedules the
     * capture alarm, which uses request code 2 and ReceiverAlarmLocationCapture.
     */
    public static void UpdateAlarmServices_GPSCapture(DataContext dc, boolean bHasChanges, String strPrevGPSCapInt) {
        try {
            //gps
            String strCurrGPSCapInt = Utils.cStr(dc.getPS(LocationSPConstants.GPSCaptureInterval));
            Utils.Log(TAG, "DC gps capture bef,after = " + strPrevGPSCapInt + ", " + strCurrGPSCapInt);
            if (bHasChanges && !strPrevGPSCapInt.equalsIgnoreCase(strCurrGPSCapInt)) {
                Utils.Log(TAG, "DC GPSCap changed. updating alarms gpsCap. mins = " + strCurrGPSCapInt);

                int gpsInt = Utils.cInt(dc.getPS(LocationSPConstants.GPSCaptureInterval));
                if (gpsInt == 0) {
                    gpsInt = 1; // set interval as 1 min by default
                }
                // Example: "10" minutes becomes 600000 ms, used both as the first delay and as the
                // repeat period.
                long lngGPSInterval = gpsInt * 60 * 1000;
                StartAlarmService_GPSCapture("GPSCapture", Utils.GetContext(null), lngGPSInterval, lngGPSInterval,
                        "gps", "rep", "psupdate");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "UpdateAlarmServices_GPSCapture", e);
        }
    }

    /**
     * Cancels both GPS alarms, capture (code 2) and send (code 3). Only when bSendLogsToServer is
     * set does it push the stored GPS logs through LocationUtils, and it does so after the alarms
     * are cancelled. A null context falls back to Utils.GetContext(null).
     */
    public static void StopAlarmService_GPS(Context context, DataContext dc, boolean bSendLogsToServer) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent stopIntent = new Intent(context, ReceiverAlarmLocationCapture.class);
            stopIntent.putExtra("alarmname", "gps");
            stopIntent.putExtra("alarmtype", "rep");
            stopIntent.putExtra("alarmstartfrom", "stop");
            // Code 2 and ReceiverAlarmLocationCapture must match StartAlarmService_GPSCapture,
            // otherwise the cancel finds nothing.
            PendingIntent pStopIntent = PendingIntent.getBroadcast(context, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT); //2 - has to match start alarm
            am.cancel(pStopIntent);

            Intent stopGPSSendIntent = new Intent(context, ReceiverAlarmGPSSend.class);
            stopGPSSendIntent.putExtra("alarmname", "gps");
            stopGPSSendIntent.putExtra("alarmtype", "rep");
            stopGPSSendIntent.putExtra("alarmstartfrom", "stop");
            // Code 3 and ReceiverAlarmGPSSend must match StartAlarmService_GPSSend.
            PendingIntent pGPSSendIntntStopIntent = PendingIntent.getBroadcast(context, 3, stopGPSSendIntent, PendingIntent.FLAG_UPDATE_CURRENT); //3 - has to match start alarm
            am.cancel(pGPSSendIntntStopIntent);
            // sync gps logs to server if requested
            if (bSendLogsToServer) {
                // A DataContext is created only on this path, because the log upload is the only
                // step here that needs one.
                if (dc == null)
                    dc = new DataContext();
                LocationUtils.sendGPSLogsToServer("StopAlarmService_GPS", context, dc);
                Utils.Log("AMTELMDM_Utils", "StopAlarmService_GPS. synched with server. ");
            } else {
                Utils.Log("AMTELMDM_Utils", "StopAlarmService_GPS.");
            }
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StopAlarmService_GPS", e);
        }
    }

    /**
     * Starts both GPS alarms, but only when IsGPSEnabled returns true. Otherwise nothing is
     * scheduled and any existing alarms are left untouched. Capture and send each sit in their own
     * try, so a failure in one does not stop the other. Each alarm's first broadcast comes one
     * interval after now.
     */
    public static void StartAlarmService_GPS(DataContext localDC) {
        try {
            Context context = Utils.GetContext(null);

            if (localDC == null)
                localDC = new DataContext(context);

            if (localDC.IsGPSEnabled()) {
                try {
                    // The capture interval is in minutes; zero becomes one minute, that is 60000
                    // ms.
                    int gpsInt = Utils.cInt(localDC.getPS(LocationSPConstants.GPSCaptureInterval));
                    if (gpsInt == 0) {
                        gpsInt = 1; // set interval as 1 min by default
                    }
                    long lngInterval = gpsInt * 60 * 1000;
                    StartAlarmService_GPSCapture("GPSCapture", context, lngInterval, lngInterval,
                            "gps", "rep", "start");
                    Utils.Log("AMTELMDM_Utils", "StartAlarmService_GPS_Capture for mins " + gpsInt);

                } catch (Exception e) {
                    Utils.LogError("AMTELMDM_Utils", "StartAlarmService_GPS GPSCapture", e);
                }

                //gps send also
                try {
                    // The send interval is read separately from the capture interval, so the two
                    // alarms can run at different rates.
                    int gpsSendInt = Utils.cInt(localDC.getPS(LocationSPConstants.GPSSendInterval));
                    if (gpsSendInt == 0) {
                        gpsSendInt = 1; // set interval as 1 min by default
                    }
                    long lngGPSSendInterval = gpsSendInt * 60 * 1000;
                    StartAlarmService_GPSSend("GPSSend", context, lngGPSSendInterval, lngGPSSendInterval,
                            "gps", "rep", "start");
                    Utils.Log("AMTELMDM_Utils", "StartAlarmService_GPSSend for mins " + gpsSendInt);
                } catch (Exception e) {
                    Utils.LogError("AMTELMDM_Utils", "StartAlarmService_GPS GPSSend", e);
                }
            }
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_GPS", e);
        }
    }

    /**
     * Same scheduling as startPingAlarm, but it takes a context (null falls back to
     * Utils.GetContext) and targets ReceiverAlarmLocationCapture with request code 2. Repeat calls
     * replace the previous capture alarm.
     */
    public static void StartAlarmService_GPSCapture(String callFrom, Context context, long lngDelay, long lngInterval, String strAlarmName, String strAlarmType, String strAlarmStartFrom) {
        try {
            Utils.Log("AMTELMDM_Utils", ("StartAlarmService_GPSCapture for milli " + lngInterval + " from " + strAlarmStartFrom));
            if (context == null)
                context = Utils.GetContext(null);

            Calendar cal = Calendar.getInstance();
            if (lngDelay > 0) {
                cal.setTimeInMillis(System.currentTimeMillis() + lngDelay);
            } else {
                cal.setTimeInMillis(System.currentTimeMillis());
            }

            Intent intent = new Intent(context, ReceiverAlarmLocationCapture.class);
            intent.putExtra("alarmname", strAlarmName);
            intent.putExtra("alarmtype", strAlarmType);
            intent.putExtra("alarmstartfrom", strAlarmStartFrom);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing code-2 intent, so the
            // receiver sees the latest alarmstartfrom, such as "start" or "psupdate".
            PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT); //2 - has to match stop alarm

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lngInterval, sender);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_GPSCapture", e);
        }
    }

    /**
     * Schedules the GPS send alarm on ReceiverAlarmGPSSend with request code 3. A later call
     * replaces the earlier one, and StopAlarmService_GPS cancels it.
     */
    public static void StartAlarmService_GPSSend(String callFrom, Context context, long lngDelay, long lngInterval, String strAlarmName, String strAlarmType, String strAlarmStartFrom) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            Utils.Log("AMTELMDM_Utils", ("StartAlarmService_GPSSend for milli " + lngInterval + " from " + strAlarmStartFrom));
            Calendar cal = Calendar.getInstance();
            if (lngDelay > 0) {
                cal.setTimeInMillis(System.currentTimeMillis() + lngDelay);
            } else {
                cal.setTimeInMillis(System.currentTimeMillis());
            }

            Intent intent = new Intent(context, ReceiverAlarmGPSSend.class);
            intent.putExtra("alarmname", strAlarmName);
            intent.putExtra("alarmtype", strAlarmType);
            intent.putExtra("alarmstartfrom", strAlarmStartFrom);

            PendingIntent sender = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT); //3 - has to match stop alarm
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lngInterval, sender);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_GPSSend", e);
        }
    }

    /**
     * Reschedules RTUM data capture only when the caller reports changes and
     * RTUMDataCaptureInterval differs from the previous string. The alarm is built from
     * Utils.GetContext(null), not from the context parameter.
     */
    public static void UpdateAlarmServices_RTUMData(DataContext dc, Context context, boolean bHasChanges, String strPrevRTUMDataCapInt) {
        try {
            //rtum data capture - interval is in minutes
            String strCurrRTUMDataCapInt = Utils.cStr(dc.getPS(RTUMSPConstants.RTUMDataCaptureInterval));
            Utils.Log(TAG, "DC rtum data capture bef,after = " + strPrevRTUMDataCapInt + ", " + strCurrRTUMDataCapInt);
            if (bHasChanges && !strPrevRTUMDataCapInt.equalsIgnoreCase(strCurrRTUMDataCapInt)) {
                Utils.Log(TAG, "DC RTUMDataCap changed. updating alarms rtumDataCap. mins = " + strCurrRTUMDataCapInt);

                int rtumDataInt = Utils.cInt(dc.getPS(RTUMSPConstants.RTUMDataCaptureInterval));
                // For this job zero falls back to ten minutes, not one: 10 * 60 * 1000 = 600000
                // ms.
                if (rtumDataInt == 0) {
                    rtumDataInt = 10; // set interval as 10 mins by default
                }
                // Example: "30" minutes gives 1800000 ms, used both as the first delay and as the
                // period.
                long lngRTUMDataCaptureInterval = rtumDataInt * 60 * 1000;
                StartAlarmService_RTUMDataCapture("RTUMDataCapture", Utils.GetContext(null), lngRTUMDataCaptureInterval, lngRTUMDataCaptureInterval,
                        "rtumdatacapture", "rep", "psupdate");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "UpdateAlarmServices_RTUMData", e);
        }
    }

    /**
     * Turns a minutes string into the data-capture alarm, with zero meaning ten minutes. It does
     * not check whether data logs are enabled; startAllServicesAndAlarms checks
     * IsRTUMDataLogsEnabled before calling it.
     */
    public static void StartAlarmService_RTUMData(String callFrom, Context context, String strRTUMDataInterval) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            int rtumIntervalInMins = Utils.cInt(strRTUMDataInterval);
            if (rtumIntervalInMins == 0) {
                rtumIntervalInMins = 10; // set interval as 10 mins by default
            }
            long lngRTUMCaptureInterval = rtumIntervalInMins * 60 * 1000;
            StartAlarmService_RTUMDataCapture("RTUMDataCapture", context, lngRTUMCaptureInterval, lngRTUMCaptureInterval,
                    "rtumdatacapture", "rep", "start");
            Utils.Log("AMTELMDM_Utils", "StartAlarmService RTUMData Capture for mins " + rtumIntervalInMins);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_RTUMData", e);
        }
    }

    /**
     * Cancels the data-capture alarm by matching receiver ReceiverAlarmRTUMDataCapture and request
     * code 5. StopAlarmService_RTUM calls it too.
     */
    public static void StopAlarmService_RTUMDataCapture(Context context) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent stopIntent = new Intent(context, ReceiverAlarmRTUMDataCapture.class);
            stopIntent.putExtra("alarmname", "rtumdatacapture");
            stopIntent.putExtra("alarmtype", "rep");
            stopIntent.putExtra("alarmstartfrom", "stop");
            PendingIntent pStopIntent = PendingIntent.getBroadcast(context, 5, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT); // has to match start alarm
            am.cancel(pStopIntent);
            Utils.Log("AMTELMDM_Utils", "StopAlarmService RTUMData Capture.");
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StopAlarmService_RTUMDataCapture", e);
        }
    }

    /**
     * Acts only when the caller says RTUM keys were present. It reschedules when RTUMInterval or
     * RTUMTime changed, using RTUMUtils.CalculateRTUMInterval(true, true, false) as both delay and
     * period. StartAlarmService_RTUM then checks again that RTUM is enabled before anything is
     * scheduled.
     */
    public static void UpdateAlarmServices_RTUM(DataContext dc, boolean bRtumKeysPresent, String strPrevRTUMInt, String strPrevRTUMTime) {
        try {
            boolean bHasRTUMKeys = bRtumKeysPresent;
            Utils.Log(TAG, "DC bHasRTUMKeys = " + bHasRTUMKeys);
            Utils.Log(TAG, "DC RTUM before int,time = " + strPrevRTUMInt + ", " + strPrevRTUMTime);
            if (bHasRTUMKeys) {
                String strCurrRTUMInt = Utils.cStr(dc.getPS(RTUMSPConstants.RTUMInterval));
                String strCurrRTUMTime = Utils.cStr(dc.getPS(RTUMSPConstants.RTUMTime));
                Utils.Log(TAG, "DC rtum after int,time = " + strCurrRTUMInt + ", " + strCurrRTUMTime);
                // Either field changing is enough; for example an unchanged interval with a new
                // time still reschedules.
                if (!strPrevRTUMInt.equalsIgnoreCase(strCurrRTUMInt) ||
                        !strPrevRTUMTime.equalsIgnoreCase(strCurrRTUMTime)) {
                    Utils.Log(TAG, "DC RTUMKeys changed. updating alarms rtum. ");
                    long calcInterval = RTUMUtils.CalculateRTUMInterval(true, true, false);
                    StartAlarmService_RTUM("RTUMService", Utils.GetContext(null), calcInterval, calcInterval, "psupdate");
                }
            } else {
                Utils.Log(TAG, "DC bHasRTUMKeys - not there");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "UpdateAlarmServices_RTUM", e);
        }
    }

    /**
     * Schedules RTUM data capture on ReceiverAlarmRTUMDataCapture with request code 5, replacing
     * any previous data-capture alarm.
     */
    public static void StartAlarmService_RTUMDataCapture(String callFrom, Context context, long lngDelay, long lngInterval, String strAlarmName, String strAlarmType, String strAlarmStartFrom) {
        try {
            Utils.Log("AMTELMDM_Utils", ("StartAlarmService RTUMData Capture for milli " + lngInterval + " from " + strAlarmStartFrom));
            if (context == null)
                context = Utils.GetContext(null);

            Calendar cal = Calendar.getInstance();
            if (lngDelay > 0) {
                cal.setTimeInMillis(System.currentTimeMillis() + lngDelay);
            } else {
                cal.setTimeInMillis(System.currentTimeMillis());
            }

            Intent intent = new Intent(context, ReceiverAlarmRTUMDataCapture.class);
            intent.putExtra("alarmname", strAlarmName);
            intent.putExtra("alarmtype", strAlarmType);
            intent.putExtra("alarmstartfrom", strAlarmStartFrom);

            // Code 5 must match StopAlarmService_RTUMDataCapture for the cancel to find this
            // alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT); //5 - has to match stop alarm

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lngInterval, sender);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_RTUMDataCapture", e);
        }
    }

    /**
     * Builds a fresh DataContext from the context and schedules the RTUM alarm (code 4) only when
     * IsRTUMEnabled is true. If RTUM is disabled, nothing happens and any existing RTUM alarm
     * keeps running. The alarmname and alarmtype extras are fixed here; only alarmstartfrom comes
     * from the caller.
     */
    public static void StartAlarmService_RTUM(String callFrom, Context context, long lngDelay, long lngInterval, String strAlarmStartFrom) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            DataContext dc = new DataContext(context);
            if (dc.IsRTUMEnabled()) {
                Utils.Log("AMTELMDM_Utils", ("StartAlarmService_RTUM for milli " + lngInterval + " from " + strAlarmStartFrom));
                Calendar cal = Calendar.getInstance();
                if (lngDelay > 0) {
                    cal.setTimeInMillis(System.currentTimeMillis() + lngDelay);
                } else {
                    cal.setTimeInMillis(System.currentTimeMillis());
                }

                Intent intent = new Intent(context, ReceiverAlarmRTUM.class);
                intent.putExtra("alarmname", "rtum");
                intent.putExtra("alarmtype", "rep");
                intent.putExtra("alarmstartfrom", strAlarmStartFrom);

                PendingIntent sender = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT); //4 - has to match stop alarm
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), lngInterval, sender);
            }
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StartAlarmService_RTUM", e);
        }
    }

    /**
     * Cancels the RTUM alarm (code 4) and then the data-capture alarm. Stopping RTUM therefore
     * always stops data capture, although starting RTUM does not start it.
     */
    public static void StopAlarmService_RTUM(Context context) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent stopIntent = new Intent(context, ReceiverAlarmRTUM.class);
            stopIntent.putExtra("alarmname", "rtum");
            stopIntent.putExtra("alarmtype", "rep");
            stopIntent.putExtra("alarmstartfrom", "stop");

            PendingIntent pStopIntent = PendingIntent.getBroadcast(context, 4, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT); //4 - has to match start alarm
            am.cancel(pStopIntent);
            Utils.Log("AMTELMDM_Utils", "StopAlarmService_RTUM.");

            // rtum data capture stops along with rtum
            StopAlarmService_RTUMDataCapture(context);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "StopAlarmService_RTUM", e);
        }
    }

    /**
     * Startup sequence with three independent try blocks: the background service, then the ping,
     * RTUM and GPS alarms, then RTUM data capture. A failure in one block is logged and the later
     * blocks still run. A null dc is replaced by new DataContext() with no arguments.
     */
    public static void startAllServicesAndAlarms(String strCalledFrom, Context context, DataContext dc) {
        if (context == null)
            context = Utils.GetContext(null);

        if (dc == null)
            dc = new DataContext();

        // Bg Service - started from here itself
        try {
            Utils.Log("AMTELMDM_Utils", "startAllServicesAndAlarms - from = " + strCalledFrom);
            Utils.Log("AMTELMDM_Utils", "BGService - starting ");
            Intent serviceIntent = new Intent(context, NorledexBGService.class);
            serviceIntent.putExtra("extraData", "somedata NorledexBGService");
            // startService can throw, for example when the app is in the background on newer
            // Android versions. The catch keeps that from blocking the alarm setup below.
            context.startService(serviceIntent);
        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "startAllServicesAndAlarms BGService", e);
        }

        try {
            // Ping, RTUM scheduling and GPS share one try, so an exception from setupPingAlarm
            // skips the RTUM and GPS steps that follow it.
            PingUtils.setupPingAlarm();

            //About RTUM
            RTUMUtils.GetScheduledRTUMTime(true);

            //Location Captures
            StartAlarmService_GPS(dc);

        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "startAllServicesAndAlarms Alarms", e);
        }

        // Start the Data collection
        try {
            // if enabled
            if (dc.IsRTUMDataLogsEnabled()) {
                // Start the logs
                String strRTUMDataInt = Utils.cStr(dc.getPS(RTUMSPConstants.RTUMDataCaptureInterval));
                StartAlarmService_RTUMData(strCalledFrom, context, strRTUMDataInt);
            }

        } catch (Exception e) {
            Utils.LogError("AMTELMDM_Utils", "startAllServicesAndAlarms StartAlarmService_RTUMData", e);
        }
    }
}
