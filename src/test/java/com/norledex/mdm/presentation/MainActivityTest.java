package com.norledex.mdm.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norledex.mdm.StandInServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.constant.MenuItems;
import com.norledex.mdm.receiver.ReceiverAlarmPing;
import com.norledex.mdm.util.ContentUtils;

import mdmserver.MdmServerStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The main screen's jobs, from the launcher activity as the app starts it, against the server
 * stand-in: the enrolled device's settings are in place and the server gives the catalogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public StandInServer standIn = new StandInServer();

	private static final String[] DOC = { "CatalogId", "CatalogUrl", "CatalogName", "CatalogCategory", "CatalogShortInfo",
			"Image", "ImageUrl", "CatalogVersion", "CatalogIdentifier", "CatalogType", "CatalogLongInfo", "IsInstalled",
			"IsUpdateAvailable", "IsMandatory", "DocumentOptions", "ShowUninstall" };
	private static final String[] APP = { "AppId", "AppUrl", "AppName", "AppCategory", "AppShortInfo", "Image", "ImageUrl",
			"AppVersion", "AppIdentifier", "AppLongInfo", "IsInstalled", "IsUpdateAvailable", "IsMandatory", "ShowUninstall" };

	private MainActivity act;

	@Before
	public void device() {
		// one shared storage, as on a device: public folders such as Download inside it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
	}

	/** The settings an enrolled device holds, with these added. */
	private static void enrolled(String... keyValues) {
		String[] base = { "isapplicationenabled", "true", "dbname", "demo", "timsphoneid", "1001", "appstatus", "running",
				"clientdisplayname", "Demo Corp", "istermsenabled", "false" };
		DataContext dc = new DataContext();
		for (String[] kv : new String[][] { base, keyValues })
			for (int i = 0; i < kv.length; i += 2)
				dc.setPS(kv[i], kv[i + 1]);
	}

	/** A catalog reply: a list of items whose leaves are named by the item type's fields. */
	private static String catalog(String type, String list, String[] fields, String[]... items) {
		StringBuilder xml = new StringBuilder("<R xsi:type=\"types:" + type + "\"><" + list + " xsi:type=\"soapenc:Array\">");
		for (String[] item : items) {
			xml.append("<Item>");
			for (int i = 0; i < fields.length; i++)
				xml.append("<" + fields[i] + " xsi:type=\"xsd:string\">" + (i < item.length ? item[i] : "") + "</" + fields[i] + ">");
			xml.append("</Item>");
		}
		return xml.append("</" + list + "></R>").toString();
	}

	private byte[] serve(String name, byte[] bytes) throws Exception {
		Files.write(new File(standIn.server.data, name).toPath(), bytes);
		return bytes;
	}

	private void start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		act = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private Fragment shown() {
		return act.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/** The list on screen once it holds more rows than its pull header. */
	private ListView list() throws InterruptedException {
		waitFor(() -> shown().getView() != null && ((ListView) shown().getView().findViewById(R.id.listpull)).getCount() > 1);
		return shown().getView().findViewById(R.id.listpull);
	}

	/** The list's row with this title (position 0 is the pull header). */
	private View row(String title) throws InterruptedException {
		ListView list = list();
		for (int i = 1; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(title))
				return row;
		}
		throw new AssertionError("no row " + title);
	}

	private void open(int section, String category) throws InterruptedException {
		assertTrue(shadowOf(act).clickMenuItem(section));
		row(category).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int calls(String method) {
		int n = 0;
		for (MdmServerStandIn.Request r : standIn.server.log.toArray(new MdmServerStandIn.Request[0]))
			n += r.method.equals(method) ? 1 : 0;
		return n;
	}

	@Test
	public void documentsListedByCategoryAndRefreshedByPull() throws Exception {
		enrolled("isdocumentsaddonenabled", "true", "isdocumentsenabled", "true");
		String[] handbook = { "21", standIn.server.fileUrl("21-ecat-handbook.pdf"), "Handbook", "HR", "", "", "", "1.0", "pdf" };
		standIn.server.setReply("GetDocumentsByCategory", catalog("CatalogItems", "CatalogList", DOC, handbook));
		start();
		assertTrue(shadowOf(act).clickMenuItem(MenuItems.Content));

		assertEquals("1 Item", ((TextView) row("HR").findViewById(R.id.txtCount)).getText().toString());
		assertEquals(6, list().getCount());

		standIn.server.setReply("GetDocumentsByCategory", catalog("CatalogItems", "CatalogList", DOC, handbook,
				new String[] { "22", standIn.server.fileUrl("22-ecat-plan.doc"), "Plan", "Sales", "", "", "", "1.0", "doc" }));
		ListView list = list();
		long t = SystemClock.uptimeMillis();
		for (int y = 10; y <= 410; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN
					: y == 410 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, y, 0));
		waitFor(() -> list.getCount() == 7);
		assertEquals(2, calls("GetDocumentsByCategory"));
		assertEquals("1 Item", ((TextView) row("Sales").findViewById(R.id.txtCount)).getText().toString());
	}

	@Test
	public void documentDownloadedStoredEncodedAndOpened() throws Exception {
		enrolled("isdocumentsaddonenabled", "true", "isdocumentsenabled", "true");
		byte[] png = serve("31-ecat-logo.png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		serve("32-ecat-intro.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		serve("33-ecat-terms.pdf", "%PDF-1.4".getBytes());
		standIn.server.setReply("GetDocumentsByCategory", catalog("CatalogItems", "CatalogList", DOC,
				new String[] { "31", standIn.server.fileUrl("31-ecat-logo.png"), "Logo", "Brand", "", "", "", "1.0", "png" },
				new String[] { "32", standIn.server.fileUrl("32-ecat-intro.mp4"), "Intro", "Brand", "", "", "", "2.0", "mp4" },
				new String[] { "33", standIn.server.fileUrl("33-ecat-terms.pdf"), "Terms", "Legal", "", "", "", "1.0", "pdf" }));
		start();
		open(MenuItems.Content, "All Categories");
		File dir = ContentUtils.getEnterpriseDirectory();

		// An image: kept Base64-encoded under its catalog name, shown decoded in the image viewer.
		row("Logo").findViewById(R.id.txtDownload).performClick();
		waitFor(() -> shown() instanceof FragmentImageViewer);
		File stored = new File(dir, ".31_Brand_Logo_1.0.png.norledex");
		assertArrayEquals(png, Base64.getMimeDecoder().decode(Files.readAllBytes(stored.toPath())));
		assertArrayEquals(png, Files.readAllBytes(new File(dir, "Dec_31_Brand_Logo_1.0.png").toPath()));
		assertEquals("Logo", act.getSupportActionBar().getTitle());
		act.getOnBackPressedDispatcher().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("All Categories", act.getSupportActionBar().getTitle());
		assertFalse(new File(dir, "Dec_31_Brand_Logo_1.0.png").exists());

		// A video plays in the media viewer.
		row("Intro").findViewById(R.id.txtDownload).performClick();
		waitFor(() -> shown() instanceof FragmentMediaViewer);
		VideoView video = shown().getView().findViewById(R.id.video_view);
		assertEquals(new File(dir, "Dec_32_Brand_Intro_2.0.mp4").getPath(), shadowOf(video).getVideoURIString());
		act.getOnBackPressedDispatcher().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		// Other types go to a viewer app, and their decoded copy goes when it returns.
		row("Terms").findViewById(R.id.txtDownload).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult viewer = shadowOf(act).getNextStartedActivityForResult();
		File decoded = new File(dir, "Dec_33_Legal_Terms_1.0.pdf");
		assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
		assertEquals("file://" + decoded.getPath(), viewer.intent.getDataString());
		assertEquals("application/pdf", viewer.intent.getType());
		assertTrue(decoded.exists());
		shadowOf(act).receiveResult(viewer.intent, android.app.Activity.RESULT_OK, null);
		assertFalse(decoded.exists());
		assertTrue(new File(dir, ".33_Legal_Terms_1.0.pdf.norledex").exists());
	}

	@Test
	public void documentDeletedAfterConfirmation() throws Exception {
		enrolled("isdocumentsaddonenabled", "true", "isdocumentsenabled", "true");
		standIn.server.setReply("GetDocumentsByCategory", catalog("CatalogItems", "CatalogList", DOC,
				new String[] { "41", standIn.server.fileUrl("41-ecat-memo.txt"), "Memo", "HR", "", "", "", "1.0", "txt" },
				new String[] { "412", standIn.server.fileUrl("412-ecat-plan.txt"), "Plan", "HR", "", "", "", "1.0", "txt" }));
		File saved = new File(ContentUtils.getEnterpriseDirectory(), ".41_HR_Memo_1.0.txt.norledex");
		Files.write(saved.toPath(), "bWVtbw==".getBytes());
		// another document whose id starts with the same digits stays
		File other = new File(ContentUtils.getEnterpriseDirectory(), ".412_HR_Plan_1.0.txt.norledex");
		Files.write(other.toPath(), "cGxhbg==".getBytes());
		start();
		open(MenuItems.Content, "Saved");

		row("Memo").findViewById(R.id.txtDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saved.exists());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(saved.exists());
		assertTrue(other.exists());
		waitFor(() -> shown().getView().<ListView>findViewById(R.id.listpull).getCount() == 2);
	}

	@Test
	public void enterpriseAppDownloadedToInstallerAndInstalledOneUninstalled() throws Exception {
		enrolled("isenterpriseappsaddonenabled", "true", "isenterpriseappsenabled", "true");
		byte[] apk = serve("sales.apk", new byte[] { 'P', 'K', 3, 4, 9, 9 });
		standIn.server.setReply("GetEnterpriseAppsByCategory", catalog("CatalogItems", "CatalogList", DOC,
				new String[] { "51", standIn.server.fileUrl("sales.apk"), "Sales", "Field", "", "", "", "1.0", "com.demo.sales" },
				new String[] { "52", standIn.server.fileUrl("tools.apk"), "Tools", "Field", "", "", "", "1.0", "com.demo.tools", "",
						"", "", "", "", "", "true" }));
		PackageInfo tools = new PackageInfo();
		tools.packageName = "com.demo.tools";
		tools.versionName = "1.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tools);
		start();
		open(MenuItems.EApps, "All Categories");

		row("Sales").findViewById(R.id.txtDownload).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult install = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(16, install.requestCode);
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals("content://com.norledex.mdm.fileprovider/download/com.demo.sales.apk", install.intent.getDataString());
		File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.demo.sales.apk");
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

		View installed = row("Tools");
		assertFalse(installed.findViewById(R.id.txtDownload).isEnabled());
		installed.findViewById(R.id.txtDelete).performClick();
		IntentForResult uninstall = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(30, uninstall.requestCode);
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:com.demo.tools", uninstall.intent.getDataString());
	}

	@Test
	public void storeAppOpenedInStore() throws Exception {
		enrolled("iscorporateappsaddonenabled", "true", "iscorporateappsenabled", "true");
		standIn.server.setReply("GetMarketAppsByCategory", catalog("AppItems", "AppsList", APP,
				new String[] { "61", "market://details?id=com.demo.notes", "Notes", "Office", "", "", "", "3.1", "com.demo.notes" }));
		start();
		open(MenuItems.MktApps, "Office");

		row("Notes").findViewById(R.id.txtDownload).performClick();
		IntentForResult store = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(31, store.requestCode);
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("market://details?id=com.demo.notes", store.intent.getDataString());
	}

	@Test
	public void homeShowsTheBrandingOfTheServersSettings() throws Exception {
		enrolled();
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", "isapplicationenabled~true"
				+ "!homeheader~1!homecname~Demo Corp!homecnamecolor~#ff0000!homeline1~IT help desk!homeline1color~#0000ff"
				+ "!ishomelogo~true!homelogo~logo7!ishomebgcolorimage~false!homebgportraitimg~port7!homebglandscapeimg~land7"));
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 7 };
		standIn.server.setReply("GetHomeImageByID", "<R xsi:type=\"types:ComplexMore\"><name xsi:type=\"xsd:string\">success</name>"
				+ "<ByteArray xsi:type=\"xsd:base64Binary\">" + Base64.getEncoder().encodeToString(image) + "</ByteArray></R>");
		start();

		// The check-in alarm that the start set fires, and the server's settings come with it.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ReceiverAlarmPing.class.getName()))
				alarms.fireAlarm(alarm);
		File images = new File(Environment.getExternalStorageDirectory(), "download");
		waitFor(() -> new File(images, "logo7").exists() && new File(images, "port7").exists() && new File(images, "land7").exists());
		assertArrayEquals(image, Files.readAllBytes(new File(images, "port7").toPath()));

		assertTrue(shadowOf(act).clickMenuItem(MenuItems.Home));
		View home = shown().getView();
		TextView line1 = home.findViewById(R.id.txtLine1);
		assertEquals("Demo Corp", line1.getText().toString());
		assertEquals(Color.RED, line1.getCurrentTextColor());
		assertEquals(Color.BLUE, home.<TextView>findViewById(R.id.txtLine2).getCurrentTextColor());
		ImageView logo = home.findViewById(R.id.imgLogo);
		ImageView background = home.findViewById(R.id.imgWhole);
		waitFor(() -> new File(images, "logo7").getPath().equals(createdFrom(logo))
				&& new File(images, "port7").getPath().equals(createdFrom(background)));
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(3, calls("GetHomeImageByID"));
	}

	private static String createdFrom(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath() : null;
	}

	@Test
	public void browserOpenedFromTheMenuAndBackToTheMainScreen() {
		enrolled();
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		act = main.get();
		assertTrue(shadowOf(act).clickMenuItem(MenuItems.Browser));
		assertEquals(ActivityBrowser.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// the browser covers the main screen, then the user comes back
		main.pause().stop().restart().resume();

		assertTrue(shown() instanceof FragmentHome);
		assertTrue(shown().isVisible());
	}

	@Test
	public void moduleDisabledForRuleViolationShowsTheServersText() throws Exception {
		enrolled("isdocumentsaddonenabled", "true", "isdocumentsenabled", "false", "ruleviolatedtext", "Documents are off: roaming");
		start();
		assertTrue(shadowOf(act).clickMenuItem(MenuItems.Content));

		TextView overlay = shown().getView().findViewById(R.id.txtOverlay);
		waitFor(() -> overlay.isShown());
		assertEquals("Documents are off: roaming", overlay.getText().toString());
		assertEquals(0, calls("GetDocumentsByCategory"));
	}

	@Test
	public void disabledModuleHasNoSection() throws Exception {
		enrolled("isdocumentsaddonenabled", "true", "isdocumentsenabled", "true", "isenterpriseappsaddonenabled", "false",
				"isenterpriseappsenabled", "true");
		start();

		Menu menu = act.<Toolbar>findViewById(R.id.action_bar).getMenu();
		assertTrue(menu.findItem(MenuItems.Content) != null);
		assertNull(menu.findItem(MenuItems.EApps));
		assertNull(menu.findItem(MenuItems.MktApps));
	}
}
