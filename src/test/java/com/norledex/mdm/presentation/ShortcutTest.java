package com.norledex.mdm.presentation;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.webView;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norledex.mdm.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	@Rule public StandInServer standIn = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/** The launcher: its shortcuts by name and address, as the install and uninstall broadcasts leave them. */
	private final Map<String, Intent> launcher = new LinkedHashMap<>();
	private int broadcastsSeen = 0;

	@Test
	public void serversFavouritesBecomeShortcutsToTheBrowserAndAreRemoved() throws Exception {
		sync("isapplicationenabled~true!isbrowsershortcutenabled~true"
				+ "!browserfavs~Intranet@#@http://intranet.example/@##@Wiki@#@http://wiki.example/");
		assertEquals(asList("Intranet http://intranet.example/", "Wiki http://wiki.example/", "Example Web "),
				new ArrayList<>(launcher.keySet()));
		ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, launcher.get("Wiki http://wiki.example/"))
				.setup().get();
		assertEquals("http://wiki.example/", shadowOf(webView(browser)).getLastLoadedUrl());

		sync("browserfavs~Intranet@#@http://intranet.example/");
		assertEquals(asList("Intranet http://intranet.example/", "Example Web "), new ArrayList<>(launcher.keySet()));

		// the favourite keeps its name and moves: the old address' shortcut goes
		sync("browserfavs~Intranet@#@http://intranet2.example/");
		assertEquals(asList("Intranet http://intranet2.example/", "Example Web "), new ArrayList<>(launcher.keySet()));

		sync("isapplicationenabled~false");
		assertEquals(asList(), new ArrayList<>(launcher.keySet()));
	}

	/** A check-in; the activities it starts are started, and the launcher applies the shortcut broadcasts. */
	private void sync(String settings) throws Exception {
		checkIn(standIn, settings);
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			if (ActivityShortCut.class.getName().equals(started.getComponent().getClassName()))
				Robolectric.buildActivity(ActivityShortCut.class, started).setup();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
			Intent shortcut = sent.get(broadcastsSeen);
			Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (target == null)
				continue;
			String key = shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + target.getStringExtra("FavDefUrl");
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(shortcut.getAction()))
				launcher.put(key, target);
			else if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(shortcut.getAction()))
				launcher.remove(key);
		}
	}
}
