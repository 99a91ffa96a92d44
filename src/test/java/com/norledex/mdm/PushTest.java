package com.norledex.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Push messages reach MDMFirebaseMessagingService the way Firebase hands them on: a push through the
 * manifest's FirebaseInstanceIdReceiver (as Google Play services send it), a new token the way
 * FirebaseMessaging passes it on; Android then starts the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String TAG = MDMFirebaseMessagingService.class.getName();
	private Application app;

	// The service's token lookup makes Firebase Installations register with Google's servers: here every
	// https request goes to a closed port on 127.0.0.1 instead.
	@BeforeClass
	public static void noOutsideNetwork() throws Exception {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@Before
	public void startFirebase() {
		app = RuntimeEnvironment.getApplication();
		// Android creates the manifest's providers as the process starts: FirebaseInitProvider makes the
		// FirebaseApp from the google_* string resources
		ProviderInfo info = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".firebaseinitprovider", 0);
		Robolectric.buildContentProvider(FirebaseInitProvider.class).create(info);
		assertFalse(FirebaseApp.getApps(app).isEmpty());
	}

	@After
	public void stopFirebase() {
		FirebaseApp.clearInstancesForTest();
	}

	@Test
	public void pushWithNotificationIsLogged() throws Exception {
		app.sendBroadcast(push());
		runMessagingService();
		// (and the service's token lookup has ended, so nothing of it is left for the next test)
		await(() -> logged("sref") && lookupsFailed() == 1);
	}

	@Test
	public void newTokenIsKeptAndAFailedLookupLeavesIt() throws Exception {
		new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
		runMessagingService();
		await(() -> logged("Refreshed token: token-1") && lookupsFailed() == 1);

		// the next push's service looks the token up again; without Google Play services that fails
		app.sendBroadcast(push());
		runMessagingService();
		await(() -> lookupsFailed() == 2);
		assertEquals("token-1", MDMFirebaseMessagingService.getToken());
	}

	private Intent push() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("google.message_id", "m" + System.nanoTime()).putExtra("gcm.n.e", "1")
				.putExtra("gcm.notification.body", "sref");
	}

	/** Runs the service Firebase asked Android to start, as Android does. */
	private void runMessagingService() throws Exception {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& "com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction()));
		assertEquals(TAG, started[0].getComponent().getClassName());
		Robolectric.buildService(MDMFirebaseMessagingService.class, started[0]).create().startCommand(0, 1);
	}

	private static boolean logged(String msg) {
		return ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> msg.equals(l.msg));
	}

	private static long lookupsFailed() {
		return ShadowLog.getLogsForTag(TAG).stream().filter(l -> "getInstanceId failed".equals(l.msg)).count();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(ok);
	}
}
