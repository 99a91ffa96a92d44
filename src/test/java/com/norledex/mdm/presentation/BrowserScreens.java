package com.norledex.mdm.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.StandInServer;
import com.norledex.mdm.worker.PingTask;

import mdmserver.MdmServerStandIn;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the browser, bookmark, password, widget and shortcut tests share: the server's settings
 * arriving with a check-in, and the browser's address bar and WebView.
 */
public class BrowserScreens {

	/** The server answers the next check-in with these settings; the check-in is the one the ping alarm runs. */
	public static void checkIn(StandInServer standIn, String settings) throws Exception {
		standIn.server.setReply("UpdateMyLastSyncDateTime", MdmServerStandIn.complex("success", settings));
		new PingTask().PingServer(false, "test", "");
	}

	public static EditText urlBar(ActivityBrowser browser) {
		return (EditText) browser.getSupportActionBar().getCustomView().findViewById(R.id.txtUrl);
	}

	public static WebView webView(ActivityBrowser browser) {
		return (WebView) ((FrameLayout) browser.findViewById(R.id.frameWebview)).getChildAt(0);
	}

	/**
	 * Types the address and presses Go. Robolectric's WebView loads nothing; it plays the engine's
	 * page callbacks for what the app loads, and here also the visited-history report. Returns the
	 * URL the app passed to loadUrl, or null when it loaded nothing new.
	 */
	public static String go(ActivityBrowser browser, String address) {
		WebView web = webView(browser);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		String before = shadowOf(web).getLastLoadedUrl();
		urlBar(browser).setText(address);
		urlBar(browser).onEditorAction(EditorInfo.IME_ACTION_GO);
		ShadowLooper.idleMainLooper();
		String loaded = shadowOf(web).getLastLoadedUrl();
		if (loaded == null || loaded.equals(before))
			return null;
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, loaded, false);
		return loaded;
	}

	/** True when a shown view under root has this text. */
	public static boolean shows(View root, CharSequence text) {
		if (!root.isShown())
			return false;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text.toString()))
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}
}
