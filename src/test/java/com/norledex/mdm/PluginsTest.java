package com.norledex.mdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Parcel;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.presentation.ActivityInstallLauncher;
import com.norledex.mdm.presentation.ActivityInstallSamsungPlugin;
import com.norledex.mdm.receiver.ReceiverAlarmPing;
import com.norledex.mdm.receiver.ReceiverLauncherAction;
import com.norledex.mdm.samsung.common.AppInfo;
import com.norledex.mdm.samsung.common.ApplicationsInfo;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.NotificationUtils;

import mdmserver.MdmServerStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The Samsung plugin and the launcher plugin are other apps: here the test plays them, catching what
 * the app broadcasts to them and sending their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	@Rule
	public StandInServer standIn = new StandInServer();
	private Application app;
	private DataContext dc;

	@Before
	public void enrolledDevice() {
		app = RuntimeEnvironment.getApplication();
		dc = new DataContext(app);
		String[] ps = { "isapplicationenabled", "true", "dbname", "db1", "timsphoneid", "42", "isauditlogenabled", "true",
				"clientdisplayname", "Demo" };
		for (int i = 0; i < ps.length; i += 2)
			dc.setPS(ps[i], ps[i + 1]);
		// a phone's shared storage with Download inside it (Robolectric keeps the two folders apart)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		// FileProvider keeps the roots it read in a static cache; each test has storage folders of its own
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@Test
	public void settingsLoadSendsPolicyAppListAndCertificateToSamsungPlugin() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.norledex.mdm.samsung";
		plugin.versionName = "1.6";
		shadowOf(app.getPackageManager()).installPackage(plugin);
		dc.setPS("dastatussamsung", "true");
		Files.write(new File(standIn.server.data, "corp.cer").toPath(), new byte[] { 1, 2, 3 });
		standIn.server.setReply("GetApplicationListForSamsung", "<Result xsi:type=\"types:ApplicationsInfo\">"
				+ "<WhiteListEnterpriseAppsList xsi:type=\"soapenc:Array\"><AppInfo><AppIdentifier>com.acme.app</AppIdentifier>"
				+ "<AppUrl>u</AppUrl><AppVersion>2</AppVersion><IsMandatory>true</IsMandatory></AppInfo></WhiteListEnterpriseAppsList>"
				+ "<BlackListAppsList xsi:type=\"soapenc:Array\"/><BlackListMode>whitelist</BlackListMode></Result>");
		standIn.server.setReply("GetAddRemoveCertificatesPSByID",
				MdmServerStandIn.complex("success", standIn.server.fileUrl("corp.cer") + "@#@corp.cer@#@pw@#@add@#@cer"));
		checkIn("issamsungpluginenabled~true!allowcamera~false");

		Intent policy = await(() -> toSamsungPlugin("profile"));
		assertEquals("pslastsync", policy.getStringExtra("from"));
		assertTrue(policy.getStringExtra("settings").contains("!allowcamera~false!"));

		// the app list as the plugin reads it from the parcel
		Parcel parcel = Parcel.obtain();
		await(() -> toSamsungPlugin("applist")).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent applist = Intent.CREATOR.createFromParcel(parcel);
		applist.setExtrasClassLoader(ApplicationsInfo.class.getClassLoader());
		ApplicationsInfo info = applist.getParcelableExtra("applicationsinfo");
		assertEquals("com.acme.app", ((Vector<AppInfo>) info.getProperty(0)).get(0).getAppIdentifier());

		Intent cert = await(() -> toSamsungPlugin("cert"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, cert.getByteArrayExtra("certinfo"));
		assertEquals("corp.cer@#@pw@#@add@#@cer", cert.getStringExtra("certsettings"));
	}

	@Test
	public void profileAnswerIsStoredAndReportedToServer() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		standIn.server.setReply("UpdateProfileSettings", MdmServerStandIn.complex("success", ""));
		answer("profile", "enterprisedevicemanager_state->yes;dastatussamsung->1;daversionsamsung->2.1", null);

		assertTrue(await(() -> request("UpdateProfileSettings")).body.contains("dastatussamsung-&gt;1;daversionsamsung-&gt;2.1"));
		assertEquals("yes", dc.getPS("enterprisedevicemanager_state"));
		assertEquals("true", dc.getPS("dastatussamsung"));
		assertEquals("2.1", dc.getPS("daversionsamsung"));
	}

	@Test
	public void appAnswersMarkTheInstallOrOfferTheUpdates() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		answer("appinstall", "com.acme.app@#@http://x/a.apk@#@true", null);
		assertEquals("com.acme.app", dc.getPS("entappinstalled"));

		// the plugin could not install the launcher and this app: their update notification and installers
		answer("appinstall", "com.norledex.mdm.alp@#@http://x/l.apk@#@false@##@com.norledex.mdm@#@http://x/m.apk@#@false", null);
		assertEquals("no_1", dc.getPS("mainappupdatestate"));
		assertEquals("1", dc.getPS("triedcounter"));
		assertNotNull(updateNotification());
		assertEquals(Set.of("NorledexLauncher.apk", "NorledexMDM.apk"),
				Set.of(installer(app).getData().getLastPathSegment(), installer(app).getData().getLastPathSegment()));

		// this app installed and another not: this app's update stays done
		answer("appinstall", "com.norledex.mdm@#@http://x/m.apk@#@true@##@com.acme.other@#@http://x/o.apk@#@false", null);
		assertEquals("yes", dc.getPS("mainappupdatestate"));
		assertEquals("0", dc.getPS("triedcounter"));
	}

	@Test
	public void pluginUpdateAnswerOffersThePluginsInstall() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		answer("appupdate", "com.norledex.mdm.samsung@#@http://x/p.apk@#@false", null);

		assertNotNull(updateNotification());
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityInstallSamsungPlugin.class.getName(), screen.getComponent().getClassName());
		// the plugin's APK, downloaded before
		Files.write(new File(AppUtils.getDownloadDirectory(), "NorledexMDMSamsung.apk").toPath(), new byte[100]);
		assertEquals("NorledexMDMSamsung.apk", clickInstall(ActivityInstallSamsungPlugin.class, screen).getData().getLastPathSegment());
	}

	@Test
	public void counterResetAnswerIsAcknowledgedAndItsOrderPopped() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		standIn.server.setReply("AcknowledgeAppPushServer", MdmServerStandIn.complex("success", ""));
		String other = "maref@##@@##@o2@##@L2@##@install@#@eapp@#@B@#@com.b@#@u";
		dc.setPS("ordersqueue", "uctrref@##@@##@o1@##@L1@##@%" + other);
		answer("uctrref", "success", "L1");

		String body = await(() -> request("AcknowledgeAppPushServer")).body;
		assertTrue(body, body.contains(">L1</AppLogID>") && body.contains(">success</Status>"));
		await(() -> dc.getPS("ordersqueue").equals(other));
	}

	@Test
	public void errorAnswerGoesToTheAuditLog() {
		ShadowBuild.setManufacturer("samsung");
		answer("error", "knox licence not activated", null);
		assertTrue(dc.getPS("auditlog").contains("knox licence not activated"));
	}

	@Test
	public void settingsLoadEnablingLauncherSendsItsSettingsAndOffersItsInstall() throws Exception {
		Files.write(new File(standIn.server.data, "updatesbyidalp-db1-42-1.0").toPath(), new byte[100]);
		String settings = "{\"alpsettings\":{\"isalpenabled\":true,\"noofhomescreens\":3}}";
		checkIn("isalpenabled~true!alpsettings~" + settings);

		Intent toLauncher = await(() -> lastBroadcast("com.norledex.mdm.alp.receiver.ReceiverMDMAction", null));
		assertEquals("com.norledex.mdm.alp", toLauncher.getPackage());
		assertEquals(settings, new String(Base64.decode(toLauncher.getStringExtra("encodedJSON"), Base64.DEFAULT)));

		// not installed: downloaded from the stand-in, then offered for install
		Intent screen = await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next == null || !ActivityInstallLauncher.class.getName().equals(next.getComponent().getClassName()) ? null : next;
		});
		assertEquals(100, new File(AppUtils.getDownloadDirectory(), "NorledexLauncher.apk").length());
		assertEquals("NorledexLauncher.apk", clickInstall(ActivityInstallLauncher.class, screen).getData().getLastPathSegment());
	}

	@Test
	public void launcherAnswersReachItsReceiver() {
		// the launcher names the receiver (it has no intent filter)
		ComponentName receiver = new ComponentName(app, ReceiverLauncherAction.class);
		app.sendBroadcast(new Intent().setComponent(receiver).putExtra("response", "settings applied"));
		app.sendBroadcast(new Intent().setComponent(receiver).putExtra("isalpauthenticated", "!@success"));
		ShadowLooper.idleMainLooper();

		List<String> logged = ShadowLog.getLogsForTag("ReceiverLauncherAction").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("**** settings applied", "**** ALP is set as default launcher for always.."), logged);
	}

	/** A check-in whose reply carries these settings, as the ping alarm starts it. */
	private void checkIn(String settings) throws Exception {
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "isapplicationenabled~true!" + settings));
		app.sendBroadcast(new Intent(app, ReceiverAlarmPing.class).putExtra("alarmstartfrom", "ping"));
	}

	/** The Samsung plugin's answer, with the password ReceiverAck takes. */
	private void answer(String type, String settings, String actions) {
		Intent intent = new Intent("com.norledex.mdm.intent.action.DAResponse").putExtra("password", "YOUR_DA_RESPONSE_PASSWORD")
				.putExtra("type", type).putExtra("from", "com.norledex.mdm.samsung").putExtra("settings", settings);
		if (actions != null)
			intent.putExtra("actions", actions);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private Intent toSamsungPlugin(String type) {
		return lastBroadcast("com.norledex.mdm.intent.action.DA", type);
	}

	private Intent lastBroadcast(String action, String type) {
		Intent found = null;
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(intent.getAction()) && (type == null || type.equals(intent.getStringExtra("type"))))
				found = intent;
		return found;
	}

	private MdmServerStandIn.Request request(String method) {
		synchronized (standIn.server.log) {
			return standIn.server.log.stream().filter(r -> r.method.equals(method)).findFirst().orElse(null);
		}
	}

	private Object updateNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID_AppUpdateVersion);
	}

	/** The package installer started from this context, given the APK file. */
	private static Intent installer(Context context) {
		Intent intent;
		do
			intent = (context instanceof Activity ? shadowOf((Activity) context) : shadowOf((Application) context)).getNextStartedActivity();
		while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
		assertNotNull(intent);
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file", intent.getData().getScheme());
		return intent;
	}

	/** Opens the install screen, presses its dialog's Install button; the installer it started. */
	private static Intent clickInstall(Class<? extends FragmentActivity> screen, Intent intent) {
		FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		return installer(activity);
	}

	private static <T> T await(Supplier<T> result) throws InterruptedException {
		T value = null;
		for (int i = 0; i < 200 && ((value = result.get()) == null || Boolean.FALSE.equals(value)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(value != null && !Boolean.FALSE.equals(value));
		return value;
	}
}
