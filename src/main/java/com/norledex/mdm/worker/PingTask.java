/*
 * Decides when to contact the server and performs the contact, called a ping. checkAndPing
 * compares the stored scheduled ping time with now and, when due, calls Ping, which runs
 * PingServer on its own thread through PingTask_Delay. PingServer sends device stats, stores the
 * next schedule the server returns, writes an audit entry, and can drain pending orders, GPS logs
 * and RTUM logs. It ends with SIM, battery and audit-log handling. State is shared only through
 * DataContext preferences such as ScheduledPingTimeInMilliSec, IsPingPending and MessageID.
 */
package com.norledex.mdm.worker;

import android.content.Context;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.MyQueue;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.RTUMUtils;
import com.norledex.mdm.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

/**
 * Class to Ping Server
 *
 */

public class PingTask {

    private final String TAG = "AMTELMDM_PingTask";

    // Check Schedule Time and call Ping
    public String checkAndPing(boolean handlePending, String strFrom, Context ctx, DataContext dctx)
    {
        String strPingScheduledDate = "";
        boolean bHaveToPingNow = false;
        try
        {
            // With no stored schedule, no ping is made and an empty string is returned.
            if (!Utils.cStr(dctx.getPS(Constants.ScheduledPingTimeInMilliSec)).equals(""))
            {
                Calendar calCurrentDate, calScheduledPingDate;
                calCurrentDate = Calendar.getInstance();
                calScheduledPingDate = Calendar.getInstance();
                calScheduledPingDate.setTime(new Date(Utils.cLong(dctx.getPS(Constants.ScheduledPingTimeInMilliSec))));

                // A schedule in the past triggers a ping now. strPingScheduledDate stays empty on
                // this path, because it is set only in the future branch.
                if (calScheduledPingDate.before(calCurrentDate))
                {
                    // since scheduled time is in past. consider to ping now
                    Utils.Log(TAG, strFrom + " ping scheduled is in past. so pingnow ");
                    bHaveToPingNow = true;
                }
                else
                {
                    boolean IsPingPent = Utils.cBool(dctx.getPS(Constants.IsPingPending));
                    if (IsPingPent)
                    {
                        Utils.Log(TAG, "IsPingPending = " + IsPingPent);
                        // Example: a schedule 10 minutes ahead gives a diff of 600000 ms, which is
                        // more than 300000 ms, so the ping runs now. A schedule 3 minutes ahead
                        // gives 180000 ms, so nothing is done.
                        long diff = calScheduledPingDate.getTimeInMillis() - calCurrentDate.getTimeInMillis();
                        if (diff > (5 * 60000))
                        {
                            Utils.Log(TAG, strFrom + " ping scheduled is far future (>5 mins). ping now");
                            bHaveToPingNow = true;
                        }
                        else
                        {
                            Utils.Log(TAG, strFrom
                                    + " ping scheduled is in next 5 mins. do nothing as handler will call ping.");
                        }
                    }
                    else
                    {
                        Utils.Log(TAG, strFrom + " ping scheduled is in future. do nothing (IsPingPending = false) ");
                    }
                    // Only a future schedule is returned to the caller, whether or not a ping was
                    // started.
                    strPingScheduledDate = Utils.cStr(dctx.getPS(Constants.ScheduledPingTimeInMilliSec));
                }
            }
            Utils.Log(TAG, strFrom + " checkAndPing  bHaveToPingNow = " + bHaveToPingNow);
            if (bHaveToPingNow)
            {
                Ping(handlePending, strFrom);
                // Ping only starts a thread, so this flag is cleared before the server call has
                // run or succeeded.
                dctx.setPS(Constants.IsPingPending,"false");
            }
        }
        catch(Exception e)
        {
            Utils.LogError(TAG, "RunnableUserPresence", e);
        }
        return strPingScheduledDate;
    }
    
    public void Ping(boolean handlePending, String strFrom)
    {
        // Each call creates a new PingTask_Delay and runs it with a 0 ms delay. It passes an empty
        // message ID and prefixes strFrom with "PingTask_Delay->".
        TimerTask oRunnable = new PingTask_Delay(handlePending, strFrom);
        Utils.runOnOwnThread("Thread_RunnablePingTaskDelayed", oRunnable, 0L);
    }
    
