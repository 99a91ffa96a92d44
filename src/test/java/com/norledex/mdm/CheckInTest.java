package com.norledex.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norledex.mdm.StandInServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.ActivityMsgAppPush;
import com.norledex.mdm.presentation.ActivityMsgEncryption;
import com.norledex.mdm.presentation.ActivityMsgVersionUpdate;
import com.norledex.mdm.presentation.ActivityShortCut;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.receiver.ReceiverAlarmPing;
import com.norledex.mdm.receiver.ReceiverDeviceAdmin;
import com.norledex.mdm.util.NotificationUtils;
import com.norledex.mdm.worker.PingTask;

import mdmserver.MdmServerStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The periodic check-in as the app joins it: the app's start sets the ping alarm, the alarm's
 * PendingIntent fires ReceiverAlarmPing, PingTask sends the stats to the stand-in and loads its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	private static final long MIN = 60 * 1000L;

	@Rule
	public StandInServer standIn = new StandInServer();

	private final Application app = RuntimeEnvironment.getApplication();
	private final DataContext dc = new DataContext(app);

	@Before
	public void enrolled() {
		for (String kv : new String[] { "isapplicationenabled~true", "appstatus~running", "dbname~demo", "timsphoneid~1001",
				"clientdisplayname~Demo Corp", "istermsenabled~false" })
			dc.setPS(kv.split("~")[0], kv.split("~")[1]);
	}

	@Test
	public void checkInFromTheAlarmSendsStatsStoresTheReplyAndAppliesIt() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		reply("pollint~30!clientdisplayname~Acme!browserfavs~Intranet@#@http://intranet.example!appupdateversion~true"
				+ "!appupdateversionno~9.0!pscurrentcountryiso~ca");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
		startApp();
		assertEquals(60 * MIN, pingAlarm().interval);

		fire(pingAlarm());

		String sent = request("UpdateMyLastSyncDateTime");
		assertTrue(sent, sent.contains("AndroidID") && sent.contains("BatteryLevel-&gt;42") && sent.contains(",di,al,ds,"));
		assertEquals("Acme", dc.getPS("clientdisplayname"));
		assertEquals("ca", dc.getPS(Constants.CurrentNetworkCountryCode));
		// the new interval moved the alarm, and the next ping time is one interval ahead
		ScheduledAlarm next = pingAlarm();
		assertEquals(30 * MIN, next.interval);
		assertEquals(next.triggerAtTime, Long.parseLong(dc.getPS(Constants.ScheduledPingTimeInMilliSec)), 5000);
		// favourites: the shortcut screen puts them on the launcher
		List<Intent> started = startedActivities();
		Intent shortcuts = find(started, ActivityShortCut.class);
		Robolectric.buildActivity(ActivityShortCut.class, shortcuts).setup();
		boolean installed = false;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			installed |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())
					&& "Intranet".equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(installed);
		// app update: notification and the update screen
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID_AppUpdateVersion));
		assertEquals("main", find(started, ActivityMsgVersionUpdate.class).getStringExtra("from"));
		// the check-in's thread ends with it
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Thread_RunnablePingTaskDelayed")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
	}

	@Test
	public void checkInWhileTheServerIsDownStoresNothingAndLeavesThePingPending() throws Exception {
		reply("pollint~30!clientdisplayname~Acme");
		startApp();
		standIn.server.stop();

		fire(pingAlarm());

		assertEquals("Demo Corp", dc.getPS("clientdisplayname"));
		assertEquals("", dc.getPS(Constants.PeriodicPollInterval));
		assertEquals(60 * MIN, pingAlarm().interval);
		assertEquals("true", dc.getPS(Constants.IsPingPending));
	}

	@Test
	public void disablePayloadDisablesTheApp() throws Exception {
		reply("isapplicationenabled~false");
		startApp();

		fire(pingAlarm());

		assertEquals(Constants.AppStatus_Disabled, dc.getPS(Constants.AppStatus));
		assertEquals("", dc.getPS(Constants.DBName));
		assertNull(pingAlarm());
	}

	@Test
	public void appOrderFromACheckInIsInstalledAndAcknowledged() throws Exception {
		// a device's Download folder lies in its external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps (statically) the storage roots of the first test that used it
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		Files.write(new File(standIn.server.data, "demo.apk").toPath(), new byte[300]);
		standIn.server.setReply("AcknowledgeAppPushServer", MdmServerStandIn.complex("success", ""));
		reply("ordersqueue~maref@##@new@##@ORD7@##@LOG7@##@install@#@eapp@#@Demo App@#@com.demo.app@#@"
				+ standIn.server.fileUrl("demo.apk"));
		startApp();

		fire(pingAlarm());

		// the order screen asks the installer to install the downloaded apk
		Intent order = find(startedActivities(), ActivityMsgAppPush.class);
		assertEquals("com.demo.app", order.getStringExtra("apppackage"));
		ActivityMsgAppPush screen = Robolectric.buildActivity(ActivityMsgAppPush.class, order).setup().get();
		Intent install = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the user installs it
		PackageInfo demo = new PackageInfo();
		demo.packageName = "com.demo.app";
		demo.versionName = "1.0";
		shadowOf(app.getPackageManager()).installPackage(demo);
		shadowOf(screen).receiveResult(install, Activity.RESULT_OK, null);

		waitFor(() -> dc.getPS(Constants.OrdersQueue).equals(""));
		assertEquals(Arrays.asList("prompting", "success"), acks());
		// the screen's install watch sees the app after 10 s and does not report the order again
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Thread_Handle_Wait_For_App_To_Install"))
				t.join(15000);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Thread_Handle_Order"))
				t.join(5000);
		assertEquals(Arrays.asList("prompting", "success"), acks());
	}

	@Test
	public void appStartRunsTheBackgroundServiceInTheForegroundAndItReportsLowBattery() throws Exception {
		standIn.server.setReply("UpdateDeviceSettings", MdmServerStandIn.complex("success", ""));
		startApp();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NorledexBGService.class.getName(), started.getComponent().getClassName());
		NorledexBGService service = Robolectric.buildService(NorledexBGService.class, started).create().startCommand(0, 1).get();
		assertEquals("NORLEDEX", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();

		waitFor(() -> dc.getPS(Constants.IsBatteryInfoPending).equals("false"));
		assertTrue(request("UpdateDeviceSettings").contains("BatteryEvent-&gt;Low"));
	}

	@Test
	public void checkInRequiringEncryptionAsksTheUserToEncrypt() throws Exception {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, ReceiverDeviceAdmin.class));
		shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
		reply("isencryptionenabled~true!dastorageencryption~true");
		startApp();

		fire(pingAlarm());

		Intent encryption = find(startedActivities(), ActivityMsgEncryption.class);
		ActivityMsgEncryption screen = Robolectric.buildActivity(ActivityMsgEncryption.class, encryption).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DevicePolicyManager.ACTION_START_ENCRYPTION, find(startedActivities(), null).getAction());
	}

	@Test
	public void newVersionOfTheAppGetsItsSettingsAndAcknowledges() throws Exception {
		standIn.server.setReply("GetPSOnAppUpdates", MdmServerStandIn.complex("success", "clientdisplayname~Acme"));
		standIn.server.setReply("AcknowledgeServerForUpdates", MdmServerStandIn.complex("success", ""));

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		shadowOf(Looper.getMainLooper()).idle();

		waitFor(() -> {
			synchronized (standIn.server.log) {
				return standIn.server.log.stream().anyMatch(r -> r.method.equals("AcknowledgeServerForUpdates"));
			}
		});
		assertTrue(request("GetPSOnAppUpdates").contains(">updateversion<"));
		assertTrue(request("AcknowledgeServerForUpdates").contains(">success<"));
		assertEquals("Acme", dc.getPS("clientdisplayname"));
	}

	@Test
	public void pingServerGivesTheNextPingTime() throws Exception {
		reply("pollint~30");
		String next = new PingTask().PingServer(false, "AckWithStats", "");
		assertEquals(dc.getPS(Constants.ScheduledPingTimeInMilliSec), next);
	}

	@Test
	public void roamingLoadKeepsTheCountryCode() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		dc.loadPSRoaming("pscurrentcountryiso~ca", "", app);
		assertEquals("ca", dc.getPS(Constants.CurrentNetworkCountryCode));
	}

	private List<String> acks() {
		List<String> acks = new ArrayList<>();
		synchronized (standIn.server.log) {
			for (MdmServerStandIn.Request r : standIn.server.log)
				if (r.method.equals("AcknowledgeAppPushServer") && r.body.contains(">LOG7<"))
					acks.add(r.body.replaceAll(".*<Status[^>]*>([^<]*)<.*", "$1"));
		}
		return acks;
	}

	private void reply(String settings) throws Exception {
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", settings));
	}

	/** The app's start: the launcher screen resumes and AppAuth starts the service and the alarms. */
	private void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScheduledAlarm pingAlarm() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ReceiverAlarmPing.class.getName()))
				return a;
		return null;
	}

	/** Android sends the alarm's PendingIntent; the check-in runs to its end (the audit-log step). */
	private void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !dc.getPS(Constants.IsAuditLogPending).equals(""));
	}

	private String request(String method) {
		synchronized (standIn.server.log) {
			for (MdmServerStandIn.Request r : standIn.server.log)
				if (r.method.equals(method))
					return r.body;
		}
		throw new AssertionError("no " + method + " in " + standIn.server.log);
	}

	private List<Intent> startedActivities() {
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			started.add(i);
		return started;
	}

	/** The intent that started the activity (for null: the first one with no component). */
	private static Intent find(List<Intent> intents, Class<?> activity) {
		for (Intent i : intents)
			if (activity == null ? i.getComponent() == null
					: i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()))
				return i;
		throw new AssertionError("not started: " + activity + " in " + intents);
	}
}
