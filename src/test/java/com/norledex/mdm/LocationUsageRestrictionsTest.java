package com.norledex.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.CallLog;

import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.presentation.ActivityRestriction;
import com.norledex.mdm.receiver.ReceiverAlarmGPSSend;
import com.norledex.mdm.receiver.ReceiverAlarmLocationCapture;
import com.norledex.mdm.receiver.ReceiverAlarmRTUM;
import com.norledex.mdm.receiver.ReceiverAlarmRTUMDataCapture;
import com.norledex.mdm.receiver.ReceiverDeviceAdmin;
import com.norledex.mdm.receiver.ReceiverProximityAlert;
import com.norledex.mdm.util.Utils;

import mdmserver.MdmServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.TimeZone;

/**
 * Location, geofences, usage monitoring, the Wi-Fi and device-settings reports and app restrictions,
 * each turned on by the server's settings (DataContext.loadPSValues) and run by what Android fires:
 * the alarms AlarmManager holds, the proximity alert's PendingIntent, system broadcasts, the service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUsageRestrictionsTest {

	@Rule
	public StandInServer standIn = new StandInServer();

	private final Context app = RuntimeEnvironment.getApplication();
	private final DataContext dc = new DataContext(app);

	@Test
	public void locationIsCapturedAndSent() throws Exception {
		standIn.server.setReply("UpdateGPSLogs", MdmServerStandIn.complex("success", ""));
		loadSettings("isgpsenabled~true!isgpsenableduser~true");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		fireAlarm(ReceiverAlarmLocationCapture.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10.5);
		fix.setLongitude(20.25);
		shadowOf(lm).simulateLocation(fix); // the fix the app listens for
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dc.getPS(Constants.GPS_StoredCoordinates).startsWith("10.5-->20.25-->"));

		fireAlarm(ReceiverAlarmGPSSend.class);
		join("Thread_ReceiverAlarmGPSSend");
		assertEquals("", dc.getPS(Constants.GPS_StoredCoordinates));
		assertEquals("false", dc.getPS(Constants.IsGPSSendPending));
		assertTrue(sent("UpdateGPSLogs").contains("10.5--&gt;20.25--&gt;"));
	}

	@Test
	public void withoutDataServiceTheFixesWaitForTheNextSend() throws Exception {
		standIn.server.setReply("UpdateGPSLogs", MdmServerStandIn.complex("success", ""));
		loadSettings("isgpsenabled~true!isgpsenableduser~true");
		dc.setPS(Constants.GPS_StoredCoordinates, "1.5-->2.5-->3.0-->0.0-->0.0-->0.0-->1000");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		fireAlarm(ReceiverAlarmGPSSend.class);
		join("Thread_ReceiverAlarmGPSSend");
		assertEquals("true", dc.getPS(Constants.IsGPSSendPending));
		assertTrue(standIn.server.log.isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		fireAlarm(ReceiverAlarmGPSSend.class);
		join("Thread_ReceiverAlarmGPSSend");
		assertEquals("false", dc.getPS(Constants.IsGPSSendPending));
		assertTrue(sent("UpdateGPSLogs").contains("1.5--&gt;2.5"));
	}

	@Test
	public void enteringAndLeavingAFenceRestrictsItsAppsAndCamera() throws Exception {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, ReceiverDeviceAdmin.class);
		shadowOf(dpm).setActiveAdmin(admin);
		loadSettings("isrestrictionsenabled~true!isrestrictionsenableduser~true"
				+ "!restrictedpackagefences~10.5-->20.25-->100-->com.google.android.camera,com.example.game!geofences~10.5,20.25,100,7");

		// the alert LocationManager holds for fence 7
		PendingIntent alert = PendingIntent.getBroadcast(app, 7,
				new Intent(app, ReceiverProximityAlert.class).setAction(Constants.ACTION_ProximityAlert), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(alert);

		alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10.5,20.25,100,7", dc.getPS(Constants.FencesCurrentlyIn));
		assertEquals("com.google.android.camera,com.example.game", dc.getPS(Constants.FenceBasedRestrictedPackages));
		assertTrue(dpm.getCameraDisabled(admin));

		alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", dc.getPS(Constants.FencesCurrentlyIn));
		assertEquals("", dc.getPS(Constants.FenceBasedRestrictedPackages));
		assertFalse(dpm.getCameraDisabled(admin));
	}

	@Test
	public void afterARebootTheFenceAlertsAreSetAgainWithNoFenceEntered() throws Exception {
		loadSettings("geofences~10.5,20.25,100,7");
		Intent fence = new Intent(app, ReceiverProximityAlert.class).setAction(Constants.ACTION_ProximityAlert);
		PendingIntent.getBroadcast(app, 7, fence, PendingIntent.FLAG_NO_CREATE).cancel();
		dc.setPS(Constants.FencesCurrentlyIn, "10.5,20.25,100,7");

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(PendingIntent.getBroadcast(app, 7, fence, PendingIntent.FLAG_NO_CREATE));
		assertEquals("", dc.getPS(Constants.FencesCurrentlyIn));
	}

	@Test
	public void usageCountersAreSampledAndSent() throws Exception {
		standIn.server.setReply("UpdateRTUMLogs", MdmServerStandIn.complex("success", ""));
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		loadSettings("isrealtimeusagemonitoringenabled~true!datalogsenabled~true!calllogsenabled~true");
		long now = Long.parseLong(Utils.GetDeviceTime());
		dc.setPS(RTUMSPConstants.RTUMSMSSentLastLogTime, now - 60000); // set at enrollment

		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(5000);
		fireAlarm(ReceiverAlarmRTUMDataCapture.class);
		ShadowTrafficStats.setMobileRxBytes(3000);
		ShadowTrafficStats.setTotalRxBytes(12000);
		fireAlarm(ReceiverAlarmRTUMDataCapture.class);
		assertEquals("2000", dc.getPS(RTUMSPConstants.RTUM_DeltaData_Network_Bytes));
		assertEquals("5000", dc.getPS(RTUMSPConstants.RTUM_DeltaData_WiFi_Bytes));

		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.DATE, now - 1000);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		call.put(CallLog.Calls.DURATION, 42);
		call.put(CallLog.Calls.NUMBER, "5550100");
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		fireAlarm(ReceiverAlarmRTUM.class);
		join("Thread_ReceiverAlarmRTUM");
		assertEquals("false", dc.getPS(RTUMSPConstants.IsRTUMLogPending));
		String usage = sent("UpdateRTUMLogs");
		assertTrue(usage, usage.contains("delta_voice~42!") && usage.contains("delta_datanetwork~2000!") && usage.contains("delta_datawifi~5000!"));
		assertTrue(usage.contains("5550100"));
		assertEquals("0", dc.getPS(RTUMSPConstants.RTUM_DeltaData_Network_Bytes));
		assertEquals("0", dc.getPS(RTUMSPConstants.RTUM_DeltaVoice_Secs));
	}

	@Test
	public void restrictedAppInFrontIsBlockedAndAllowedOneIsNot() throws Exception {
		loadSettings("isrestrictionsenabled~true!isrestrictionsenableduser~true!restrictedpackages~com.example.game");
		shadowOf((Application) app).clearNextStartedActivities();
		Robolectric.buildService(NorledexBGService.class).create();
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		try {
			shadowOf(usm).addEvent("com.example.game", justNow(), UsageEvents.Event.MOVE_TO_FOREGROUND);
			tick();
			Intent block = shadowOf((Application) app).getNextStartedActivity();
			assertEquals(ActivityRestriction.class.getName(), block.getComponent().getClassName());

			shadowOf(usm).addEvent("com.example.mail", justNow(), UsageEvents.Event.MOVE_TO_FOREGROUND);
			tick();
			assertNull(shadowOf((Application) app).getNextStartedActivity());

			Robolectric.buildActivity(ActivityRestriction.class, block).setup();
			assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		} finally {
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().getName().equals("Thread_BGService"))
					looper.quit();
		}
	}

	@Test
	public void openWifiIsReported() throws Exception {
		standIn.server.setReply("NotifyUnSecureWiFi", MdmServerStandIn.complex("success", ""));
		loadSettings("");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration open = new WifiConfiguration();
		open.SSID = "\"CafeFree\"";
		open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifi.addNetwork(open);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CafeFree");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		join("Thread_RunnableReceiverData");
		assertTrue(sent("NotifyUnSecureWiFi").contains("SSID-&gt;\"CafeFree\""));
	}

	@Test
	public void locationServicesSwitchedOffIsReported() throws Exception {
		standIn.server.setReply("UpdateDeviceSettings", MdmServerStandIn.complex("success", ""));
		loadSettings("");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // broadcasts PROVIDERS_CHANGED
		shadowOf(Looper.getMainLooper()).idle();
		join("Thread_RunnableLocation");
		assertTrue(sent("UpdateDeviceSettings").contains("LocSvcsEnabled-&gt;Off"));
	}

	@Test
	public void timeZoneChangeIsReportedWithTheNewZone() throws Exception {
		standIn.server.setReply("UpdateDeviceSettings", MdmServerStandIn.complex("success", ""));
		loadSettings("");
		TimeZone before = TimeZone.getDefault();
		try {
			// the system sets the zone, then tells the apps
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setTimeZone("Asia/Kolkata");
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"));
			shadowOf(Looper.getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
			join("Thread_RunnableReceiverDate");
			String settings = sent("UpdateDeviceSettings");
			assertTrue(settings, settings.contains("Event~timezone_changed!") && settings.contains("TimeZone~GMT+05:30"));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	/** The server's settings, as a check-in's reply loads them, for an enabled app. */
	private void loadSettings(String settings) {
		assertEquals("", dc.loadPSValues("isapplicationenabled~true!" + settings, Constants.PS_LastSync, app, ""));
	}

	/** Fires the alarm AlarmManager holds for the receiver, as the system does when it is due. */
	private void fireAlarm(Class<?> receiver) throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				alarm.operation.send();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no alarm for " + receiver.getSimpleName());
	}

	private static long justNow() {
		return Long.parseLong(Utils.GetDeviceTime()) - 1;
	}

	/** One second passes: the service's restriction check runs on its thread. */
	private static void tick() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle("Thread_BGService");
	}

	private String sent(String method) {
		for (MdmServerStandIn.Request request : standIn.server.log)
			if (request.method.equals(method))
				return request.body;
		throw new AssertionError(method + " not sent; log: " + standIn.server.log);
	}

	/** Waits for the receiver's worker thread to end. */
	private static void join(String thread) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(thread))
				t.join(10000);
	}

	/** Runs what is due on the receiver's or service's worker thread and waits for it. */
	private static void idle(String thread) {
		boolean found = false;
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals(thread) && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
				found = true;
			}
		}
		assertTrue("no thread " + thread, found);
	}

	/** The phone's call log. */
	public static class CallLogProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, date INTEGER, type INTEGER, duration INTEGER, number TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query("calls", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
