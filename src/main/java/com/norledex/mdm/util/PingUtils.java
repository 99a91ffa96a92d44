package com.norledex.mdm.util;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;

import java.util.Calendar;

/**
 * Ping schedule from the poll settings: PeriodicPollInterval ("pollint", minutes) is the repeat
 * period and PeriodicPollTime ("polltime", a time of day such as "3:15 pm") the moment the pings
 * are lined up on. The next ping time is kept in ScheduledPingTimeInMilliSec for
 * PingTask.checkAndPing.
 */
public class PingUtils {
	public static final String TAG = "AMTELMDM_PingUtils";

	// used while the server has sent no interval
	private static final int DefaultPingIntervalMins = 60;

	/**
	 * The ping interval in ms. bUseDefault: an empty or 0 interval gives the default (else 0).
	 * bStoreNextTime: the next ping, one interval from now, is stored as the scheduled ping time.
	 */
	public static long CalculatePingInterval(boolean bUseDefault, boolean bStoreNextTime) {
		long lngInterval = 0;
		try {
			DataContext dc = new DataContext();
			int nMins = Utils.cInt(dc.getPS(Constants.PeriodicPollInterval));
			if (nMins <= 0 && bUseDefault)
				nMins = DefaultPingIntervalMins;
			lngInterval = nMins * 60L * 1000L;
			Utils.Log(TAG, "CalculatePingInterval mins = " + nMins);
			if (bStoreNextTime && lngInterval > 0)
				StoreScheduledPingTime(dc, System.currentTimeMillis() + lngInterval, lngInterval);
		} catch (Exception e) {
			Utils.LogError(TAG, "CalculatePingInterval", e);
		}
		return lngInterval;
	}

	/**
	 * Starts the repeating ping alarm: the first ping at the next poll-time step after now (one
	 * interval from now when no poll time is set), then every interval. Returns the first ping time.
	 */
	public static long setupPingAlarm() {
		long lngNext = 0;
		try {
			DataContext dc = new DataContext();
			long lngInterval = CalculatePingInterval(true, false);
			long lngNow = System.currentTimeMillis();
			lngNext = NextTime(Utils.cStr(dc.getPS(Constants.PeriodicPollTime)), lngInterval, lngNow);

			StoreScheduledPingTime(dc, lngNext, lngInterval);
			AlarmUtils.startPingAlarm("PingService", lngNext - lngNow, lngInterval, "ping", "rep", "start");
		} catch (Exception e) {
			Utils.LogError(TAG, "setupPingAlarm", e);
		}
		return lngNext;
	}

	/**
	 * The first time after now that is the time of day strTime (e.g. "3:15 pm") today moved by whole
	 * intervals; with no time of day, one interval from now. Also the usage sync's schedule
	 * (RTUMUtils).
	 */
	static long NextTime(String strTime, long lngInterval, long lngNow) {
		if (strTime.equals(""))
			return lngNow + lngInterval;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lngNow);
		cal.set(Calendar.HOUR_OF_DAY, Utils.getHour(strTime));
		cal.set(Calendar.MINUTE, Utils.getMin(strTime));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long lngAnchor = cal.getTimeInMillis();
		// anchor + k * interval, k possibly negative
		if (lngAnchor > lngNow)
			return lngAnchor - ((lngAnchor - lngNow - 1) / lngInterval) * lngInterval;
		return lngAnchor + ((lngNow - lngAnchor) / lngInterval + 1) * lngInterval;
	}

	private static void StoreScheduledPingTime(DataContext dc, long lngNext, long lngInterval) {
		dc.setPS(Constants.ScheduledPingTimeInMilliSec, Utils.cStr(lngNext));
		dc.setPS(Constants.ScheduledPingTimeInMilliSec_next, Utils.cStr(lngNext + lngInterval));
		Utils.Log(TAG, "next ping at " + Utils.cStr(lngNext));
	}
}
