package com.norledex.mdm.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norledex.mdm.ActivityMain;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.dialog.FragmentEmergencyNotificationDialog;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.MDMAppDownloaderAsyncTask;
import com.norledex.mdm.worker.SamsungPluginDownloaderAsyncTask;

/**
 * Hosts the settings list and its details. On screens that are not xlarge, details replace the
 * list in fragment_container. On xlarge, the list goes in fragment_list and the details in
 * fragment_details.
 */
public class ActivityStatsFragments extends FragmentActivity implements
		ActivityStatsFragList.OnItemSelectedListener, FragmentDialog.FragmentDialogListener,
		FragmentEmergencyNotificationDialog.FragmentEmergencyNotificationListener {
	final public static String TAG = "AMTELMDM_ActivityStatsFragments";
	private Context context = null;
	private Activity act = null;
	private DataContext objDC = null;

	private int nScreenConfig = 0;
	/**
	 * Static, so the last selection outlives the activity instance and reopens the same details in
	 * two-pane mode.
	 */
	private static int saved_pos = 0; // saves the position
	/**
	 * Shown until the user picks another category.
	 */
	private static StringBuilder saved_cat = new StringBuilder("deviceinfo");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Utils.Log(TAG, "ActivityStatsFragments onCreate ");

			context = this;
			act = this;

			nScreenConfig = Utils.GetScreenConfig(this);

			UI.LoadTitlebar_Custom_Back(act, context, R.layout.layout_frame,
					"", "Settings");
			LoadTitleOptions();
			LoadUI(savedInstanceState);
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreate", e);
		}
	}

	/**
	 * Adds option buttons 2-4 to the custom title bar and publishes the title bar's views in
	 * ActivityMain's static fields, where the notifications page of ActivityStatsFragDetails names
	 * them (2 Cancel, 3 Done, 4 Delete) and shows or hides them.
	 */
	private void LoadTitleOptions() {
		try {
			getLayoutInflater().inflate(R.layout.titlebar_options, (LinearLayout) findViewById(R.id.linearTitle), true);

			ActivityMain.Main_txtTitle = (TextView) findViewById(R.id.txtTitle);
			ActivityMain.Main_linearTitleBack = (LinearLayout) findViewById(R.id.linearTitleBack);
			ActivityMain.Main_linearOptions2 = (LinearLayout) findViewById(R.id.linearOptions2);
			ActivityMain.Main_linearOptions3 = (LinearLayout) findViewById(R.id.linearOptions3);
			ActivityMain.Main_linearOptions4 = (LinearLayout) findViewById(R.id.linearOptions4);
			ActivityMain.Main_btnOptions2 = (Button) findViewById(R.id.btnOptions2);
			ActivityMain.Main_btnOptions3 = (Button) findViewById(R.id.btnOptions3);
			ActivityMain.Main_btnOptions4 = (Button) findViewById(R.id.btnOptions4);
		} catch (Exception e) {
			Utils.LogError(TAG, "LoadTitleOptions", e);
		}
	}

	private void LoadUI(Bundle savedInstanceState) {
		try {

			if (objDC == null) {
				objDC = new DataContext();
			}

			// Check whether the activity is using the layout version with
			// the fragment_container FrameLayout. If so, we must add the first
			// fragment
			if (findViewById(R.id.fragment_container) != null) {
				Utils.Log(TAG, "Fragments fragment_container is NOT NULL (1 pane) ");

				// Any screen size other than SCREENLAYOUT_SIZE_XLARGE is handled as one pane.
				if (nScreenConfig != Configuration.SCREENLAYOUT_SIZE_XLARGE) { // 1
																				// pane
					ActivityStatsFragList ActivityStatsFragList = new ActivityStatsFragList();
					ActivityStatsFragList.setArguments(getIntent()
							.getExtras());

					// Add the fragment (list) to the 'fragment_container'
					// FrameLayout
					FragmentManager objFM = getSupportFragmentManager();
					FragmentTransaction objFT = objFM.beginTransaction();
					objFT.add(R.id.fragment_container, ActivityStatsFragList);

					// onKeyDown ends the process on Back, so this back stack entry is never popped
					// by that key.
					objFT.addToBackStack(null);
					objFT.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
					objFT.commit();
				} else {
					// With saved state, the fragment manager restores the fragments itself, and
					// adding them again would create duplicates.
					if (savedInstanceState != null) {
						Utils.Log(TAG, "Fragments savedInstanceState is NOT NULL ");
					} else { // 2-pane mode with no saved instance

						ActivityStatsFragList ActivityStatsFragList = new ActivityStatsFragList();
						ActivityStatsFragList.setArguments(getIntent()
								.getExtras());

						// Reopens the details for the saved category and position.
						Bundle args = new Bundle(); // pass the values into fragment via args
						args.putString("category", saved_cat.toString());
						args.putInt("position", saved_pos);

						Utils.Log(TAG, "saved_pos = " + saved_pos);
						Utils.Log(TAG, "cat_pos = " + saved_cat.toString() );

						ActivityStatsFragDetails objFSD = new ActivityStatsFragDetails();
						objFSD.setArguments(args);

						FragmentManager objFM = getSupportFragmentManager();
						FragmentTransaction objFT = objFM.beginTransaction();
						objFT.replace(R.id.fragment_details, objFSD);
						objFT.add(R.id.fragment_list, ActivityStatsFragList);

						objFT.addToBackStack(null);
						objFT.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
						objFT.commit();

					}
				}
			} else {
				Utils.Log(TAG, "Fragments fragment_container is NULL (2 panes) ");
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "LoadUI", e);
		}

	}

	// The container activity must implement this interface so the frag can
	// deliver messages
	@Override
	public void onItemSelected(int position, String category) {
		try {
			Utils.Log(TAG, "Loading Stat details for = " + category);
			// The password change only opens a dialog. The saved selection and the details pane
			// are left unchanged.
			if (category.equalsIgnoreCase("change_apppassword")) {
				AppPasswordUtils.showPasswordDialog("changepassword", (FragmentActivity)act);
			} else {
			
				Bundle args = new Bundle(); // pass the values into fragment via args
				args.putString("category", category);
				args.putInt("position", position);
	
				// Saved before the commit, so a later LoadUI reopens this selection.
				saved_pos = position;
				saved_cat = new StringBuilder(category);
	
				ActivityStatsFragDetails objFL = new ActivityStatsFragDetails();
				objFL.setArguments(args);

				// Only the notifications page uses the title bar's options: hide them. The title names
				// the open row (the notifications page renames it).
				for (View vwOption : new View[] { ActivityMain.Main_linearOptions2, ActivityMain.Main_linearOptions3, ActivityMain.Main_linearOptions4 })
					if (vwOption != null) vwOption.setVisibility(View.GONE);
				if (ActivityMain.Main_txtTitle != null) ActivityMain.Main_txtTitle.setText(Utils.GetStatsDisplayText(category));
	
				FragmentManager objFM = getSupportFragmentManager();
				FragmentTransaction objFT = objFM.beginTransaction();
	
				// Uses the same size test as LoadUI to pick which container receives the details.
				if (nScreenConfig != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					Utils.Log(TAG, "fragment 1 pane. position = " + position
							+ ". category = " + category);
					objFT.replace(R.id.fragment_container, objFL);
				} else {
					Utils.Log(TAG, "fragment 2 panes. position = " + position
							+ ". category = " + category);
					objFT.replace(R.id.fragment_details, objFL);
				}
	
				objFT.addToBackStack(null);
				objFT.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
				objFT.commit();
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "onItemSelected", e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {

			super.onConfigurationChanged(newConfig);

			Utils.Log(TAG, "onConfigurationChanged. UseFragments = "
					+ UI.UseFragments(context, act));
			// The views and fragments are kept across the change, so the layout is only rebuilt when
			// no fragment has been added yet. nScreenConfig keeps the value read in onCreate.
			if (getSupportFragmentManager().getFragments().isEmpty()) {
				UI.LoadTitlebar_Custom_Back(act, context, R.layout.layout_frame,
						"", "Settings");
				LoadUI(null);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "onConfigurationChanged", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		Utils.Log(TAG, "onKeyDown. keyCode = " + Utils.cStr(keyCode));

		// Both Search and Back end the whole process with exit status 1 instead of going back
		// through fragments.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			System.exit(1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(1);
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Checks data service availability first, then non-market app permission, and only then
	 * dispatches on the dialog tag. Unknown tags do nothing.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String strWhiteboardMsgID, String strTAG) {
		// User clicked OK

		if (!Utils.IsDataSvcAvailable(context)) {
			MsgHelper.showDataNotAvailableAlert(this);		
		} else if (!Utils.IsNonMarketAppsAllowed(context)) {
			MsgHelper.showNonMarketAppsAllowedAlert(this);
		} else if (strTAG.equals(DialogTAG.MDMAppUpdate)) {
			// The progress dialog is shown before the download starts, using the same tag as the
			// confirmed dialog.
			DialogUtils.showProgressDialog(context, (FragmentActivity)act, DialogType.Dialog_Busy_VersionUpdates, "FragmentProgressDialog", strTAG);
			MDMAppDownloaderAsyncTask downloadTask = new MDMAppDownloaderAsyncTask(true, context, act);
			downloadTask.execute("");
		} else if (strTAG.equals(DialogTAG.ALPAppUpdate)) {
			DialogUtils.showProgressDialog(context, (FragmentActivity)act, DialogType.Dialog_Busy_VersionUpdates, "FragmentProgressDialog", strTAG);
			LauncherUtils.downloadLauncherApp(true, context, act);
		} else if (strTAG.equals(DialogTAG.SamsungPluginAppUpdate)) {
			DialogUtils.showProgressDialog(context, (FragmentActivity)act, DialogType.Dialog_Busy_VersionUpdates, "FragmentProgressDialog", strTAG);
			SamsungPluginDownloaderAsyncTask downloadTask = new SamsungPluginDownloaderAsyncTask(true, context, act);
			downloadTask.execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Utils.Log(TAG, "onActivityResult requestCode: " + requestCode + ", resultcode: " + resultCode);
		
		// This local DataContext hides the field of the same name.
		DataContext objDC = new DataContext();
		
		// resultCode is not read. Success is judged by checking the installed app instead, and
		// other request codes are ignored.
		switch (requestCode) {
		case 15: // Samsung component install
		    if (SamsungUtils.isLatestSamsungAppInstalled()) {
		    	SamsungUtils.activateSamsungApp(context, objDC);
		    	SamsungUtils.sendSamsungDeviceAdminIntent(act);
		    }
		    break;
		case 60: // launcher app install
		    if (LauncherUtils.isLatestLauncherAppInstalled(objDC)) {
		    	LauncherUtils.informALP(context);
		    }
		    break;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// nothing to do
		
	}

	/**
	 * The busy dialog of the details, showDialog(1, args): args hold "ModName" while a module
	 * setting is saved, or "LoadMsg" while a certificate loads. It is the shared progress dialog,
	 * which the details close with DialogUtils.dismissProgressDialog when the work is done, so no
	 * managed dialog is returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == 1 && args != null) {
			String strMsg = Utils.cStr(args.getString("LoadMsg"));
			if (strMsg.equals(""))
				strMsg = ("Saving " + Utils.cStr(args.getString("ModName"))).trim() + " ...";
			DialogUtils.showProgressDialog(context, this, 0, "FragmentProgressDialog", strMsg);
		}
		return null;
	}

	/**
	 * OK on a message opened from the notifications list: the dialog closes itself, the message
	 * stays in the list.
	 */
	@Override
	public void onEmergencyNotificationClick(DialogFragment dialog, String notificationID) {
		// nothing to do
	}

}
