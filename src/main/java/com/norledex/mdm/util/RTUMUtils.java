package com.norledex.mdm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.provider.CallLog;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.RTUMSPConstants;


/**
 * Real-time usage monitoring: voice seconds, sent SMS and data bytes are counted into the delta
 * keys (RTUM_Delta*) and the logs CallLog and DataLog, and sent to the server on the RTUM schedule
 * (RTUMTime, a time of day, then every RTUMInterval minutes). Log entries are separated by "#!?",
 * their fields by "-->": CallLog date, type, seconds, number; DataLog time, mobile bytes, other
 * bytes.
 */
public class RTUMUtils {
    public static final String TAG = "AMTELMDM_RTUMUtils";

    private static final long DefaultRTUMInterval_millisec = 24 * 60 * 60 * 1000L;

    /**
     * The sync period in ms from RTUMInterval (minutes). When it is empty or 0 the result is one
     * day with bUseDefault, else 0. bSaveNext stores the run after the scheduled one in
     * ScheduledRTUMTimeInMilliSec_next.
     */
    public static long CalculateRTUMInterval(boolean bUseDefault, boolean bLog, boolean bSaveNext) {
        long lInterval = 0;
        try {
            DataContext dc = new DataContext();
            lInterval = Utils.cLong(dc.getPS(RTUMSPConstants.RTUMInterval)) * 60 * 1000L;
            if (lInterval <= 0)
                lInterval = bUseDefault ? DefaultRTUMInterval_millisec : 0;

            if (bSaveNext && lInterval > 0 && !dc.getPS(RTUMSPConstants.ScheduledRTUMTimeInMilliSec).equals(""))
                dc.setPS(RTUMSPConstants.ScheduledRTUMTimeInMilliSec_next, Utils.cLong(dc.getPS(RTUMSPConstants.ScheduledRTUMTimeInMilliSec)) + lInterval);
            if (bLog)
                Utils.Log(TAG, "CalculateRTUMInterval ms = " + lInterval);
        } catch (Exception e) {
            Utils.LogError(TAG, "CalculateRTUMInterval", e);
            lInterval = bUseDefault ? DefaultRTUMInterval_millisec : 0;
        }
        return lInterval;
    }

    /**
     * Works out the next sync time after now: RTUMTime today, moved by whole intervals (now plus
     * one interval when RTUMTime is empty). Stores it in ScheduledRTUMTimeInMilliSec and, with
     * bStartAlarm, (re)starts the RTUM alarm for it.
     */
    public static long GetScheduledRTUMTime(boolean bStartAlarm) {
        long lScheduled = 0;
        try {
            Context context = Utils.GetContext(null);
            DataContext dc = new DataContext(context);
            long lInterval = CalculateRTUMInterval(true, false, false);
            long lNow = System.currentTimeMillis();

            lScheduled = PingUtils.NextTime(Utils.cStr(dc.getPS(RTUMSPConstants.RTUMTime)), lInterval, lNow);

            dc.setPS(RTUMSPConstants.ScheduledRTUMTimeInMilliSec, lScheduled);
            CalculateRTUMInterval(true, false, true);
            Utils.Log(TAG, "GetScheduledRTUMTime next = " + lScheduled);

            if (bStartAlarm)
                AlarmUtils.StartAlarmService_RTUM("RTUMService", context, lScheduled - lNow, lInterval, "start");
        } catch (Exception e) {
            Utils.LogError(TAG, "GetScheduledRTUMTime", e);
        }
        return lScheduled;
    }

