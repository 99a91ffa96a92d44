package com.norledex.mdm.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norledex.mdm.StandInServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.ActivityMain;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.common.StatSetting;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.MenuItems;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

import mdmserver.MdmServerStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;

/**
 * The Settings screen as the app opens it: MainActivity's Settings item starts ActivityStatsFragments,
 * a row of its list opens the details, and the details talk to the MDM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Rule
	public StandInServer standIn = new StandInServer();

	private final DataContext dc = new DataContext();

	@Before
	public void enrolled() {
		dc.setPS(Constants.IsApplicationEnabled, "true");
	}

	@Test
	public void deviceInfoShowsTheDevicesFacts() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		dc.setPS(Constants.clientName, "Demo Corp");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Field 7");

		ListView stats = openRow("deviceinfo").getView().findViewById(R.id.DeviceStatsList);

		assertEquals("a1b2c3d4", shown(stats, "Android ID"));
		assertEquals("Demo Corp", shown(stats, "Company"));
		assertEquals("Android " + Build.VERSION.RELEASE, shown(stats, "OS Version"));
		assertEquals("Acme", shown(stats, "Manufacturer"));
		assertEquals("Field 7", shown(stats, "Model #"));
	}

	@Test
	public void notesListsMessagesNewestFirstWithCountsAndDeletesThem() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
		for (String[] m : new String[][] { { "7", "IT", "11-10-2026", "Fire drill", "At 3 pm" },
				{ "8", "HR", "11-17-2026", "Payroll", "Paid today" }, { "7", "IT", "12-05-2026", "Fire drill", "At 3 pm" } })
			Utils.GetDBUtil().RowMessage(m[0], m[1], m[2], m[3], m[4], String.valueOf(day.parse(m[2]).getTime()), "i", "");

		ActivityStatsFragDetails details = openRow("notes");
		View page = details.getView();
		ListView notes = page.findViewById(R.id.listpull);
		waitFor(() -> notes.getAdapter() != null && notes.getChildCount() == notes.getHeaderViewsCount() + 2);
		assertEquals("Notifications", ActivityMain.Main_txtTitle.getText().toString());
		assertEquals("Fire drill (2)", rowText(notes, 0));
		assertEquals("Payroll", rowText(notes, 1));
		// each day's notes under a heading with the day
		assertEquals(View.VISIBLE, row(notes, 1).findViewById(R.id.linearDate).getVisibility());
		assertEquals("11-17-2026", ((TextView) row(notes, 1).findViewById(R.id.txtDate)).getText().toString());
		row(notes, 1).performClick(); // opens the message
		waitFor(() -> details.getActivity().getSupportFragmentManager().findFragmentByTag("CustomCursorAdapterNotes") != null);

		((EditText) page.findViewById(R.id.txtSearch)).setText("pay");
		waitFor(() -> shownNotes(notes) == 1);
		((EditText) page.findViewById(R.id.txtSearch)).setText("");
		waitFor(() -> shownNotes(notes) == 2);

		ActivityMain.Main_btnOptions4.performClick(); // Delete: pick the notes to delete
		waitFor(() -> row(notes, 1).findViewById(R.id.chkRow).getVisibility() == View.VISIBLE);
		assertEquals("Delete Notifications", ActivityMain.Main_txtTitle.getText().toString());
		((CheckBox) row(notes, 1).findViewById(R.id.chkRow)).setChecked(true);
		ActivityMain.Main_btnOptions3.performClick(); // Done
		waitFor(() -> shownNotes(notes) == 1);
		assertEquals(1, Utils.GetDBUtil().FetchAll_Messages("").getCount());

		ActivityMain.Main_btnOptions4.performClick();
		waitFor(() -> row(notes, 0).findViewById(R.id.chkRow).getVisibility() == View.VISIBLE);
		((CheckBox) page.findViewById(R.id.chkAll)).setChecked(true); // all
		waitFor(() -> ((CheckBox) row(notes, 0).findViewById(R.id.chkRow)).isChecked());
		ActivityMain.Main_btnOptions3.performClick();
		waitFor(() -> shownNotes(notes) == 0);
		assertEquals(0, Utils.GetDBUtil().FetchAll_Messages("").getCount());
	}

	@Test
	public void exchangeAccountsAreListedAddedAndRemoved() {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("me@corp.com", Constants.AccountType_Exchange));

		ActivityStatsFragDetails details = openRow("exchange");
		TableLayout table = details.getView().findViewById(R.id.tblAccounts);
		TableRow add = (TableRow) table.getChildAt(0), account = (TableRow) table.getChildAt(1);
		assertEquals("me@corp.com", ((TextView) account.getChildAt(0)).getText().toString());
		add.getChildAt(1).performClick();
		assertEquals("com.android.email.activity.setup.AccountSetupBasics",
				shadowOf(details.getActivity()).getNextStartedActivity().getComponent().getClassName());

		account.getChildAt(3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, accounts.getAccounts().length);
		assertEquals("No accounts available", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void certificateFromTheServerIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] der = Base64.getMimeDecoder().decode(CERT);
		Files.write(new File(standIn.server.data, "corp.crt").toPath(), der);
		standIn.server.setReply("GetCertificatesPSByID",
				MdmServerStandIn.complex("success", standIn.server.fileUrl("corp.crt") + Constants.CertPairSep + "corp.crt"));
		dc.setPS(Constants.IsCertificatesEnabled, "true");

		ActivityStatsFragDetails details = openRow("certs");
		TableLayout certs = details.getView().findViewById(R.id.tabCerts);
		waitFor(() -> certs.getChildCount() > 0 && certs.getChildAt(0) instanceof TableRow);
		TableRow row = (TableRow) certs.getChildAt(0);
		assertEquals("corp.crt", ((TextView) row.getChildAt(0)).getText().toString());

		row.getChildAt(1).performClick();
		waitFor(() -> shadowOf(details.getActivity()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(details.getActivity()).getNextStartedActivity();
		assertEquals("android.credentials.INSTALL", installer.getAction());
		assertEquals("com.android.certinstaller", installer.getComponent().getPackageName());
		assertArrayEquals(der, installer.getByteArrayExtra("CERT"));
		assertTrue(standIn.server.log.toString().contains("GET /files/corp.crt"));
	}

	@Test
	public void turningRestrictionsOffAsksTheKeyAndTellsTheServer() throws Exception {
		dc.setPS(Constants.IsRestrictionsEnabled, "true");
		dc.setPS(Constants.IsRestrictionsEnabledUser, "true");
		dc.setPS(Constants.RestrictionsKey, "4321");
		standIn.server.setReply("UpdateModuleSettings", MdmServerStandIn.complex("success", ""));

		ToggleButton toggle = openRow("appsettings").getView().findViewById(R.id.btnToggleRest);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		AlertDialog askKey = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText key = askKey.findViewById(R.id.password);

		key.setText("1111");
		askKey.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(askKey.isShowing());
		assertTrue(toggle.isChecked());
		assertEquals(0, requests("UpdateModuleSettings"));

		key.setText("4321");
		askKey.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> requests("UpdateModuleSettings") > 0);
		assertFalse(askKey.isShowing());
		assertFalse(toggle.isChecked());
		assertTrue(standIn.server.log.toString().contains(Constants.IsRestrictionsEnabledUser + "~false!"));
		assertEquals("false", dc.getPS(Constants.IsRestrictionsEnabledUser));
	}

	@Test
	public void checkForUpdatesOffersTheNewerVersionAndInstallsIt() throws Exception {
		dc.setPS(Constants.DBName, "demo");
		dc.setPS(Constants.TIMSPhoneID, "1001");
		Files.write(new File(standIn.server.data, "updatesbyid-demo-1001").toPath(), "new apk".getBytes(StandardCharsets.UTF_8));
		standIn.server.setReply("CheckForAppUpdates", MdmServerStandIn.complex("success", "AppUpdateVersion~1!AppUpdateVersionALP~0"));
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// public folders such as Download are inside the external storage, as on a device
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());

		ActivityStatsFragDetails details = openRow("checkupdates");
		ActivityStatsFragments act = (ActivityStatsFragments) details.getActivity();
		details.getView().findViewById(R.id.btnCheckUpdates).performClick();
		waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(DialogTAG.MDMAppUpdate) != null);
		DialogFragment offer = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(DialogTAG.MDMAppUpdate);
		((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NorledexMDM.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("new apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertTrue(standIn.server.log.toString().contains("GET /TIMSMDM/Mobile.ashx?q=updatesbyid-demo-1001"));
	}

	@Test
	public void checkForUpdatesWithoutANewerVersionSaysSo() throws Exception {
		standIn.server.setReply("CheckForAppUpdates", MdmServerStandIn.complex("success", "AppUpdateVersion~0!AppUpdateVersionALP~0"));

		ActivityStatsFragDetails details = openRow("checkupdates");
		details.getView().findViewById(R.id.btnCheckUpdates).performClick();
		String none = details.getString(R.string.noAppUpdatesAvailableMsg);
		waitFor(() -> findText(details.getActivity().getWindow().getDecorView(), none));
		assertEquals(1, requests("CheckForAppUpdates"));
		assertEquals(null, details.getActivity().getSupportFragmentManager().findFragmentByTag(DialogTAG.MDMAppUpdate));
	}

	/** Opens Settings from the main screen's Settings item and taps the list row of the category. */
	private ActivityStatsFragDetails openRow(String category) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(MenuItems.Settings);
		ActivityStatsFragments settings = Robolectric
				.buildActivity(ActivityStatsFragments.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ListView list = settings.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (category.equals(row.getTag(R.string.category)))
				list.performItemClick(row, i, i);
		}
		idle();
		ActivityStatsFragDetails details = (ActivityStatsFragDetails) settings.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		assertEquals(category, details.getArguments().getString("category"));
		return details;
	}

	private static String shown(ListView stats, String name) {
		for (int i = 0; i < stats.getAdapter().getCount(); i++) {
			StatSetting row = (StatSetting) stats.getAdapter().getItem(i);
			if (row.getName().equals(name))
				return row.getValue();
		}
		return null;
	}

	/** Row i of the notes list, under its pull-to-refresh header. */
	private static View row(ListView notes, int i) {
		return notes.getChildAt(notes.getHeaderViewsCount() + i);
	}

	private static String rowText(ListView notes, int i) {
		return ((TextView) row(notes, i).findViewById(R.id.txtName)).getText().toString();
	}

	private static int shownNotes(ListView notes) {
		return notes.getCount() - notes.getHeaderViewsCount();
	}

	private int requests(String method) {
		int n = 0;
		synchronized (standIn.server.log) {
			for (MdmServerStandIn.Request r : standIn.server.log)
				if (r.method.equals(method))
					n++;
		}
		return n;
	}

	private static boolean findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (findText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A self-signed X.509 certificate, "CN=Corp CA". */
	private static final String CERT = "MIIBPjCB5KADAgECAgkA6KwO/fau50IwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAxMH"
			+ "Q29ycCBDQTAgFw0yNjEyMTcyMjIxMzhaGA8yMTI2MTEyMzIyMjEzOFowEjEQMA4G"
			+ "A1UEAxMHQ29ycCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCtCE92XzmCJ"
			+ "A1WEBm8dOWx0+NF9pl/9hbpWiYyuRXymW6fOBSuQTMoo1oNZxKlpOqA82P79LKGa"
			+ "feK1+GL42PKjITAfMB0GA1UdDgQWBBSDoNaAggIf+sdGmq1F+YIFcGPhmjAKBggq"
			+ "hkjOPQQDAgNJADBGAiEA6qYUfThcCKGCxAQDf9fVcUsHzkCPUipdy8iUwNt5OhYC"
			+ "IQDxgudJrZXVe4mkjYidr8faUlRWrjY88ImylfBt47IAEw==";
}