    public String PingServer(boolean bHandlePending, String strFrom, String msgID)
    {
        String scheduleDT = "";
        // Returned when no schedule comes back. It is "success" unless the server reply fails, in
        // which case it becomes an error message.
        String res = "success";
        
        try
        {
            Context context =  Utils.GetContext(null);
            DataContext dctx = new DataContext(context);
            
            // With no data service, the ping is audit-logged as "DataNOTAvailable" and the method
            // returns "success" without contacting the server.
            if (!Utils.IsDataSvcAvailable(context))
            {
                Utils.AuditLog(dctx, "Ping", "Ping", Constants.AuditLogType_Ping, "DataNOTAvailable",
                        Utils.GetDeviceTime(), strFrom,msgID);
                return res;
            }

            // A non-empty message ID is saved before the call and saved again after the audit
            // entry. msgID must not be null, because the equals call would throw and the whole
            // ping would be skipped.
            if (!msgID.equals(""))
            {
                dctx.setPS(Constants.MessageID, msgID);
            }
            else
            {
                msgID = "";
            }
            // The section list ",di,al,ds," is used both to build the stats CSV and as the
            // parameter of the sync call.
            DeviceStats objDevStats = new DeviceStats(context, "psnotify", ",di,al,ds,");
            String strBatt = objDevStats.getDeviceDetailsCSV();
            Complex oRet = NetworkUtils.UpdateMyLastSyncDateTime(context, strBatt, ",di,al,ds,", msgID);
            String strStatus;
            // The reply counts as success only when it is non-null and its name equals "success",
            // ignoring case.
            if (oRet != null && oRet.name.equalsIgnoreCase("success"))
            {
                Utils.Log(TAG,"PingServer LastSync = " + oRet.value);
                if (!oRet.value.equals(""))
                {
                    // Store next Ping Time
                    dctx.loadPSValues(oRet.value, Constants.PS_LastSync, context, Constants.PS_LastSync);
                    // After loadPSValues stores the reply, the scheduled ping time is read back.
                    // It becomes the return value.
                    scheduleDT = Utils.cStr(dctx.getPS(Constants.ScheduledPingTimeInMilliSec));
                }
                strStatus = "success";
            }
            else
            {
                // Error..
                res = "PingServer UpdateMyLastSyncDateTime ObjComp name is not success.";
                strStatus = "fail";
            }

            Utils.AuditLog(dctx, "Ping", strFrom + "->Ping", Constants.AuditLogType_Ping, strStatus,
                    Utils.GetDeviceTime(), strFrom,msgID);
            if (!msgID.equals(""))
            {
                dctx.setPS(Constants.MessageID, msgID);
            }
            
            Utils.Log(TAG,"PingTask bHandlePending = " + bHandlePending);
            // Handle Pending Tasks if flag set..
            // If called from Order, pending orders are not handled here
            
            if (bHandlePending)
            {
                // Pending orders are skipped when strFrom equals "order", ignoring case. Pings
                // started through Ping always carry the "PingTask_Delay->" prefix, so they never
                // match.
                if(!strFrom.equalsIgnoreCase("order"))
                    HandlePendingOrders(context);
                
                // Location Send
                boolean bIsGPSSendPending = Utils.cBool(dctx.getPS(Constants.IsGPSSendPending));
                if (bIsGPSSendPending)
                {
                    LocationUtils.sendGPSLogsToServer("RunnableDataState", context, dctx);
                }
                
                // RTUM Send
                boolean bIsRTUMSendPending = Utils.cBool(dctx.getPS(RTUMSPConstants.IsRTUMLogPending));
                if (bIsRTUMSendPending)
                {
                    RTUMUtils.sendRTUMLogsToServer("RunnableDataState", context, dctx,"");
                }
            }            
            // These three calls run on every ping that got past the data check, whether or not
            // bHandlePending is set.
            Utils.NotifySIMChange("Ping", context, dctx);
            Utils.HandleBatteryChanges("ReceiverAlarmBattery", context, dctx);
            Utils.HandleAuditLogs("RunnableDataState", context, dctx);
        }
        catch (Exception e)
        {
            Utils.LogError(TAG, "PingServer", e);
        }
        // Example: if the server returned a schedule, that string is returned; if it failed, the
        // error message; otherwise "success".
        return (!scheduleDT.equals("")) ? scheduleDT : res;
    }
    
    private void HandlePendingOrders(Context ctx)
    {
        try
        {
            // Opens the orders queue with '%' as the character argument. The queue is processed
            // with "pending" only when it holds at least one entry.
            MyQueue oq = new MyQueue(ctx,Constants.OrdersQueue,'%');
            // If there are orders/apps in the pipe, process them.
            if (oq.Queue().size() > 0)
            {
                oq.processQueue("pending");
            }
        }
        catch (Exception e)
        {
            Utils.LogError(TAG, "HandlePendingOrders", e);
        }
    }
    
    /**
     * TimerTask executed on the thread started by Utils.runOnOwnThread. It calls the enclosing
     * PingServer, and any exception is only logged.
     */
    private class PingTask_Delay extends TimerTask
    {
        /**
         * The default of true is always replaced by the constructor argument.
         */
        private boolean mHandlePending = true;
        public String strFrom = "";
        public PingTask_Delay(boolean handlePending,String strFrom)
        {
            this.strFrom = strFrom;
            mHandlePending = handlePending;
        }

        @Override
        public void run()
        {
            try
            {
                PingServer(mHandlePending, "PingTask_Delay->" + strFrom, "");
            }
            catch (Exception ex)
            {
                Utils.LogError(TAG, "PingTask_Delay", ex);
            }
        }
    }
}
