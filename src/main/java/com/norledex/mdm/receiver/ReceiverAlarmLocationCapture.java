package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LocationSPConstants;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.Utils;

import java.util.Calendar;

/**
 * GPS capture alarm (request code 2, AlarmUtils.StartAlarmService_GPSCapture). While GPS tracking
 * is on, and within the capture rules (business hours, roaming), it asks LocationUtils for a fix
 * that is stored for the GPS send alarm.
 */
public class ReceiverAlarmLocationCapture extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverAlarmLocationCapture";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utils.Log(TAG, "alarm from " + Utils.GetIntentExtra("alarmstartfrom", intent));
            DataContext dc = new DataContext(context);
            if (!dc.IsGPSEnabled())
                return;

            if (dc.IsRoaming() && !Utils.cBool(dc.getPS(LocationSPConstants.AllowGPSinRoaming))) {
                Utils.Log(TAG, "roaming, capture not allowed");
                return;
            }
            if (!IsInCaptureHours(dc)) {
                Utils.Log(TAG, "outside capture hours");
                return;
            }

            LocationUtils.startLocationService(context, Constants.Alarm_GPSCapture);
        } catch (Exception e) {
            Utils.LogError(TAG, "onReceive", e);
        }
    }

    /**
     * With IsCaptureOnBusinessHours on, capture only on the days whose Is<Day> key is on, all day
     * with <Day>AllHours, else from <Day>From to <Day>To (times such as "9:00 am").
     */
    private boolean IsInCaptureHours(DataContext dc) {
        if (!Utils.cBool(dc.getPS(LocationSPConstants.IsCaptureOnBusinessHours)))
            return true;

        String[][] days = {
                {LocationSPConstants.IsSunday, LocationSPConstants.SundayAllHours, LocationSPConstants.SundayFrom, LocationSPConstants.SundayTo},
                {LocationSPConstants.IsMonday, LocationSPConstants.MondayAllHours, LocationSPConstants.MondayFrom, LocationSPConstants.MondayTo},
                {LocationSPConstants.IsTuesday, LocationSPConstants.TuesdayAllHours, LocationSPConstants.TuesdayFrom, LocationSPConstants.TuesdayTo},
                {LocationSPConstants.IsWednesday, LocationSPConstants.WednesdayAllHours, LocationSPConstants.WednesdayFrom, LocationSPConstants.WednesdayTo},
                {LocationSPConstants.IsThursday, LocationSPConstants.ThursdayAllHours, LocationSPConstants.ThursdayFrom, LocationSPConstants.ThursdayTo},
                {LocationSPConstants.IsFriday, LocationSPConstants.FridayAllHours, LocationSPConstants.FridayFrom, LocationSPConstants.FridayTo},
                {LocationSPConstants.IsSaturday, LocationSPConstants.SaturdayAllHours, LocationSPConstants.SaturdayFrom, LocationSPConstants.SaturdayTo}};

        Calendar cal = Calendar.getInstance();
        String[] day = days[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        if (!Utils.cBool(dc.getPS(day[0])))
            return false;
        if (Utils.cBool(dc.getPS(day[1])))
            return true;

        int nNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        String strFrom = dc.getPS(day[2]);
        String strTo = dc.getPS(day[3]);
        return Utils.getHour(strFrom) * 60 + Utils.getMin(strFrom) <= nNow && nNow <= Utils.getHour(strTo) * 60 + Utils.getMin(strTo);
    }
}
