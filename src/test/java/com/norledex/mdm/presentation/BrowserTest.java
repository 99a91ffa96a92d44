package com.norledex.mdm.presentation;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.go;
import static com.norledex.mdm.presentation.BrowserScreens.shows;
import static com.norledex.mdm.presentation.BrowserScreens.urlBar;
import static com.norledex.mdm.presentation.BrowserScreens.webView;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.constant.MenuItems;
import com.norledex.mdm.constant.SP.BrowserSPConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Rule public StandInServer standIn = new StandInServer();

	@Test
	public void opensWhatTheServersListsAllowAndRefusesTheRest() throws Exception {
		checkIn(standIn, "isapplicationenabled~true!restrictbrowsertype~allow!alloweddomains~good.example");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(MenuItems.Browser);
		ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, shadowOf(main).getNextStartedActivity())
				.setup().get();

		assertEquals("http://news.good.example/a", go(browser, "news.good.example/a"));
		assertEquals("http://news.good.example/a", new DataContext().getPS(BrowserSPConstants.WebHistory));

		assertNull(go(browser, "http://www.other.example/"));
		assertTrue(shows(browser.getWindow().getDecorView(), browser.getString(R.string.RestrictedURLMsg)));
		assertEquals("http://news.good.example/a", urlBar(browser).getText().toString());

		checkIn(standIn, "restrictbrowsertype~block!blockeddomains~good.example");
		assertNull(go(browser, "http://good.example/b"));
		assertEquals("http://www.other.example/", go(browser, "http://www.other.example/"));
	}

	@Test
	public void aSiteWhoseCertificateFailsIsNotOpenedFromTheWarning() throws Exception {
		checkIn(standIn, "isapplicationenabled~true");
		ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class).setup().get();
		List<String> answers = new ArrayList<>();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override public void proceed() { answers.add("proceed"); }
			@Override public void cancel() { answers.add("cancel"); }
		};
		WebView web = webView(browser);
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED,
				new SslCertificate("intranet.example", "Self", "", ""), "https://intranet.example/"));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(asList("cancel"), answers);
	}
}