    /**
     * Adds the mobile and other (Wi-Fi) bytes moved since the last capture to the data deltas and
     * DataLog. The first capture only takes the counters as the base; a counter below the stored
     * one (a reboot) counts from zero.
     */
    public static void CaptureDataUsage(String strFrom, Context ctx, DataContext dc) {
        try {
            if (dc == null)
                dc = new DataContext(ctx);
            if (!dc.IsRTUMDataLogsEnabled())
                return;

            long lMobileIn = TrafficStats.getMobileRxBytes();
            long lMobileOut = TrafficStats.getMobileTxBytes();
            long lTotalIn = TrafficStats.getTotalRxBytes();
            long lTotalOut = TrafficStats.getTotalTxBytes();
            if (lTotalIn == TrafficStats.UNSUPPORTED || lTotalOut == TrafficStats.UNSUPPORTED) {
                Utils.Log(TAG, "CaptureDataUsage: traffic stats unsupported");
                return;
            }
            lMobileIn = Math.max(lMobileIn, 0);
            lMobileOut = Math.max(lMobileOut, 0);
            long lOtherIn = Math.max(lTotalIn - lMobileIn, 0);
            long lOtherOut = Math.max(lTotalOut - lMobileOut, 0);

            synchronized (RTUMUtils.class) {
                if (!dc.getPS(RTUMSPConstants.DataLog_LastCapturedTimeInMilli).equals("")) {
                    long lMobile = delta(lMobileIn, dc.getPS(RTUMSPConstants.DataLog_Mobile_LastIn))
                            + delta(lMobileOut, dc.getPS(RTUMSPConstants.DataLog_Mobile_LastOut));
                    long lOther = delta(lOtherIn, dc.getPS(RTUMSPConstants.DataLog_Other_LastIn))
                            + delta(lOtherOut, dc.getPS(RTUMSPConstants.DataLog_Other_LastOut));

                    addToKey(dc, RTUMSPConstants.RTUM_DeltaData_Network_Bytes, lMobile);
                    addToKey(dc, RTUMSPConstants.RTUM_DeltaData_WiFi_Bytes, lOther);
                    appendLog(dc, RTUMSPConstants.DataLog, Utils.GetDeviceTime() + "-->" + lMobile + "-->" + lOther);
                    dc.setPS(RTUMSPConstants.IsRTUMLogPending, "true");
                    Utils.Log(TAG, "CaptureDataUsage from " + strFrom + ": mobile " + lMobile + ", other " + lOther);
                }
                dc.setPS(RTUMSPConstants.DataLog_Mobile_LastIn, lMobileIn);
                dc.setPS(RTUMSPConstants.DataLog_Mobile_LastOut, lMobileOut);
                dc.setPS(RTUMSPConstants.DataLog_Other_LastIn, lOtherIn);
                dc.setPS(RTUMSPConstants.DataLog_Other_LastOut, lOtherOut);
                dc.setPS(RTUMSPConstants.DataLog_LastCapturedTimeInMilli, System.currentTimeMillis());
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "CaptureDataUsage", e);
        }
    }

    // the date of the newest call counted, kept apart from RTUMSMSSentLastLogTime, which
    // AppAuth.CallRTUMMessageLog moves for the SMS alone
    private static final String RTUMCallLastLogTime = "rtumcalllastlogtime";

