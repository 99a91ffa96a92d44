package com.norledex.mdm.presentation;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.go;
import static com.norledex.mdm.presentation.BrowserScreens.shows;
import static com.norledex.mdm.presentation.BrowserScreens.urlBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
}
