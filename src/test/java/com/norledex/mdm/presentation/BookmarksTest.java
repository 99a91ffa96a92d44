package com.norledex.mdm.presentation;

import static com.norledex.mdm.presentation.BrowserScreens.checkIn;
import static com.norledex.mdm.presentation.BrowserScreens.go;
import static com.norledex.mdm.presentation.BrowserScreens.webView;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.common.Bookmark;
import com.norledex.mdm.constant.SP.BrowserSPConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
	@Rule public StandInServer standIn = new StandInServer();

	@Test
	public void bookmarkedPageIsListedAndPickedBack() throws Exception {
		checkIn(standIn, "isapplicationenabled~true!bookmarks~Intranet@#@http://intranet.example/");
		ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class).setup().get();
		go(browser, "a.example");
		go(browser, "b.example");
		shadowOf(browser).clickMenuItem(R.id.action_AddBookmark);

		ActivityBookmarks screen = openBookmarks(browser);
		assertEquals(asList("http://intranet.example/"), rows(screen, 0));
		assertEquals(asList("http://b.example"), rows(screen, 1));
		assertEquals(asList("http://b.example", "http://a.example"), rows(screen, 2));

		ListView list = list(screen, 0);
		list.getChildAt(0).performClick();
		shadowOf(browser).receiveResult(new Intent(browser, ActivityBookmarks.class), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		assertEquals("http://intranet.example/", shadowOf(webView(browser)).getLastLoadedUrl());

		screen = openBookmarks(browser);
		rows(screen, 1);
		shadowOf(screen).clickMenuItem(R.id.action_Delete);
		ShadowLooper.idleMainLooper();
		DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FragmentMyBookmarksDeleteConfirm");
		assertNotNull(ask);
		assertEquals("http://b.example", new DataContext().getPS(BrowserSPConstants.WebFavs));
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", new DataContext().getPS(BrowserSPConstants.WebFavs));
		assertEquals(asList(), rows(screen, 1));
	}

	private static ActivityBookmarks openBookmarks(ActivityBrowser browser) {
		shadowOf(browser).clickMenuItem(R.id.action_BookmarksHistory);
		return Robolectric.buildActivity(ActivityBookmarks.class, shadowOf(browser).getNextStartedActivityForResult().intent)
				.setup().get();
	}

	/** Selects the tab and gives the URLs its page lists. */
	private static List<String> rows(ActivityBookmarks screen, int tab) {
		ListView list = list(screen, tab);
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			urls.add(((Bookmark) list.getAdapter().getItem(i)).getUrl());
		return urls;
	}

	private static ListView list(ActivityBookmarks screen, int tab) {
		screen.getSupportActionBar().setSelectedNavigationItem(tab);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
				.getView().findViewById(R.id.boookmarksList);
		shadowOf(list).populateItems();
		return list;
	}
}