    /**
     * Counts the calls made since the last count (seconds, into RTUM_DeltaVoice_Secs and CallLog),
     * starting from the enrollment time RTUMSMSSentLastLogTime, or from now when there is none; and
     * the sent SMS through AppAuth.CallRTUMMessageLog. Each only while its log is enabled.
     */
    private static void CaptureCallAndSMSUsage(String strFrom, Context ctx, DataContext dc) {
        try {
            if (dc == null)
                dc = new DataContext(ctx);

            if (dc.IsRTUMCallLogsEnabled()) {
                synchronized (RTUMUtils.class) {
                    String strNow = Utils.GetDeviceTime();
                    String strLast = dc.getPS(RTUMCallLastLogTime);
                    if (strLast.equals(""))
                        strLast = dc.getPS(RTUMSPConstants.RTUMSMSSentLastLogTime);
                    if (strLast.equals(""))
                        strLast = strNow;

                    long lSecs = 0;
                    StringBuilder sbLog = new StringBuilder();
                    Cursor c = null;
                    try {
                        c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                                new String[]{CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER},
                                CallLog.Calls.DATE + " > ? AND " + CallLog.Calls.DATE + " <= ?", new String[]{strLast, strNow}, CallLog.Calls.DATE + " ASC");
                        while (c != null && c.moveToNext()) {
                            lSecs += c.getLong(2);
                            if (sbLog.length() > 0)
                                sbLog.append("#!?");
                            sbLog.append(c.getLong(0) + "-->" + c.getInt(1) + "-->" + c.getLong(2) + "-->" + Utils.cStr(c.getString(3)));
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                    if (sbLog.length() > 0) {
                        addToKey(dc, RTUMSPConstants.RTUM_DeltaVoice_Secs, lSecs);
                        appendLog(dc, RTUMSPConstants.CallLog, sbLog.toString());
                        dc.setPS(RTUMSPConstants.IsRTUMLogPending, "true");
                    }
                    dc.setPS(RTUMCallLastLogTime, strNow);
                }
            }

            if (dc.IsRTUMSmsLogsEnabled())
                new AppAuth().CallRTUMMessageLog(strFrom, ctx);
        } catch (Exception e) {
            Utils.LogError(TAG, "CaptureCallAndSMSUsage", e);
        }
    }

    /**
     * Takes fresh counts, then sends the deltas (as "key~value!" pairs of the delta keys), CallLog
     * and DataLog. On "success" what was sent is taken off the keys, the reply's value (the
     * server's monthly totals, e.g. "voicemonthly~12!smsmonthly~3") is stored, and
     * IsRTUMLogPending goes false; otherwise, or with no data service, it stays true.
     * strExtra is the order reference sent along ("" for a scheduled send).
     */
    public static void sendRTUMLogsToServer(String strFrom, Context ctx, DataContext dc, String strExtra) {
        try {
            if (dc == null)
                dc = new DataContext(ctx);

            CaptureCallAndSMSUsage(strFrom, ctx, dc);
            CaptureDataUsage(strFrom, ctx, dc);
            dc.setPS(RTUMSPConstants.IsRTUMLogPending, "true");

            if (!Utils.IsDataSvcAvailable(ctx)) {
                Utils.Log(TAG, "sendRTUMLogsToServer from " + strFrom + ": no data service, kept pending");
                return;
            }

            String[] deltaKeys = {RTUMSPConstants.RTUM_DeltaVoice_Secs, RTUMSPConstants.RTUM_DeltaSMS,
                    RTUMSPConstants.RTUM_DeltaData_Network_Bytes, RTUMSPConstants.RTUM_DeltaData_WiFi_Bytes};
            long[] sent = new long[deltaKeys.length];
            StringBuilder sbUsage = new StringBuilder();
            for (int i = 0; i < deltaKeys.length; i++) {
                sent[i] = Utils.cLong(dc.getPS(deltaKeys[i]));
                sbUsage.append(deltaKeys[i] + "~" + sent[i] + "!");
            }
            String strCallLog = dc.getPS(RTUMSPConstants.CallLog);
            String strDataLog = dc.getPS(RTUMSPConstants.DataLog);

            Complex oRet = NetworkUtils.UpdateRTUMLogs(ctx, sbUsage.toString(), strCallLog, strDataLog, Utils.cStr(strExtra));
            if (oRet != null && oRet.name.equalsIgnoreCase("success")) {
                synchronized (RTUMUtils.class) {
                    for (int i = 0; i < deltaKeys.length; i++)
                        addToKey(dc, deltaKeys[i], -sent[i]);
                    removeSent(dc, RTUMSPConstants.CallLog, strCallLog);
                    removeSent(dc, RTUMSPConstants.DataLog, strDataLog);
                    dc.setPS(RTUMSPConstants.IsRTUMLogPending, "false");
                }
                dc.loadPSValues_JustValues(Utils.cStr(oRet.value), ctx, "sendRTUMLogsToServer");
                Utils.Log(TAG, "sendRTUMLogsToServer from " + strFrom + ": sent " + sbUsage);
            } else
                Utils.Log(TAG, "sendRTUMLogsToServer from " + strFrom + ": failed, kept pending");
        } catch (Exception e) {
            Utils.LogError(TAG, "sendRTUMLogsToServer", e);
        }
    }

    private static long delta(long lNow, String strLast) {
        long lLast = Utils.cLong(strLast);
        return lNow >= lLast ? lNow - lLast : lNow;
    }

    private static void addToKey(DataContext dc, String strKey, long lValue) {
        dc.setPS(strKey, Utils.cLong(dc.getPS(strKey)) + lValue);
    }

    // also the GPS log's (LocationUtils)
    static void appendLog(DataContext dc, String strKey, String strEntries) {
        if (dc.getPS(strKey).equals(""))
            dc.setPS(strKey, strEntries);
        else
            dc.UpdatePS(strKey, "#!?" + strEntries);
    }

    // entries added while sending stay for the next send
    static void removeSent(DataContext dc, String strKey, String strSent) {
        String strRest = dc.getPS(strKey);
        strRest = strRest.startsWith(strSent) ? strRest.substring(strSent.length()) : "";
        if (strRest.startsWith("#!?"))
            strRest = strRest.substring(3);
        dc.setPS(strKey, strRest);
    }
}
