package com.norledex.mdm.widget;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.Widget;
import com.norledex.mdm.presentation.ActivityBrowser;
import com.norledex.mdm.presentation.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Rule public StandInServer standIn = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void widgetsConfiguredAsAppBrowserAndFavouriteOpenThemWhenTapped() throws Exception {
		checkIn(standIn, "isapplicationenabled~true!browserfavs~Intranet@#@http://intranet.example/@##@Wiki@#@http://wiki.example/");
		// the configure screen's menu: the app, the browser, then the server's favourites
		int main = place(0), browser = place(1), wiki = place(3);

		assertEquals(MainActivity.class.getName(), tap(main).getComponent().getClassName());
		assertEquals(ActivityBrowser.class.getName(), tap(browser).getComponent().getClassName());
		Intent opened = tap(wiki);
		ActivityBrowser page = Robolectric.buildActivity(ActivityBrowser.class, opened).setup().get();
		assertEquals("http://wiki.example/", shadowOf(webView(page)).getLastLoadedUrl());

		// the home screen asks for fresh views (after a restart, say), then the server moves the favourite
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { main, browser, wiki }));
		assertEquals("http://wiki.example/", tap(wiki).getStringExtra("FavDefUrl"));
		checkIn(standIn, "browserfavs~Intranet@#@http://intranet.example/@##@Wiki@#@http://wiki2.example/");
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { wiki }));
		opened = tap(wiki);
		assertEquals(ActivityBrowser.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://wiki2.example/", opened.getStringExtra("FavDefUrl"));

		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wiki));
		assertEquals("", new DataContext().getPS(Widget.AppWidget_BrowserFavDef_WidgetIDs));
	}

	@Test
	public void deletingOneOfTwoAppOrBrowserWidgetsLeavesTheOtherWorking() throws Exception {
		checkIn(standIn, "isapplicationenabled~true");
		int main1 = place(0), main2 = place(0), browser1 = place(1), browser2 = place(1);

		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, main1));
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, browser1));
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { main2, browser2 }));

		assertEquals(MainActivity.class.getName(), tap(main2).getComponent().getClassName());
		assertEquals(ActivityBrowser.class.getName(), tap(browser2).getComponent().getClassName());
		// removing the others too leaves no id stored
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, main2));
		system(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, browser2));
		DataContext dc = new DataContext();
		assertEquals("", (dc.getPS(Widget.AppWidget_Main_WidgetIDs) + dc.getPS(Widget.AppWidget_Browser_WidgetIDs)).replace(Constants.WSepMain, ""));
	}

	/** Places a widget; the home screen starts the configure screen the provider xml names, and the user picks the menu row. */
	private int place(int row) {
		int id = widgets.createWidget(MDMAppWidgetProvider.class, R.layout.appwidget_provider);
		Robolectric.buildActivity(MDMAppWidgets.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		return id;
	}

	private Intent tap(int id) {
		widgets.getViewFor(id).findViewById(R.id.appwidget_icon).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(started != null);
		return started;
	}

	/** The widget service's broadcast to the provider. */
	private void system(Intent intent) {
		app.sendBroadcast(intent.setClass(app, MDMAppWidgetProvider.class));
		ShadowLooper.idleMainLooper();
	}
}
