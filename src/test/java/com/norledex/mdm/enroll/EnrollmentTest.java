package com.norledex.mdm.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.MenuItems;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.FragmentHome;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.presentation.dialog.FragmentTermsDialog;
import com.norledex.mdm.receiver.ReceiverAlarmPing;
import com.norledex.mdm.receiver.ReceiverDeviceAdmin;

import mdmserver.MdmServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The first run from the app's start (MainActivity while the app is not running) against the server
 * stand-in; the device admin as the system enables it; the app disabled by the server and enrolled
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {

	@Rule
	public StandInServer standIn = new StandInServer();

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunEnrollsAndShowsMainScreen() throws Exception {
		standIn.server.setReply("ValidateDevice", MdmServerStandIn.complex("success", "isapplicationenabled~true!dbname~demo!timsphoneid~1001"));
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "isapplicationenabled~true"));
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("user@example.com", Constants.AccountType_Google));
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

		enroll(act, "jdoe", "secret", "ACME");
		final ShadowActivity screen = shadowOf(act);
		ShadowActivity.IntentForResult da = waitFor(new Callable<ShadowActivity.IntentForResult>() {
			public ShadowActivity.IntentForResult call() {
				return screen.getNextStartedActivityForResult();
			}
		});
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, da.intent.getAction());
		assertEquals(50, da.requestCode);
		assertEquals("demo", new DataContext().DBName());

		// the user activates the device admin
		ComponentName admin = new ComponentName(ctx, ReceiverDeviceAdmin.class);
		shadowOf((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		screen.receiveResult(da.intent, Activity.RESULT_OK, null);
		// (the initialization also puts the browser favourites' shortcuts on the home screen)
		Intent main = waitFor(new Callable<Intent>() {
			public Intent call() {
				Intent started = screen.getNextStartedActivity();
				return started != null && started.getComponent() != null
						&& started.getComponent().getClassName().equals(MainActivity.class.getName()) ? started : null;
			}
		});

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertEquals(Constants.AppStatus_Running, new DataContext().AppStatus());
		assertEquals("ACME", new DataContext().getPS(Constants.Auth_accountcode));
		assertTrue(standIn.server.log.get(0).toString().startsWith("ValidateDevice"));
		assertTrue(standIn.server.log.get(0).body.contains("jdoe"));
		assertTrue(standIn.server.log.toString().contains("UpdateMyLastSyncDateTime"));
		MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragmentHome);
	}

	@Test
	public void refusedValidationShowsDialog4() throws Exception {
		standIn.server.setReply("ValidateDevice", MdmServerStandIn.complex("fail", "Unknown account code"));
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

		enroll(act, "jdoe", "secret", "NOPE");
		DialogFragment dialog = waitFor(new Callable<DialogFragment>() {
			public DialogFragment call() {
				return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(DialogTAG.validationFailed);
			}
		});

		assertEquals(4, dialog.getArguments().getInt("dialogType"));
		assertEquals("Unknown account code", dialog.getArguments().getString("msg"));
		assertNotEquals(Constants.AppStatus_Running, new DataContext().AppStatus());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void termsOnAreShownAndAcceptingGoesOn() throws Exception {
		standIn.server.setReply("ValidateDevice", MdmServerStandIn.complex("success", "dbname~demo!timsphoneid~1001!istermsenabled~true"));
		Files.write(new File(standIn.server.data, "terms-demo-1001").toPath(), "<b>Terms of use</b>".getBytes(StandardCharsets.UTF_8));
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("user@example.com", Constants.AccountType_Google));
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

		enroll(act, "jdoe", "secret", "ACME");
		DialogFragment terms = waitFor(new Callable<DialogFragment>() {
			public DialogFragment call() {
				return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(FragmentTermsDialog.TAG);
			}
		});
		assertEquals("Terms of use", ((TextView) terms.getView().findViewById(R.id.txtTerms)).getText().toString());
		terms.getView().findViewById(R.id.btnAccept).performClick();

		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standIn.server.log.toString().contains("UpdateTermsSettings") ? true : null;
			}
		});
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyCall() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();

		enroll(act, "jdoe", "secret", " ");

		assertNotNull(((EditText) act.findViewById(R.id.etAccountCode)).getError());
		assertTrue(standIn.server.log.isEmpty());
	}

	@Test
	public void deviceAdminEnabledReportsToServer() throws Exception {
		enrolled();
		ComponentName admin = new ComponentName(ctx, ReceiverDeviceAdmin.class);

		ctx.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standIn.server.log.toString().contains("UpdateProfileSettings") ? true : null;
			}
		});
	}

	@Test
	public void appDisabledByServerRestartsIntoFirstRunAndTheNextAccountStartsClean() throws Exception {
		enrolled();
		new DataContext().setPS(Constants.IsEnterpriseAppsAddonEnabled, "true");
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "isapplicationenabled~false"));

		// the ping alarm fires; the server's settings disable the app
		ctx.sendBroadcast(new Intent(ctx, ReceiverAlarmPing.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new DataContext().AppStatus().equals(Constants.AppStatus_Disabled) ? true : null;
			}
		});
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(DialogTAG.AppDisable);
		assertEquals(3, dialog.getArguments().getInt("dialogType"));
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Constants.AppStatus_ValidationPending, new DataContext().AppStatus());
		Intent restart = shadowOf(act).getNextStartedActivity();
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		final MainActivity first = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertNotNull(first.findViewById(R.id.btnEnroll));

		// another account, whose settings leave enterprise apps out, enrolls the device
		standIn.server.setReply("ValidateDevice", MdmServerStandIn.complex("success", "isapplicationenabled~true!dbname~beta!timsphoneid~2002"));
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "isapplicationenabled~true"));
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("user@example.com", Constants.AccountType_Google));
		shadowOf((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(ctx, ReceiverDeviceAdmin.class));
		enroll(first, "jroe", "secret", "BETA");
		Intent main = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(first).getNextStartedActivity();
			}
		});

		MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Menu menu = next.<Toolbar>findViewById(R.id.action_bar).getMenu();
		assertNotNull(menu.findItem(MenuItems.Home));
		assertNull(menu.findItem(MenuItems.EApps));
		assertEquals("BETA", new DataContext().getPS(Constants.Auth_accountcode));
	}

	/**
	 * What an enrollment leaves: the app enabled and running with its server identity.
	 */
	private void enrolled() {
		DataContext dc = new DataContext();
		dc.setPS(Constants.IsApplicationEnabled, "true");
		dc.setPS(Constants.AppStatus, Constants.AppStatus_Running);
		dc.setPS(Constants.DBName, "demo");
		dc.setPS(Constants.TIMSPhoneID, "1001");
	}

	private static void enroll(MainActivity act, String strUserID, String strPassword, String strAccountCode) {
		((EditText) act.findViewById(R.id.etUserID)).setText(strUserID);
		((EditText) act.findViewById(R.id.etPassword)).setText(strPassword);
		((EditText) act.findViewById(R.id.etAccountCode)).setText(strAccountCode);
		act.findViewById(R.id.btnEnroll).performClick();
	}

	/**
	 * Runs the main looper until the condition gives a value (background work posts its results
	 * there), for at most 20 seconds.
	 */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null)
				return value;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
