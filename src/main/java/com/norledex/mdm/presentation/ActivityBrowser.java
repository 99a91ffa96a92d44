/*
 * An in-app web browser activity that loads pages into a WebView it builds in code. Each address
 * is checked against a domain allow or block list before it loads. Visited addresses and bookmarks
 * are kept as separator-joined strings in stored preferences. The URL box, action bar buttons,
 * menu, bookmark picks and in-page links all go through OpenWeb. OpenWeb either loads the cleaned
 * address or falls back to the last viewed one. MyWebViewClient records load state in
 * strMostRecentUrl, bErrorLoading and canceledauth, which OpenWeb and the history code read. The
 * lifecycle methods keep a static running flag and the app-password timeout, and
 * startingAppActivity stops the password prompt when returning from the bookmarks screen.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.presentation.ui.CustomHeader;
import com.norledex.mdm.presentation.ui.FragmentHelper;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.BrowserUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.util.Locale;

public class ActivityBrowser extends AppCompatActivity implements FragmentDialog.FragmentDialogListener {
	public static final String TAG = "ActivityBrowser";
	private Context context = null;
	final Activity activity = this;
    private DataContext objDC = null;
	/**
	 * Set by onReceivedError and cleared by onPageFinished. While it is true,
	 * doUpdateVisitedHistory records nothing, so a failed load never enters the stored history.
	 */
	private boolean bErrorLoading = false; //set to true when error loading page
	/**
	 * Compared for equality with the number of split history entries in purgeOldHistory, which
	 * drops the oldest entry once this count is reached.
	 */
	private int nHistoryMax = 100; //max history items to store (only stores 100)
	/**
	 * Set in onPageFinished unless an HTTP login was canceled. It is the first choice in
	 * getLastViewedURL, and OpenWeb compares against it to avoid reloading the page already shown.
	 */
	private String strMostRecentUrl = ""; // stores most recent url loaded
	private Window mWindow = null;
	private WebView mWebView = null;
    private FrameLayout mWebContainer = null;
	private EditText txtURL = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Set by the Cancel button of the HTTP auth dialog. The next onPageFinished then skips saving
	 * its URL as most recent and clears the flag.
	 */
	private boolean canceledauth = false; //set to true when cancel login auth
	/**
	 * True while moving to or back from this app's own bookmarks screen. While set, onPause does
	 * not update the password time and onResumeFragments does not prompt for the password.
	 * onResumeFragments clears it afterwards.
	 */
	private boolean startingAppActivity = false;
	/**
	 * Static, so it is shared by every instance and readable through isRunning. onStart and
	 * onResume set it; onPause and onStop clear it.
	 */
	private static volatile boolean mRunning=false;

	/**
	 * Registered in onCreate for the app-password reset action and unregistered in onDestroy.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is shown only while the activity is in the foreground. A positive click
			// is handled in onDialogPositiveClick under the same DialogTAG id.
			if(mRunning) {
				DialogUtils.showDialogFragment((FragmentActivity) activity, DialogTAG.resetMDMppPwd, 32,
						context.getResources().getString(R.string.passwordReset_NotificationHeader),
						context.getResources().getString(R.string.passwordReset_NotificationMessage), "");
			}
		}
	};

	@Override
	public void onPause() {
		mRunning = false;
		// This local DataContext shadows the objDC field.
		DataContext objDC = new DataContext();
		// Store the password time unless another app activity is being opened
		if (objDC.IsAppPasswordEnabled() && !startingAppActivity)
			AppPasswordUtils.updatePwdTime(context, objDC);
		super.onPause();
	}

	@Override
	public void onStop() {
		mRunning = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// The WebView is removed from its container and emptied before destroy(), so it is no
		// longer attached to the view hierarchy when it is torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mWebContainer.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// objDC is normally set in onCreate; it is created here if that did not happen.
		if(objDC == null) objDC = new DataContext();
		new AppAuth().RestartAllServices("ActivityBrowser_Resume", context, objDC);
		mRunning=true;
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		Utils.Log(TAG, "onResumeFragments");
		Utils.Log(TAG, "startingAppActivity = " + startingAppActivity);
		// Coming back from the bookmarks screen skips the password check. The flag is cleared
		// right after, so any later resume is checked again.
		if(!startingAppActivity) {
			if(objDC == null) objDC = new DataContext();
			if(objDC.IsApplicationEnabled() && objDC.IsAppPasswordEnabled() && AppPasswordUtils.isTimeOut(objDC))
				AppPasswordUtils.showPasswordDialog("open", this);
		}
		startingAppActivity = false;
		Utils.CheckAppDisable(activity);
	}

	@Override
	public void onStart(){
		mRunning=true;
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so that the views created during setup use
			// it.
			getWindow().setBackgroundDrawable(null);
			setTheme(R.style.Theme_AppCompat);
			super.onCreate(savedInstanceState);
		// Everything else in setup runs in one try block. A failure is logged and the activity
		// stays open with whatever was built before the failure.
		try {
			context = this;
            objDC = new DataContext();
			Utils.Log(TAG, "ActivityBrowser - onCreate");
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(AppPasswordUtils.appPwdResetIntentAction));
			if ((getWindow() != null) && (Utils.SDK_APILevel() >= 11)) {
				// Enable hardware acceleration for the window
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			// The action bar carries a custom layout with the URL box and two buttons instead of a
			// title.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);//<--Action bar app icon home button
			CustomHeader.loadTitlebar(this);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setLogo(R.drawable.web);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarView = inflater.inflate(R.layout.layouturl, null);
			getSupportActionBar().setCustomView(actionBarView);
			txtURL = (EditText) actionBarView.findViewById(R.id.txtUrl);
			txtURL.setSelectAllOnFocus(true);

			txtURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the Search and Go keyboard actions load the typed address. Returning
					// true for every action stops the keyboard from handling any of them further.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
						OpenWeb("go", mWebView, v.getText().toString());
					}
					return true;
				}
			});
			
			// The button from the imgbtnRefresh id reloads whatever is typed in the URL box
			// through OpenWeb, so the allow and block list still applies.
			ImageButton imgbtnSesarch = (ImageButton) actionBarView.findViewById(R.id.imgbtnRefresh);
			imgbtnSesarch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						txtURL.clearFocus();
						hideKeyBoard();
						OpenWeb("go", mWebView, txtURL.getText().toString());
					} catch (Exception ex) {
						Utils.LogError("ActivityBrowser", "imgbtnRefresh setOnClickListener", ex);
					}
				}
			});
			
			ImageButton imgbtnSesarch2 = (ImageButton) actionBarView.findViewById(R.id.imgbtnSearch);
			
			// In kiosk mode the URL box and both buttons are hidden. INVISIBLE keeps their space
			// in the action bar layout.
			if(IsKiosk()){
				txtURL.setVisibility(View.INVISIBLE);
				imgbtnSesarch.setVisibility(View.INVISIBLE);
				imgbtnSesarch2.setVisibility(View.INVISIBLE);
			}else{
				txtURL.setVisibility(View.VISIBLE);
				imgbtnSesarch.setVisibility(View.VISIBLE);
				imgbtnSesarch2.setVisibility(View.VISIBLE);
				// The search button appears only when a search URL is stored. Clicking it puts
				// that URL in the box and opens it.
				if(Utils.cStr(objDC.getPS(BrowserSPConstants.WebSearchUrl)).equals("")) {
					imgbtnSesarch2.setVisibility(View.INVISIBLE);
				} else{
					imgbtnSesarch2.setVisibility(View.VISIBLE);
					imgbtnSesarch2.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							try {
								String strSearchUrl = Utils.cStr(objDC.getPS(BrowserSPConstants.WebSearchUrl));
								txtURL.clearFocus();
								txtURL.setText(strSearchUrl);
								hideKeyBoard();
								OpenWeb("go", mWebView, strSearchUrl);
							} catch (Exception ex) {
								Utils.LogError("ActivityBrowser", "imgbtnSearch setOnClickListener", ex);
							}
						}
						
					});
					
				}
				
					
			}
			// The content view is set only after the action bar is configured.
			setContentView(R.layout.layoutbrowser);
			if (getWindow() != null) {
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 500);
				mWindow = getWindow();
			}
			progressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
			progressBar.setVisibility(View.VISIBLE);
			// Asks for the menu to be rebuilt, so onPrepareOptionsMenu sets back and forward from
			// the WebView's current state.
			supportInvalidateOptionsMenu();
			// WebView for browsing.

            mWebContainer = (FrameLayout)findViewById(R.id.frameWebview);
			// processIntent runs last because it writes txtURL and looks up mWebContainer, both of
			// which are set above.
			if (getIntent() != null) {
				processIntent(getIntent(), false);
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "onCreate", ex);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent. Passing true to processIntent reuses
		// the existing WebView instead of creating another.
		setIntent(intent);
		processIntent(intent, true);
	}

	private void processIntent(Intent extras, boolean bNewIntent) {
		// A caller sets this extra when it opens the browser from another screen of the app, so
		// the password prompt is skipped on this resume.
		if (extras.hasExtra("startingappactivity")) {
			startingAppActivity = Utils.cBool(extras.getBooleanExtra("startingappactivity", false));
		}
		
		String strWidgetID = "";
		// The widget id is read as an int, then as an int array if that throws. It is only logged.
		if (extras.hasExtra("appWidgetId")) {
			try {
				strWidgetID = Utils.cStr(extras.getIntExtra("appWidgetId", -1));		   	
			} catch (Exception ex2) {
				strWidgetID = "";
				Utils.LogError(TAG, "strExtraWidgetID-1", ex2);
				try {
					strWidgetID = Utils.cStr(extras.getIntArrayExtra("appWidgetId"));		   	
				} catch (Exception ex3) {
					strWidgetID = "";
					Utils.LogError(TAG, "strExtraWidgetID-2", ex3);
				}		
			}
		}
		Utils.Log(TAG, "WebView WidgetID = " + strWidgetID);
		String strWidgetBrowserFavDefID = "";
		if (extras.hasExtra("FavDefID")) {
			strWidgetBrowserFavDefID = Utils.cStr(extras.getStringExtra("FavDefID"));
			Utils.cInt(strWidgetBrowserFavDefID);
		}
		if (extras.hasExtra("FavDefName")) {
			Utils.Log(TAG, "WebView FavDefName = " + Utils.cStr(extras.getStringExtra("FavDefName")));
		}
		if (extras.hasExtra("FavDefUrl")) {
			Utils.Log(TAG, "WebView FavDefUrl = " + Utils.cStr(extras.getStringExtra("FavDefUrl")));
		}
		// FavDefUrl becomes the start address.
		String strWidgetBrowserFavDef = Utils.cStr(extras.getStringExtra("FavDefUrl"));
		Utils.Log(TAG, "strWidgetBrowserFavDef = " + strWidgetBrowserFavDef);
		
		// An empty FavDefUrl clears the box. OpenWeb then gets an empty address, isAllowedURL
		// returns false without any alert, and the last viewed URL is loaded instead. For example,
		// with no recent URL and a history ending in a.com, a.com opens.
		if (!strWidgetBrowserFavDef.equals("")) {
			txtURL.setText(strWidgetBrowserFavDef);
		} else {
			txtURL.setText("");
		}
			
		try {
			// The WebView is built only on the first intent. Settings are applied, then the
			// clients are attached, and then the view is added to the container.
			if (!bNewIntent) {
				mWebView = new WebView(this);
				setBrowserSettings();
				setWebViewMethods();
                mWebContainer.addView(mWebView);
			}
			OpenWeb("create", mWebView, txtURL.getText().toString());
		} catch (Exception ex) {
			Utils.LogError(TAG, "processIntent", ex);	    	
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.browser, menu);
		// Back starts disabled. onPrepareOptionsMenu enables it once the WebView has history.
		MenuItem forward = menu.findItem(R.id.action_back);
    	forward.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		

		// Back and forward follow the WebView's own history, and both are disabled while no
		// WebView exists yet.
		if (mWebView != null) {
			if (mWebView.canGoBack()) {
				menu.findItem(R.id.action_back).setEnabled(true);
			} else {
				MenuItem forward = menu.findItem(R.id.action_back);
				forward.setEnabled(false);
			}

			if (mWebView.canGoForward()) {
				menu.findItem(R.id.action_Forward).setEnabled(true);
			} else {
				MenuItem forward = menu.findItem(R.id.action_Forward);
				forward.setEnabled(false);
			}			
		} else {
			MenuItem forward = menu.findItem(R.id.action_back);
			forward.setEnabled(false);
			forward = menu.findItem(R.id.action_Forward);
			forward.setEnabled(false);
		}

		// back and forward are shown by default
		menu.findItem(R.id.action_back).setVisible(true);
		menu.findItem(R.id.action_Forward).setVisible(true);
		
		// check and if kiosk enabled then do not allow navigation
		if(objDC != null) {
			if (objDC.IsApplicationEnabled()) {
				if (IsKiosk()) {
					if (!Utils.cBool(objDC.getPS(BrowserSPConstants.kioskNavigationAllowed))) {
						menu.findItem(R.id.action_back).setVisible(false);
						menu.findItem(R.id.action_Forward).setVisible(false);
					}
				}				
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection.
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// Closes the browser with RESULT_OK and an empty result intent.
			FinishActivity();
			return true;

		case R.id.action_Forward:
			mWebView.goForward();
			return true;
		case R.id.action_Home:
			// The home page goes through OpenWeb like any other address. An empty stored default
			// falls back to the last viewed URL.
			OpenWeb("menu", mWebView, Utils.cStr(objDC.getPS(BrowserSPConstants.WebDefaultUrl)));
			return true;
		case R.id.action_back:
			mWebView.goBack();
			return true;

		case R.id.action_AddBookmark:

			// The stored list and the current address are both wrapped in separators, so contains
			// matches whole entries only. For example, with entries a.com and b.com, a.co is a
			// plain substring of a.com, but the wrapped a.co is not found in the wrapped list.
			String strWebFavs = Constants.WebListSep + Utils.cStr(objDC.getPS(BrowserSPConstants.WebFavs)) + Constants.WebListSep;
			String strCurrentUrl = Constants.WebListSep + Utils.cStr(txtURL.getText().toString()) + Constants.WebListSep;
			// An address that is already bookmarked is not added again, yet the same added message
			// is shown.
			if (!strWebFavs.contains(strCurrentUrl)) {

				// A separator is added only when the list already has entries, so the stored list
				// never starts with a separator.
				if (!Utils.cStr(objDC.getPS(BrowserSPConstants.WebFavs)).equals("")) {
					objDC.setPS(BrowserSPConstants.WebFavs, Utils.cStr(objDC.getPS(BrowserSPConstants.WebFavs)) + Constants.WebListSep + Utils.cStr(txtURL.getText().toString()));
				} else {
					objDC.setPS(BrowserSPConstants.WebFavs, Utils.cStr(txtURL.getText().toString()));
				}
				MsgHelper.showBookmarkAddedMsg(this);
			} else {
				MsgHelper.showBookmarkAddedMsg(this);
			}
			return true;

		case R.id.action_BookmarksHistory:
			// The flag is set before the bookmarks screen starts, so onPause does not update the
			// password time. Request code 40 is the one checked in onActivityResult.
			startingAppActivity = true;
				Intent BookmarksActivity = new Intent(context, ActivityBookmarks.class);
				BookmarksActivity.putExtra("startingappactivity",true);
				startActivityForResult(BookmarksActivity, 40);
			return true;
		}
		

		return super.onOptionsItemSelected(item);
	}

	/*
	 * Method to apply the default WebView settings, then the stored browser settings
	 */
	private void setBrowserSettings(){
    	WebSettings webSettings = null; 
    	try {
    		// The first block applies the fixed defaults. The second block then overrides them
    		// from stored preferences, so a failure in the second block leaves these defaults in
    		// place.
    		webSettings = mWebView.getSettings();
    		webSettings.setLoadsImagesAutomatically(true);
    		webSettings.setDomStorageEnabled(true);
    		webSettings.setPluginState(WebSettings.PluginState.ON);
    		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    		webSettings.setSupportMultipleWindows(false);
			webSettings.setSavePassword(false); // always prevent from saving password
			webSettings.setSaveFormData(false); // always prevent saving form data
    		try {
    			webSettings.setJavaScriptEnabled(true);
    		} catch (Exception ex) {
    			Utils.LogError("ActivityBrowser", "WebView_setJavaScriptEnabled_1", ex);
    		}
    		webSettings.setGeolocationEnabled(true);
    		webSettings.setNeedInitialFocus(true);
    		webSettings.setSupportZoom(true);
    		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			// The autoplay setting is applied only above API level 16.
			if(Utils.SDK_APILevel() > 16)
				webSettings.setMediaPlaybackRequiresUserGesture(false); //allow autoplay in webview
    		webSettings.setBuiltInZoomControls(true);
    		webSettings.setLoadWithOverviewMode(true);
    		webSettings.setUseWideViewPort(true);
    	} catch (Exception ex) {
    		Utils.LogError("ActivityBrowser", "setBrowserSettings setwebSettings", ex);
    	}

		try {

			// For each stored setting, an empty value keeps the built-in choice. Saving passwords
			// and form data stay off, while JavaScript and geolocation stay on. Any other value is
			// converted with cBool and logged.
			if (objDC.getPS(BrowserSPConstants.SavePassword) .equals(""))
				webSettings.setSavePassword(false);//do not allow save password feature
			else{
				webSettings.setSavePassword(Utils.cBool(objDC.getPS( BrowserSPConstants.SavePassword)));
				Utils.Log("ActivityBrowser", "SavePassword = " + Utils.cBool(objDC.getPS( BrowserSPConstants.SavePassword)));
			}
				
			if (objDC.getPS(BrowserSPConstants.SaveFormdata).equals(""))
				webSettings.setSaveFormData(false);//do not allow save form data feature
			else{
				webSettings.setSaveFormData(Utils.cBool(objDC.getPS( BrowserSPConstants.SaveFormdata)));
				Utils.Log("ActivityBrowser", "SaveFormdata = " + Utils.cBool(objDC.getPS( BrowserSPConstants.SaveFormdata)));					

			}
			// JavaScript has its own try block, so a failure here does not stop geolocation and
			// zoom from being applied.
			try {
				if (objDC.getPS(BrowserSPConstants.Javascript) .equals(""))
					webSettings.setJavaScriptEnabled(true);
				else {
					webSettings.setJavaScriptEnabled(Utils.cBool(objDC.getPS( BrowserSPConstants.Javascript)));
					Utils.Log("ActivityBrowser", "Javascript = " + Utils.cBool(objDC.getPS( BrowserSPConstants.Javascript)));
				}
			} catch (Exception ex) {
				Utils.LogError("ActivityBrowser", "setBrowserSettings setJavaScriptEnabled", ex);
			}
			
			if (objDC.getPS(BrowserSPConstants.Geolocation) .equals(""))
				webSettings.setGeolocationEnabled(true);
			else
			{
				webSettings.setGeolocationEnabled(Utils.cBool(objDC.getPS(BrowserSPConstants.Geolocation)));
				Utils.Log("ActivityBrowser", "Geolocation = " + Utils.cBool(objDC.getPS( BrowserSPConstants.Geolocation)));
			}
			
			// Empty or medium gives MEDIUM, far gives FAR and close gives CLOSE. Any other value
			// leaves the MEDIUM zoom set by the first block.
			if (objDC.getPS(BrowserSPConstants.Defaultzoom) .equals("") || objDC.getPS(BrowserSPConstants.Defaultzoom).equalsIgnoreCase("medium") )
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			else if (objDC.getPS(BrowserSPConstants.Defaultzoom) .equals("far"))
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			else if (objDC.getPS(BrowserSPConstants.Defaultzoom).equals("close"))
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			Utils.Log("ActivityBrowser", "Defaultzoom = " + objDC.getPS(BrowserSPConstants.Defaultzoom));
			
		} catch (Exception ex) {
			Utils.LogError("ActivityBrowser", "setBrowserSettings SetWebViewProperties", ex);
		}
	}
	
	/**
     * Method to set WebChrome webView and webViewclient methods 
     */
    private void setWebViewMethods(){
    	//setting WebViewClient and WebChromeClient
    	
		mWebView.setDownloadListener(new DownloadListener() {
			// Downloads are not saved by the WebView. The URL is handed to an ACTION_VIEW intent,
			// and a failure such as no app to open it is logged.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception ex) {
					Utils.LogError(TAG,"setWebViewMethods", ex);
				}
			}
		});

    	mWebView.setWebChromeClient(new MyWebChromeClient());
    	mWebView.setWebViewClient(new MyWebViewClient());
    	// The WebView takes focus once its clients are attached.
    	mWebView.requestFocus(View.FOCUS_DOWN);
	    // Whenever the WebView gains focus, the window's soft input mode is set to show the
	    // keyboard, so fields in the page can be typed into.
	    mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.Log("ActivityBrowser", "webview onFocusChange ");
					showKeyBoard();
				}
			}
		});

	    mWebView.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Utils.Log("ActivityBrowser", "webview onTouch = " + event.getAction());
			switch (event.getAction()) {
			// A touch-down or touch-up gives the WebView focus, which through the focus listener
			// shows the keyboard. Returning false lets the WebView still handle the touch itself.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
			}

			return false;
		}
		});
    	
    }
    
    /*
     * Method to check if kiosk mode native browser is enabled
     */
    private boolean IsKiosk(){
    	// Kiosk mode needs both the application to be enabled and IsBrowserKiosk to be stored as
    	// true. A null objDC or any exception returns false.
    	boolean blnReturn = false;
    	
    	try {
    		if(objDC != null) {
				blnReturn = objDC.IsApplicationEnabled() && Utils.cBool(objDC.getPS(BrowserSPConstants.IsBrowserKiosk));
			}
			Utils.Log(TAG, "IsKiosk = " + blnReturn);
    	} catch (Exception ex) {
    		Utils.Log(TAG, "IsKiosk err = " + ex.getMessage());
    	}
    	return blnReturn;
    }

	/**
	 * Method to validate URL, clean, and open inside webview or alert if blocked domain
	 * @param strFrom is string for source that call url (Intent, menu, GO)
	 * @param viewOpener is the webview that loads the url
	 * @param strURL is the url to open
	 */
    private void OpenWeb(String strFrom, WebView viewOpener, String strURL){
    	String strFinalURL = "";
    	
    	try {
			
			// The keyboard is hidden both through the window mode and through the input method
			// manager before any load.
			if(activity.getWindow() != null)
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		hideKeyBoard();
    		Utils.Log(TAG, "OpenWeb strFrom = " + strFrom);
    		Utils.Log(TAG, "OpenWeb url = " + strURL);
    		if(txtURL != null)
				txtURL.requestFocus();
    		// An allowed address is cleaned, shown in the box and loaded. Otherwise the box is
    		// reset to the last viewed URL, which is loaded only if it is not the page already
    		// shown. For example, a link to a blocked domain from page X shows the alert, puts X
    		// back in the box and leaves X loaded.
    		if (isAllowedURL(strURL)) {
	    		strFinalURL = GetCleanUrl(strURL);
	    		txtURL.setText(strFinalURL);
	    		viewOpener.loadUrl(strFinalURL);
    		} else {
				strFinalURL = getLastViewedURL();
				txtURL.setText(strFinalURL);
				if(!strFinalURL.equals(strMostRecentUrl))
					viewOpener.loadUrl(strFinalURL);
    		}
    		
    		Utils.Log(TAG, "OpenWeb strFinalUrl = " + strFinalURL);
    	} catch (Exception ex) {
    		Utils.LogError(TAG, "OpenWeb", ex);
    	}
    }

	/** Get the latest URL that was viewed
	 *
	 * @return a URL string
	 */
	private String getLastViewedURL(){
		// The fallback order is the most recent loaded page, then the last history entry, then the
		// stored default URL, then the stored search URL. If all are empty, an empty string is
		// returned.
		String strFinalUrl = "";
			// first check most recent url, next check history, next check default url, next check search url
			if (!this.strMostRecentUrl.equals(""))
				strFinalUrl = this.strMostRecentUrl;
			else {
				strFinalUrl = GetLatestUrlFromHistory();
				if (strFinalUrl.equals("")) {
					if (!Utils.cStr(objDC.getPS(BrowserSPConstants.WebDefaultUrl)).equals(""))
						strFinalUrl = Utils.cStr(objDC.getPS(BrowserSPConstants.WebDefaultUrl));
					else if (!Utils.cStr(objDC.getPS(BrowserSPConstants.WebSearchUrl)).equals(""))
						strFinalUrl = Utils.cStr(objDC.getPS(BrowserSPConstants.WebSearchUrl));
				}
			}
		return strFinalUrl;
	}

	/** Check if a URL is within the block/allow list.
	 *
	 * @param param is the URL whose domain is checked against the block/allowed list
	 * @return true if not blocked and false if is blocked or empty
	 */
	private boolean isAllowedURL(String param) {
		String strURL = Utils.cStr(param);
		boolean bUrlBlock = false;
		boolean bEmpty = (strURL.equals(""));
		
		// An empty address is refused without the restricted alert, so callers fall back quietly.
		if(bEmpty)
			return false;
		
		// The domain is lowercased before the list check.
		String strPage = BrowserUtils.getUrlDomain(strURL);
		
		// In allow mode, any domain not on the list is blocked. In block mode, only listed domains
		// are blocked. Any other BrowserType value allows every domain.
		if (objDC.BrowserType().equalsIgnoreCase("allow")) {
			if (!BrowserUtils.isDomainAllowed(objDC, strPage.toLowerCase(Locale.getDefault()))) {
				bUrlBlock = true;
			}
		} else if (objDC.BrowserType().equalsIgnoreCase("block")) {
			if (BrowserUtils.isDomainBlocked(objDC, strPage.toLowerCase(Locale.getDefault()))) {
				bUrlBlock = true;
			}
		}
		Utils.Log("ActivityBrowser", "OpenWeb Domain = " + strPage + " (block = " + bUrlBlock + "  browsertype = "+ objDC.BrowserType()+ ")");
		
		// The alert is shown only for a real block, not for an empty address.
		if (bUrlBlock) {
			MsgHelper.showRestrictedURLAlert(this);
			return false;
		} else {			
			return true;
		}
	}

	// Method to make sure the URL is valid and has the correct prefix (if exclude prefix in URL box -> use 'http://')
	private String GetCleanUrl(String param){
		String strReturn = Utils.cStr(param);
		String strFinalUrl = strReturn;
		
		if (!strReturn.toLowerCase(Locale.getDefault()).startsWith("https://") && !strReturn.toLowerCase(Locale.getDefault()).startsWith("http://"))
			strFinalUrl = "http://" + strFinalUrl;
		strReturn = strFinalUrl;
		strReturn = strReturn.replaceFirst("https://", "");
		strReturn = strReturn.replaceFirst("http://", "");
		strReturn = strReturn.replaceFirst("www.", "");
		
		if (strReturn.equals("")) {
			strFinalUrl = "www.vendor-home.example";
		}
		
		return strFinalUrl;
	}
	
	/**
	 * Get the most recent browsed URL
	 * @return a string (if exists) of the most recent URL
	 */
	private String GetLatestUrlFromHistory() {
		String strReturn = "";
		
		try {
			
			// The last element of the split history is the newest entry. An empty stored history
			// splits to one empty element, so the result is an empty string.
			String[] arrWebHistory = Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory)).split(Constants.WebListSep);
			// The length check matters when split returns no elements at all, for example for a
			// string made only of separators.
			if (arrWebHistory.length > 0) {
				if ((arrWebHistory.length - 1) >= 0)
					strReturn = Utils.cStr(arrWebHistory[arrWebHistory.length - 1]);
			}
			
		} catch (Exception ex) {
			Utils.Log("ActivityBrowser", "GetLatestFromHistory err = " + ex.getMessage());
		}
		return strReturn;
	}

	/**
	 * Maintains the history (just removing the oldest if reached the max)
	 */
	private void purgeOldHistory() {
		try {
			// This runs just before an append. At exactly nHistoryMax entries, the first entry and
			// the separator after it are cut off the front with substring. For example, a list a,
			// b, c at the limit becomes b, c, and the append brings it back to the limit.
			String[] arrWebHistory = Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory)).split(Constants.WebListSep);
			
			if (arrWebHistory.length == nHistoryMax) { // keep history list within 100 items (if so delete first url)
				objDC.setPS(BrowserSPConstants.WebHistory, Utils.cStr(
						Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory))).substring((Utils.cStr(arrWebHistory[0]) + Constants.WebListSep).length()));				
				Utils.Log("ActivityBrowser", "purgeOldHistory WebHistory = " + objDC.getPS(BrowserSPConstants.WebHistory));
			}
			
		} catch (Exception ex) {
			Utils.Log("ActivityBrowser", "HistorySizeCheck err = " + ex.getMessage());
		}
	}
	
	/**
	 * Method to show keyboard
	 */
	public void showKeyBoard() {
		try {
			Utils.Log("ActivityBrowser", "keyboard show"); //keyboard show
			// This only changes the window's soft input mode. It does not call the input method
			// manager.
			if (mWindow != null)
				mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception ex) {
			Utils.Log("ActivityBrowser", "showKeyBoard err " + ex.getMessage());
		}
	}

	/**
	 * Method to hide the keyboard
	 */
	public void hideKeyBoard() {
		try {
			// The window mode hides the keyboard on later focus changes, and the input method
			// manager hides it now. Clearing focus from txtURL stops it from reopening the
			// keyboard.
			if (mWindow != null)
				mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ex) {
			Utils.Log("ActivityBrowser", "hideKeyBoard err " + ex.getMessage());
		}
		try {
			if (txtURL != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtURL.getWindowToken(), 0);
				txtURL.clearFocus();					
			}
		} catch (Exception ex) {
			Utils.LogError("ActivityBrowser", "HideKeyBoard", ex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. Only when there is nothing to go back to does
		// the default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finish Activity
	 */
	private void FinishActivity(){
		try {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception ex) {
			Utils.Log(TAG, "ActivityBrowser FinishActivity Err = " + ex.getMessage());
		}
	}
	
	/**
	 * Opens the URL picked in the bookmarks screen
	 * 
	 */
	@Override
	protected void onActivityResult(final int requestCode,
	final int resultCode, final Intent intent) {
		try {
			Utils.Log("ActivityBrowser", "requestCode = " + requestCode + ", resultCode = " + resultCode);
			// Only a RESULT_OK reply to request code 40 from the bookmarks screen is handled.
			// Setting startingAppActivity here keeps onResumeFragments, which runs after this,
			// from asking for the password.
			if (requestCode == 40) {
				if (resultCode == RESULT_OK) {
					startingAppActivity = true;
					String strURL = intent.getStringExtra("bookmark_url");
					// An empty bookmark URL is ignored, and any exception here, such as a missing
					// result intent, is logged.
					if (!strURL.equals("")) {
							OpenWeb("bookmarks", mWebView, strURL);
					}
				}
			}
			
		} catch (Exception ex) {
			Utils.Log("ActivityBrowser", "ActivityBrowser onActivityResult Err = " + ex.getMessage());
		}
	}

	/**
	 * Reads the shared static flag, so it reports whether any instance of this browser is between
	 * start and stop.
	 */
	public static boolean isRunning() {
		return mRunning;
	}

	/**
	 * Set up WebChrome client to handle geolocation, progress bar, and JS alerts
	 *
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public boolean onTouchEvent(MotionEvent event) {
			try {
				if ((event.getAction() > 5)) {
					mWebView.getSettings().setBuiltInZoomControls(true);
					mWebView.getSettings().setSupportZoom(true);
				} else {
					mWebView.getSettings().setBuiltInZoomControls(false);
					mWebView.getSettings().setSupportZoom(false);
				}
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "toggleZoom err = " + ex.getMessage());
			}
	        return true;
	    }
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			try {
				// The alert is logged and then given its default handling. If that throws,
				// returning true marks the alert as handled.
				Utils.Log("ActivityBrowser", "JSAlert = " + message);
				return super.onJsAlert(view, url, message, result);
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onJsAlert err = " + ex.getMessage());
				return true;
			}
		}
		
		@Override
	    public void onRequestFocus(WebView view) {
			Utils.Log("ActivityBrowser", "Chrome onRequestFocus ");
			// Focus is requested only when the view does not already have it.
			if (!view.hasFocus()) {
				view.requestFocus();
			}
	    }
		
		@Override
	    public void onProgressChanged(WebView view, int progress) {
			try {
				// Progress from 0 to 100 goes straight to the title progress bar, which
				// onPageStarted shows and onPageFinished hides.
				progressBar.setProgress(progress);
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onProgressChanged err = " + ex.getMessage());
			}
	    }
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) { 
			//Geolocation permissions for maps, granted per origin once the user accepts
			try {
				// The dialog cannot be canceled, so one of its two buttons always answers the
				// callback. The third invoke argument is false, so the answer is not kept and the
				// site is asked again next time.
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(origin);
				builder.setMessage("This site wants to use your device location.");
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				builder.show();
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onGeolocationPermissionsShowPrompt err = " + ex.getMessage());
				// If the dialog cannot be shown, the request is denied so the page is not left
				// waiting.
				callback.invoke(origin, false, false);
			}
		}

		
	}
	
	/**
	 * Method to handle Webview client and @override methods
	 */
	private  class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Web navigation goes through OpenWeb so the allow/block list applies; other schemes
			// (mail, phone) go to the app that handles them
			try {
				// about:blank is ignored. Other addresses with a scheme other than http or https,
				// such as mailto or tel, go to an ACTION_VIEW intent. Everything else, including
				// addresses with no scheme, goes through OpenWeb.
				if(!"about:blank".equals(url)){
					String strScheme = Uri.parse(url).getScheme();
					if (strScheme != null && !strScheme.equalsIgnoreCase("http") && !strScheme.equalsIgnoreCase("https")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
			    		OpenWeb("go", view, url);
					}
				}
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "shouldOverrideUrlLoading err = " + ex.getMessage());
			}
			// Always returning true stops the WebView from loading the link itself. OpenWeb loads
			// it instead once the domain check passes.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				Utils.Log("ActivityBrowser", "onPageStarted " + url);
				// When a page starts, the box is updated only if it differs, ignoring case, so
				// redirects show the address actually being loaded.
				progressBar.setVisibility(View.VISIBLE);
				if (!Utils.cStr(txtURL.getText()).equalsIgnoreCase(url)) {
					txtURL.setText(url);
				}
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onPageStarted err = " + ex.getMessage());
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				Utils.Log("ActivityBrowser", "onPageFinished " + url);
				// The error flag is cleared here, after doUpdateVisitedHistory has already been
				// called for this load.
				bErrorLoading = false;
				progressBar.setVisibility(View.GONE);
				hideKeyBoard();
				
				// After a canceled login the finished page is not saved as most recent, so
				// getLastViewedURL keeps the previous page.
				if (!canceledauth)
					strMostRecentUrl = url; //remember the last loaded url
				canceledauth = false; //reset after a canceled authentication
				// Rebuilding the menu updates back and forward for the new history.
				supportInvalidateOptionsMenu();
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onPageFinished err = " + ex.getMessage());
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			try {
				Utils.Log("ActivityBrowser", "onReceivedError: " + description);
                bErrorLoading = true;
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onReceivedError err = " + ex.getMessage());
			}
		}
		
		/*
		 * Override to show a login dialog for HTTP authentication
		 */
		@Override
		public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
				final String host, final String realm) {
			try {
			    // A custom layout asks for a username and password. Login passes them to
			    // handler.proceed.
			    View dialogView = getLayoutInflater().inflate(R.layout.layoutbrowserauth, null);
	            final EditText username = (EditText) dialogView.findViewById(R.id.username);
	            final EditText password = (EditText) dialogView.findViewById(R.id.password);
	            AlertDialog.Builder builder3 = new AlertDialog.Builder(new ContextThemeWrapper(
									   activity, R.style.AppBaseTheme))
	                    .setTitle(getResources().getString(R.string.browserAuthHead))
	                    .setView(dialogView)
	                    .setCancelable(false)
	                    .setPositiveButton(getResources().getString(R.string.login),
	                                new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	handler.proceed(username.getText().toString(), password.getText().toString());
	                            dialog.dismiss();
	                            hideKeyBoard();
	                        }
	                    })
	                    .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int whichButton) {
								// Cancel stops the load, refuses the challenge, puts the last
								// viewed URL back in the box and sets canceledauth for the next
								// onPageFinished.
								dialog.dismiss();
								view.stopLoading();
								handler.cancel();
								txtURL.setText(getLastViewedURL()); //restore the last viewed url
								hideKeyBoard();
								canceledauth = true; //keep the canceled page out of the most recent url
                        	}
                        });
			    if(view != null)
			    	builder3.show();
			    
			} catch (Exception ex) {
				Utils.Log("ActivityBrowser", "onReceivedHttpAuthRequest err = " + ex.getMessage());				
			}
		}
		
		@Override
	    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			Utils.Log("ActivityBrowser", "onUnhandledKeyEvent = " + event);
	        super.onUnhandledKeyEvent(view, event);
	    }
		
		@Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			Utils.Log("ActivityBrowser", "onReceivedSslError error:" + error.toString());
            
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = getResources().getString(R.string.ssl_default);
            
            // The message depends on the primary SSL error. Any unlisted error keeps the default
            // ssl_default text, and the closing text is always appended.
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = getResources().getString(R.string.ssl_expired);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getResources().getString(R.string.ssl_notyetvalid);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getResources().getString(R.string.ssl_mismatched);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getResources().getString(R.string.ssl_untrusted);
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = getResources().getString(R.string.ssl_datenotvalid);
                    break;
                case SslError.SSL_INVALID:
                    message = getResources().getString(R.string.ssl_notvalid);
                    break;
            }
            
            message += " " + getResources().getString(R.string.ssl_error_postmessage);
            
            builder.setTitle(getResources().getString(R.string.ssl_error_title));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ssl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	handler.cancel();
                    }
                }
            );
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	handler.cancel();
    					// The Cancel button also clears this WebView's stored SSL choices.
    					view.clearSslPreferences();
                    }
                }
            );
            builder.show();
    	}
		
		/*
		 * Records visited URLs in the stored history, pruning the oldest entry when the list is full
		 */
    	@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			try {
				Utils.Log("ActivityBrowser", "doUpdateVisitedHistory url = " + url);
				if (bErrorLoading)
                    Utils.Log("ActivityBrowser", "doUpdateVisitedHistory error DONOT updating history");
					
				// Reloads and failed loads are never recorded.
				if (!isReload && !bErrorLoading) {  
					String strURL = Utils.cStr(url).toLowerCase(Locale.getDefault()), strURLsimple = "";
					if (!strURL.contains("android.widget.edittext") ) {
							// strip scheme and www to detect urls with no real content
							strURLsimple = strURL.replaceFirst("https://", "").replaceFirst("http://", "").replaceFirst("www.", "").replaceFirst("www", "").replaceFirst("http", "").replaceFirst("https", "");
							String strLatestUrl = GetLatestUrlFromHistory();
							// An address equal to the newest history entry, ignoring case, is not
							// stored again, so a page loaded twice in a row is recorded once.
							if (!strURLsimple.equals("") && !strLatestUrl.equalsIgnoreCase(url)) { //skip empty urls and the same url logged back to back
								//first purge old history then update
								if (!Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory)).equals("")) { //append to history using the list separator
									purgeOldHistory();
									objDC.setPS(BrowserSPConstants.WebHistory, Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory)) + Constants.WebListSep + url);
								} else {
									objDC.setPS(BrowserSPConstants.WebHistory, url);
								}
								Utils.Log("ActivityBrowser", "doUpdateVisitedHistory: updated");
								Utils.Log("ActivityBrowser", "doUpdateVisitedHistory WebHistory = " + objDC.getPS(BrowserSPConstants.WebHistory));
							}
					}
				}
			} catch(Exception ex) {
				Utils.Log("ActivityBrowser", "doUpdateVisitedHistory err = " + ex.getMessage());
			}
			
		}
		
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String tag, String dialogid) {
		// For the password-reset dialog, any open password-entry dialog is removed, the
		// set-password dialog is shown and the notification is cancelled.
		if(dialogid.equals(DialogTAG.resetMDMppPwd)) {
			FragmentHelper.removeFragment((FragmentActivity) activity, "EnterPasswordDialogFragment");
			AppPasswordUtils.showPasswordDialog("setpassword", (FragmentActivity) activity);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(100);
		}
	}

	/**
	 * Declining the reset dialog does nothing.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The menu is rebuilt after a configuration change so that back, forward and kiosk
		// visibility are set again.
		supportInvalidateOptionsMenu();
		super.onConfigurationChanged(newConfig);
	}

}
