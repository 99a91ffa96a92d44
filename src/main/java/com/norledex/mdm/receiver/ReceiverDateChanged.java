/*
 * Reacts to time, date and time-zone change broadcasts by reporting the device's date and time
 * settings to the server. onReceive compares the device's automatic time and time-zone flags with
 * the stored ones to decide whether to report. If it reports, it starts the location service and
 * schedules RunnableReceiverDate to run 5000 ms later. The runnable builds a ';key->value'
 * payload, led by the last known location when that location is current, and sends it when data
 * service is available. onReceive and the runnable share the objDC field.
 */
package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.util.Locale;
import java.util.TimeZone;

public class ReceiverDateChanged extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverDateChanged";
    private DataContext objDC = null;

    private class RunnableReceiverDate implements Runnable {

        private Context mContext = null;
        private Intent mIntent = null;

        public RunnableReceiverDate(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void run() {
            synchronized (this) {

                try {

                    // Reuses the DataContext that onReceive created and builds a new one only if
                    // the field is still null.
                    if (objDC == null) {
                        objDC = new DataContext(mContext);
                    }

                    String strAction = Utils.cStr(mIntent.getAction());
                    // android.intent.action.TIMEZONE_CHANGED is lowercased and stripped of its
                    // prefix, giving "timezone_changed".
                    String strEvent = strAction.toLowerCase(Locale.getDefault()).replace("android.intent.action.", "");

                    String strDeviceTimeZone = "";

                    // For a time-zone change the zone comes from the broadcast's "time-zone"
                    // extra; other events use the device's current zone.
                    if (strAction.equals(Intent.ACTION_TIMEZONE_CHANGED) && mIntent != null && mIntent.getExtras() != null) {

                        TimeZone objTimeZone = TimeZone.getTimeZone(Utils.cStr(mIntent.getExtras().getString("time-zone")));
                        strDeviceTimeZone = Utils.GetTimeZoneDisplay(objTimeZone);
                    } else {

                        strDeviceTimeZone = Utils.GetDeviceTimeZone();
                    }

                    final StringBuilder strBufferLocationData = new StringBuilder();

                    // Location fields are added only when a stored location exists and
                    // LocationUtils reports it as current.
                    final Location objLocPS = LocationSPConstants.lastLocation;
                    if (objLocPS != null && LocationUtils.isLocationCurrent(objLocPS)) {

                        strBufferLocationData.append(";Latitude->" + objLocPS.getLatitude());
                        strBufferLocationData.append(";Longitude->" + objLocPS.getLongitude());
                        strBufferLocationData.append(";Accuracy->" + Utils.cStr(objLocPS.getAccuracy()));
                        strBufferLocationData.append(";Altitude->" + Utils.cStr(objLocPS.getAltitude()));
                        strBufferLocationData.append(";Speed->" + Utils.cStr(objLocPS.getSpeed()));
                        strBufferLocationData.append(";Direction->" + Utils.cStr(objLocPS.getBearing()));
                    }

                    // Within this section '~' separates key and value and '!' ends each pair, e.g.
                    // Event~time_set! for ACTION_TIME_CHANGED, whose action string is
                    // android.intent.action.TIME_SET.
                    strBufferLocationData.append(";datetimesettings->")
                            .append("Event~" + strEvent + "!")
                            .append("DeviceTime~" + Utils.GetDeviceTime() + "!")
                            .append("TimeZone~" + strDeviceTimeZone + "!")
                            .append(DeviceStats.getDateTimeSettings(mContext.getContentResolver(), objDC));

                    if (Utils.IsDataSvcAvailable(mContext)) {

                        NetworkUtils.UpdateDeviceSettings(mContext, strBufferLocationData.toString());
                    }

                } catch (Exception ex) {
                    Utils.LogError(TAG, "RunnableReceiverDate", ex);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String strAction = null;

            if (intent.getAction() != null) {

                Utils.Log(TAG, "action = " + Utils.cStr(intent.getAction()));

                objDC = new DataContext(context);

                if (objDC != null && objDC.IsApplicationEnabled()) {

                    strAction = Utils.cStr(intent.getAction());

                    boolean isAutoTime = Utils.cBool(objDC.getPS(DeviceStats.isAutoTimeOn));

                    boolean isAutoTimeZone = Utils.cBool(objDC.getPS(DeviceStats.isAutoTimeZoneOn));

                    // No rule when automatic time (zone) is on both on the device and in the stored settings
                    boolean triggerRule = true;

                    // Both flags are read before the branch, so each action checks only its own
                    // pair of device and stored settings.
                    if (strAction.equals(Intent.ACTION_TIME_CHANGED) || strAction.equals(Intent.ACTION_DATE_CHANGED)) {
                        if (DeviceStats.isAutoTime(context.getContentResolver()) && isAutoTime) {
                            triggerRule = false;
                        }
                    } else if (strAction.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        if (DeviceStats.isAutoTimeZone(context.getContentResolver()) && isAutoTimeZone) {
                            triggerRule = false;
                        }
                    } else {
                        // Any action other than the three handled ones never schedules a report.
                        triggerRule = false;
                    }

                    Utils.Log(TAG, "triggerRule = " + triggerRule);

                    if (triggerRule) {

                        // The location service is started before the delayed runnable, which later
                        // reads the stored last location.
                        LocationUtils.startLocationService(context, 5);

                        Runnable objRunnableReceiverDate = new RunnableReceiverDate(context, intent);
                        Utils.runOnOwnThread("Thread_RunnableReceiverDate", objRunnableReceiverDate, 5000L);
                    }
                }
            }
        } catch (Exception ex) {

            Utils.LogError(TAG, "onReceive", ex);
        }
    }
}
