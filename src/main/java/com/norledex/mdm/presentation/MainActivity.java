package com.norledex.mdm.presentation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.DeviceStats;
import com.norledex.mdm.R;
import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.constant.GCMPush;
import com.norledex.mdm.constant.MenuItems;
import com.norledex.mdm.constant.RequestCodes;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.enroll.Enrollment;
import com.norledex.mdm.presentation.data.FragmentContentData;
import com.norledex.mdm.presentation.data.FragmentEAppsData;
import com.norledex.mdm.presentation.data.FragmentMktAppsData;
import com.norledex.mdm.presentation.data.onLoadDataListener;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.dialog.FragmentTermsDialog;
import com.norledex.mdm.presentation.qrcode.ActivityScan;
import com.norledex.mdm.presentation.ui.FragmentHelper;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.TermsAsyncTask;

import java.net.URL;

/**
 * Launcher and main screen. The action bar menu holds one item per section of MenuItems (Home,
 * Content, EApps, MktApps, Browser, Settings); a module's item is there while the DataContext has
 * it enabled or disabled for rule violation, in which case its list shows the module-disabled text.
 * The retained data fragments load the lists and this activity hands them to the visible list.
 */
public class MainActivity extends AppCompatActivity implements FragmentContent.onContentRequestListener,
		FragmentContentCategory.onContentCategoryRequestListener, FragmentEApps.onEAppsRequestListener,
		FragmentEAppsCategory.onEAppsCategoryRequestListener, FragmentMktApps.onMktAppsRequestListener,
		FragmentMktAppsCategory.onMktAppsCategoryRequestListener, onLoadDataListener,
		FragmentDialog.FragmentDialogListener, FragmentTermsDialog.FragmentTermsDialogListener {
	public static final String TAG = "MainActivity";

	private static final int[] SectionTitles = { R.string.main_home, R.string.main_content, R.string.main_eapps,
			R.string.main_mktapps, R.string.main_browser, R.string.main_settings };

	/**
	 * True from onResume until onPause.
	 */
	private static volatile boolean mRunning = false;

	private DataContext objDC = null;
	/**
	 * Category of the category list on screen; the data fragments' results are handed to it.
	 */
	private String mCategory = "";
	private int mSection = MenuItems.Home;
	private int mBackStackCount = 0;
	/**
	 * First run: the terms text fetched with the validation, for the terms dialog.
	 */
	private String mTerms = "";

	public static boolean isRunning() {
		return mRunning;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			objDC = new DataContext();
			setContentView(R.layout.activity_main);
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
					new IntentFilter(AppPasswordUtils.appPwdResetIntentAction));

			final FragmentManager fm = getSupportFragmentManager();
			// Going back to a list gives the action bar that list's title again.
			fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					int count = fm.getBackStackEntryCount();
					if (count < mBackStackCount)
						setTitle(count == 0 ? getString(SectionTitles[mSection]) : mCategory);
					mBackStackCount = count;
				}
			});
			if (fm.findFragmentByTag(FragmentContentData.TAG) == null) {
				fm.beginTransaction().add(new FragmentContentData(), FragmentContentData.TAG)
						.add(new FragmentEAppsData(), FragmentEAppsData.TAG)
						.add(new FragmentMktAppsData(), FragmentMktAppsData.TAG).commitNow();
			}

			if (!objDC.AppStatus().equals(Constants.AppStatus_Running)) {
				// First run or re-validation: the user enrolls the device; the main screen follows.
				Utils.Log(TAG, "AppStatus = " + objDC.AppStatus());
				showEnrollment();
				return;
			}

			// A recreated activity gets its fragments back from the fragment manager.
			if (savedInstanceState == null) {
				showSection(MenuItems.Home);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreate", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Widget and notification taps on a running screen land here.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		new AppAuth().RestartAllServices("MainActivity_Resume", this, objDC);
		mRunning = true;
		// The server's settings may have switched modules on or off.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		DataContext objDC = new DataContext();
		if (objDC.IsAppPasswordEnabled() && AppPasswordUtils.isTimeOut(objDC)) {
			AppPasswordUtils.showPasswordDialog("open", this);
		}
		Utils.CheckAppDisable(this);
	}

	@Override
	public void onPause() {
		mRunning = false;
		DataContext objDC = new DataContext();
		if (objDC.IsAppPasswordEnabled()) {
			AppPasswordUtils.updatePwdTime(this, objDC);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * The viewers set the support action bar's title, after which the bar ignores the activity's
	 * titles; the section and list titles go to the bar too.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DataContext dc = new DataContext();
		if (!dc.AppStatus().equals(Constants.AppStatus_Running))
			return false;
		boolean[] shown = { true,
				dc.isContentManagementEnabled(this) || dc.isContentManagementDisabledForRuleViolation(this),
				dc.isEAppsEnabled(this) || dc.isEAppsDisabledForRuleViolation(this),
				dc.isStoreAppsEnabled(this) || dc.isStoreAppsDisabledForRuleViolation(this), true, true };
		for (int i = MenuItems.Home; i <= MenuItems.Settings; i++) {
			if (shown[i]) {
				menu.add(Menu.NONE, i, i, SectionTitles[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return showSection(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a section's first screen in place of whatever is on screen, and starts its list load.
	 * Browser and Settings are activities of their own.
	 */
	private boolean showSection(int section) {
		Fragment frag;
		String dataTag = null;
		switch (section) {
		case MenuItems.Home:
			frag = new FragmentHome();
			break;
		case MenuItems.Content:
			frag = new FragmentContent();
			dataTag = FragmentContentData.TAG;
			break;
		case MenuItems.EApps:
			frag = new FragmentEApps();
			dataTag = FragmentEAppsData.TAG;
			break;
		case MenuItems.MktApps:
			frag = new FragmentMktApps();
			dataTag = FragmentMktAppsData.TAG;
			break;
		case MenuItems.Browser:
			startActivity(new Intent(this, ActivityBrowser.class));
			return true;
		case MenuItems.Settings:
			startActivity(new Intent(this, ActivityStatsFragments.class));
			return true;
		default:
			return false;
		}
		try {
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			showFragment(frag, false);
			mSection = section;
			setTitle(SectionTitles[section]);
			if (dataTag != null) {
				onLoadDataRequest(dataTag, "load");
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "showSection", e);
		}
		return true;
	}

	/**
	 * Puts the fragment on screen at once, so that data handed to it afterwards finds its views. A
	 * screen opened from a list goes over the hidden list: the list fragments keep the views they
	 * found first, so their views must outlive the screens opened from them.
	 */
	private void showFragment(Fragment frag, boolean overCurrent) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = fm.findFragmentById(R.id.main_frame);
		if (overCurrent) {
			if (current != null)
				ft.hide(current);
			ft.add(R.id.main_frame, frag).addToBackStack(null);
		} else {
			ft.replace(R.id.main_frame, frag);
		}
		ft.commit();
		fm.executePendingTransactions();
	}

	private void showCategory(Fragment frag, String category) {
		mCategory = category;
		Bundle args = new Bundle();
		args.putString("contentCategory", category);
		frag.setArguments(args);
		showFragment(frag, true);
	}

	private void onLoadDataRequest(String dataTag, String from) {
		Fragment data = getSupportFragmentManager().findFragmentByTag(dataTag);
		if (data instanceof FragmentContentData) {
			((FragmentContentData) data).loadData(from);
		} else if (data instanceof FragmentEAppsData) {
			((FragmentEAppsData) data).loadData(from);
		} else if (data instanceof FragmentMktAppsData) {
			((FragmentMktAppsData) data).loadData(from);
		}
	}

	/**
	 * The search text travels to the list with the lists already loaded.
	 */
	private void onSearchRequest(String dataTag, String search) {
		Fragment data = getSupportFragmentManager().findFragmentByTag(dataTag);
		if (data instanceof FragmentContentData) {
			handOn(dataTag, ((FragmentContentData) data).getData(), "search", search);
		} else if (data instanceof FragmentEAppsData) {
			handOn(dataTag, ((FragmentEAppsData) data).getData(), "search", search);
		} else if (data instanceof FragmentMktAppsData) {
			handOn(dataTag, ((FragmentMktAppsData) data).getData(), "search", search);
		}
	}

	/**
	 * Hands a data fragment's lists to the lists of that section, the one on screen and the one
	 * hidden under a category list.
	 */
	private void handOn(String dataTag, Object items, String from, String search) {
		try {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (dataTag.equals(FragmentContentData.TAG)) {
					if (f instanceof FragmentContent)
						((FragmentContent) f).LoadContentData((CatalogItems) items, from, search);
					else if (f instanceof FragmentContentCategory)
						((FragmentContentCategory) f).LoadContentData((CatalogItems) items, from, mCategory, search);
				} else if (dataTag.equals(FragmentEAppsData.TAG)) {
					if (f instanceof FragmentEApps)
						((FragmentEApps) f).LoadContentData((AppCatalogItems) items, from, search);
					else if (f instanceof FragmentEAppsCategory)
						((FragmentEAppsCategory) f).LoadContentData((AppCatalogItems) items, from, mCategory, search);
				} else if (f instanceof FragmentMktApps) {
					((FragmentMktApps) f).LoadContentData((AppItems) items, from, search);
				} else if (f instanceof FragmentMktAppsCategory) {
					((FragmentMktAppsCategory) f).LoadContentData((AppItems) items, from, mCategory, search);
				}
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "handOn", e);
		}
	}

	@Override
	public void onLoadComplete(String tag, Object catalogItems, String from, String error) {
		handOn(tag, catalogItems, from, "");
	}

	@Override
	public void onLoadSearchComplete(String tag, Object catalogItems, String from) {
		handOn(tag, catalogItems, from, "");
	}

	// Content (documents)
	@Override
	public void onContentRefreshRequest(String strFrom) {
		onLoadDataRequest(FragmentContentData.TAG, strFrom);
	}

	@Override
	public void onContentSearchRequest(String strSearch) {
		onSearchRequest(FragmentContentData.TAG, strSearch);
	}

	@Override
	public void onContentClick(CatalogItems dataCatelogItems, String clickedEntry) {
		FragmentContentCategory frag = new FragmentContentCategory();
		showCategory(frag, clickedEntry);
		frag.LoadContentData(dataCatelogItems, "load", clickedEntry, "");
	}

	@Override
	public void onContentCategorySearchRequest(String searchString, String category) {
		mCategory = category;
		onSearchRequest(FragmentContentData.TAG, searchString);
	}

	@Override
	public void onContentCategoryRefreshRequest(String strFrom, String Category) {
		mCategory = Category;
		onLoadDataRequest(FragmentContentData.TAG, strFrom);
	}

	/**
	 * Images go to FragmentImageViewer, audio (2) and video (3) to FragmentMediaViewer.
	 */
	@Override
	public void onContentCategoryClick(String fileName, String filePath, int mediaType) {
		Bundle args = new Bundle();
		args.putString("mediacontentname", fileName);
		args.putString("medialocalfilepath", filePath);
		args.putInt("mediacontenttype", mediaType);
		Fragment frag = (mediaType == 1) ? new FragmentImageViewer() : new FragmentMediaViewer();
		frag.setArguments(args);
		showFragment(frag, true);
	}

	/**
	 * "reload" rebuilds the lists from the saved files and installed apps.
	 */
	@Override
	public void onContentCategoryListDirty() {
		onLoadDataRequest(FragmentContentData.TAG, "reload");
	}

	// Enterprise apps
	@Override
	public void onEAppsClick(AppCatalogItems objCatelogItems, String name) {
		FragmentEAppsCategory frag = new FragmentEAppsCategory();
		showCategory(frag, name);
		frag.LoadContentData(objCatelogItems, "load", name, "");
	}

	@Override
	public void onEAppsRefreshRequest(String requestType) {
		onLoadDataRequest(FragmentEAppsData.TAG, requestType);
	}

	@Override
	public void onEAppsSearchRequest(String requestType) {
		onSearchRequest(FragmentEAppsData.TAG, requestType);
	}

	@Override
	public void onEAppsCategoryRefreshRequest(String fromParam, String category) {
		mCategory = category;
		onLoadDataRequest(FragmentEAppsData.TAG, fromParam);
	}

	@Override
	public void onEAppsCategorySearchRequest(String Search, String category) {
		mCategory = category;
		onSearchRequest(FragmentEAppsData.TAG, Search);
	}

	/**
	 * FragmentEAppsCategory handles its rows' actions itself and never calls this.
	 */
	@Override
	public void onEAppsCategoryClick(String Id, String name, int position) {
	}

	@Override
	public void onEAppsCategoryListDirty() {
		onLoadDataRequest(FragmentEAppsData.TAG, "reload");
	}

	// Store apps
	@Override
	public void onMktAppsRefreshRequest(String from) {
		onLoadDataRequest(FragmentMktAppsData.TAG, from);
	}

	@Override
	public void onMktAppsSearchRequest(String str) {
		onSearchRequest(FragmentMktAppsData.TAG, str);
	}

	@Override
	public void onMktAppsClick(AppItems allCatelogItems, String fromActivity) {
		FragmentMktAppsCategory frag = new FragmentMktAppsCategory();
		showCategory(frag, fromActivity);
		frag.LoadContentData(allCatelogItems, "load", fromActivity, "");
	}

	@Override
	public void onMktAppsCategoryRefreshRequest(String strFrom, String type) {
		mCategory = type;
		onLoadDataRequest(FragmentMktAppsData.TAG, strFrom);
	}

	@Override
	public void onMktAppsCategorySearchRequest(String searchText, String type) {
		mCategory = type;
		onSearchRequest(FragmentMktAppsData.TAG, searchText);
	}

	@Override
	public void onMktAppsCategoryListDirty() {
		onLoadDataRequest(FragmentMktAppsData.TAG, "reload");
	}

	/**
	 * FragmentMktAppsCategory handles its rows' actions itself and never calls this.
	 */
	@Override
	public void onMktAppsCategoryClick(String url, String action, int position) {
	}

	/**
	 * The installer, uninstaller and store report back here; the app lists are rebuilt from what is
	 * installed now. A document opened in another app leaves its decrypted copy, which goes when
	 * that app returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Utils.Log(TAG, "onActivityResult requestCode: " + requestCode + ", resultcode: " + resultCode);
		switch (requestCode) {
		case RequestCodes.RESULT_DocViewer:
			ContentUtils.deleteDecryptedContentFiles("alldec");
			break;
		case RequestCodes.RESULT_App_Install:
		case RequestCodes.RESULT_App_Uninstall:
		case RequestCodes.RESULT_MktApp_Install:
			onLoadDataRequest(FragmentEAppsData.TAG, "reload");
			onLoadDataRequest(FragmentMktAppsData.TAG, "reload");
			break;
		case RequestCodes.RESULT_Enable_DeviceAdmin:
			if (resultCode == RESULT_OK)
				continueEnrollment();
			break;
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String customValue, String fromTAG) {
		if (fromTAG.equals(FragmentContentCategory.TAG + DialogTAG.DeleteConfirm)) {
			// customValue is the document's app id
			ContentUtils.deleteContentFile(customValue);
			onLoadDataRequest(FragmentContentData.TAG, "reload");
		} else if (fromTAG.equals(DialogTAG.resetMDMppPwd)) {
			FragmentHelper.removeFragment(this, "EnterPasswordDialogFragment");
			AppPasswordUtils.showPasswordDialog("setpassword", this);
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.cancel(100);
		} else if (fromTAG.equals(DialogTAG.startLocationServices)) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	/**
	 * The choice is kept and sent to the server in the "key~value!" form of the settings updates.
	 */
	@Override
	public void onTermsAccepted(DialogFragment dialog) {
		objDC.setPS(Constants.IsTermsAgreed, true);
		new TermsAsyncTask(this, Constants.IsTermsAgreed + "~true!").execute("");
		continueEnrollment();
	}

	@Override
	public void onTermsDeclined(DialogFragment dialog) {
		objDC.setPS(Constants.IsTermsAgreed, false);
		new TermsAsyncTask(this, Constants.IsTermsAgreed + "~false!").execute("");
	}

	// First run (enrollment)

	/**
	 * The first-run screen: the three credentials, and the scanner for a QR enrollment command.
	 */
	private void showEnrollment() {
		setContentView(R.layout.enroll);
		findViewById(R.id.btnEnroll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validate();
			}
		});
		findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ActivityScan.class));
			}
		});
	}

	/**
	 * The field's text; an empty field is marked and gives "".
	 */
	private String requiredText(int id) {
		EditText field = (EditText) findViewById(id);
		String strText = field.getText().toString().trim();
		if (strText.equals(""))
			field.setError(getString(R.string.enroll_required));
		return strText;
	}

	/**
	 * Every field is required. The server checks the credentials under the busy dialog.
	 */
	private void validate() {
		String strUserID = requiredText(R.id.etUserID);
		String strPassword = requiredText(R.id.etPassword);
		String strAccountCode = requiredText(R.id.etAccountCode);
		if (strUserID.equals("") || strPassword.equals("") || strAccountCode.equals(""))
			return;
		new ValidateTask().execute(strUserID, strPassword, strAccountCode);
	}

	/**
	 * A validated device passes, in turn: a Google account (dialog 5), location services (dialog 6),
	 * the terms where the server has them on, the device admin; then it is initialized. A step that
	 * asks the user ends the pass: accepting the terms and activating the device admin come back
	 * here; after the Google-account and location dialogs, or a refusal, the user enrolls again.
	 */
	private void continueEnrollment() {
		if (!Utils.HasGoogleAccount(this)) {
			DialogUtils.showDialogFragment(this, DialogTAG.setupGoogleAccount, DialogType.enrollmentSetUpGoogleAccount,
					Constants.AppDialogStatusHeader, GCMPush.AppPushMsg_AcctMiss, "");
		} else if (DeviceStats.getLocationProvidersEnabled(this).equals("Off")) {
			DialogUtils.showDialogFragment(this, DialogTAG.startLocationServices, DialogType.enrollmentStartLocationServices,
					getString(R.string.enroll_location_head), getString(R.string.enroll_location_msg), "");
		} else if (objDC.IsTermsEnabled() && !Utils.cBool(objDC.getPS(Constants.IsTermsAgreed))) {
			FragmentTermsDialog.newInstance(mTerms).show(getSupportFragmentManager(), FragmentTermsDialog.TAG);
		} else if (!DAUtils.IsDAEnabled(this)) {
			DAUtils.showDAActivity(this, this);
		} else {
			new InitializeTask().execute();
		}
	}

	/**
	 * Asks the server to validate the credentials and loads a "success" reply as the install's
	 * settings, with the terms text when the terms are on; a failed answer shows dialog 4. After a
	 * full disable (Utils.DisableApp) the previous account's settings go first; the validated
	 * credentials are kept.
	 */
	private class ValidateTask extends AsyncTask<String, Void, Complex> {
		@Override
		protected void onPreExecute() {
			DialogUtils.showProgressDialog(MainActivity.this, MainActivity.this, DialogType.Dialog_Busy_Auth, "Dialog_Busy_Auth", TAG);
		}

		@Override
		protected Complex doInBackground(String... cred) {
			Complex result = null;
			try {
				Context ctx = getApplicationContext();
				result = NetworkUtils.ValidateDevice(ctx, cred[0], cred[1], cred[2]);
				if (result != null && result.name.equalsIgnoreCase("success")) {
					DataContext dc = new DataContext(ctx);
					if (dc.getPS(Constants.Flag_ClearEntirePS).equals(Constants.ClearPS))
						dc.ClearEntirePS();
					dc.setPS(Constants.Auth_userid, cred[0]);
					dc.setPS(Constants.Auth_password, cred[1]);
					dc.setPS(Constants.Auth_accountcode, cred[2]);
					dc.loadPSValues(result.value, Constants.PS_Install, ctx, Constants.PS_Install);
					if (dc.IsTermsEnabled() && !Utils.cBool(dc.getPS(Constants.IsTermsAgreed))) {
						// the terms' page, or its address when it cannot be read
						mTerms = dc.GetTermsAndConditionsURL();
						mTerms = Utils.GetStringFromInputStream(new URL(mTerms).openStream());
					}
				}
			} catch (Exception e) {
				Utils.LogError(TAG, "ValidateTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Complex result) {
			DialogUtils.dismissProgressDialog();
			if (result != null && result.name.equalsIgnoreCase("success")) {
				continueEnrollment();
			} else {
				String strMsg = (result != null && !Utils.cStr(result.value).equals("")) ? result.value
						: getString(R.string.enroll_validation_failed_msg);
				DialogUtils.showDialogFragment(MainActivity.this, DialogTAG.validationFailed, DialogType.enrollmentValidationFailed,
						getString(R.string.enroll_validation_failed), strMsg, "");
			}
		}
	}

	/**
	 * Enrollment.MDM_InitializeApps under the busy dialog (it talks to the server), then the main
	 * screen.
	 */
	private class InitializeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			DialogUtils.showProgressDialog(MainActivity.this, MainActivity.this, DialogType.Dialog_Busy_Auth, "Dialog_Busy_Auth", TAG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Context ctx = getApplicationContext();
				Enrollment.MDM_InitializeApps(new DataContext(ctx), ctx, "init");
			} catch (Exception e) {
				Utils.LogError(TAG, "InitializeTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			DialogUtils.dismissProgressDialog();
			startActivity(new Intent(MainActivity.this, MainActivity.class));
			finish();
		}
	}

	/**
	 * The password-reset notice shows only while this screen is in front, as in ActivityBookmarks.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRunning) {
				DialogUtils.showDialogFragment(MainActivity.this, DialogTAG.resetMDMppPwd, DialogType.resetMDMppPwd,
						context.getResources().getString(R.string.passwordReset_NotificationHeader),
						context.getResources().getString(R.string.passwordReset_NotificationMessage), "");
			}
		}
	};
}
