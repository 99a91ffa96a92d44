/*
 * Tracks and drives the launcher plugin package com.norledex.mdm.alp from the MDM app. It reads
 * the enable flag and version values through DataContext's getPS/setPS and checks the plugin's
 * installed version. It can also start a background download or push settings to the plugin as
 * Base64-encoded JSON in a broadcast. informALP and disableALP both call isALPRunning first, which
 * relaunches the plugin's home activity when isALPKilled reports it dead, and then hand the
 * encoded JSON to SendIntenttoALP. The class keeps no fields besides the log tag; persisted state
 * lives in the DataContext settings.
 */
package com.norledex.mdm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.presentation.ActivityInstallLauncher;
import com.norledex.mdm.presentation.ActivityRestriction;
import com.norledex.mdm.worker.LauncherDownloaderAsyncTask;

/**
 * Helpers for the ALP launcher plugin.
 */
public class LauncherUtils {

	private static final String TAG = "LauncherUtils";

	/**
	 * Check if Latest Launcher App Installed 
	 */
	public static boolean isLatestLauncherAppInstalled(DataContext dc) {

		// The try covers settings access and the plugin lookup; any exception is logged and the
		// method falls through to the final false.
		try {
			// Check if Launcher enabled else see if installed.
			if (Utils.cBool(dc.getPS("isalpenabled"))) {

				String strLatestAvailVer = dc.getPS("appupdateversion_launcher");
				// An empty stored target version is treated as "1.0" and written back, so later
				// checks compare against a concrete value.
				if (strLatestAvailVer.equals("")) {
					strLatestAvailVer = "1.0";
					dc.setPS("appupdateversion_launcher", strLatestAvailVer);
				}

				Utils.Log(TAG, "ALP strLatestAvailVer = " + strLatestAvailVer);

				String strInstalledVer = AppUtils.GetPluginVersion("com.norledex.mdm.alp");
				// The installed version is stored on every check, including the empty string when
				// the plugin is not found.
				dc.setPS("appversion_launcher", strInstalledVer);

				Utils.Log(TAG, "ALP strInstalledVer = " + strInstalledVer);

				// if no install version found
				if (strInstalledVer.equals("")) {
					return false;
				}
				// True comes only from this line: ALP is enabled, a version is installed, and
				// Utils.IsNewVersion(latest, installed) returns false; a true result drops to the
				// final false.
				if (!Utils.IsNewVersion(strLatestAvailVer, strInstalledVer)) {
					return true;
				}
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "isLatestLauncherAppInstalled", e);
		}

		// Reached when ALP is disabled, the plugin is missing, the comparison fails, or an
		// exception was caught.
		return false;

	}

	/**
	 * Check if Launcher App Installed
	 */
	public static boolean isLauncherAppInstalled(DataContext dc) {

		// Unlike the method above, only presence matters here: any non-empty version from
		// GetPluginVersion counts, with no comparison and nothing written to settings.
		try {

			// Check if Launcher enabled else see if installed.
			if (Utils.cBool(dc.getPS("isalpenabled"))) {

				// if no install version found
				if (!AppUtils.GetPluginVersion("com.norledex.mdm.alp").equals("")) {
					return true;
				}
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "isLauncherAppInstalled", e);
		}

		return false;
	}

	/**
	 * Download Launcher App
	 */
	public static void downloadLauncherApp(boolean isForceDownload, Context context, Activity act) {
		// The empty string is the only argument to execute; the force flag, context and activity
		// go in through the constructor.
		new LauncherDownloaderAsyncTask(isForceDownload, context, act).execute("");
	}

	/**
	 * Disable Application Launcher
	 */
	public static void disableALP(Context context) {
		DataContext dc = new DataContext(context);
		// The flag is persisted before the broadcast, so later isLatestLauncherAppInstalled and
		// informALP calls see ALP as off even if the broadcast is never handled.
		dc.setPS("isalpenabled", "false");

		// Fixed document sent on disable, with isalpenabled false, empty app and widget lists and
		// every device-setting toggle false; it is neither read from nor saved to the stored
		// alpsettings.
		String alpSettings = "{\"alpsettings\":{\"isalpenabled\": false,\"noofhomescreens\": 5,\"islauncherpwdenabled\": false,\"launcherpwd\": \"LAUNCHER_PWD_HASH_PLACEHOLDER\",\"applogid\":\"101\",\"launcherapplications\":{\"app\":[]},\"launcherwidgets\":{\"widget\":[]},\"devicesettings\": {\"network\": {\"title\": \"Wireless and Network\",\"wifi\": false,\"bluetooth\": false,\"mobiledata\": false,\"airplanemode\": false},\"sound\": {\"title\": \"Sound\",\"silentmode\": false,\"deviceringtones\": false,\"volume\": false,\"vibratesettings\": false},\"display\": {\"title\": \"Display\",\"brightness\": false,\"screentimeout\": false,\"autorotate\": false,\"wallpaper\": false},\"security\": {\"title\": \"Security\",\"screenlock\": false},\"language\": {\"title\": \"Language and Input\",\"changelanguage\": false}},\"wallpapersettings\":{\"homeheader\": \"Acme Secure Enterprise Workspace\",\"homeheadercolor\": \"#FFFFFF\",\"homeheaderbgcolor\": \"#A90000\",\"homebgportraitimg\": \"port.jpg\",\"homebglandscapeimg\": \"land.jpg\"}}}";
		Utils.Log(TAG, "disableALP alpsettings " + alpSettings);

		// Returns nothing despite its name; it starts the plugin's home activity if the plugin is
		// reported killed, before the broadcast is sent.
		isALPRunning(context);

		Utils.Log(TAG, " ** disableALP before Action send encodedJSON **");
		SendIntenttoALP(context, getBase64(alpSettings));
	}

	/**
	 * Sends the stored ALP settings to the launcher, or disables it when ALP is off
	 * 
	 * @param applicationContext
	 */
	public static void informALP(Context applicationContext) {
		DataContext dc = new DataContext(applicationContext);
		// When the flag is off, the stored alpsettings are ignored and the fixed disable document
		// is sent instead.
		if (!Utils.cBool(dc.getPS("isalpenabled"))) {
			disableALP(applicationContext);
			return;
		}
		String alpSettings = dc.getPS("alpsettings");
		Utils.Log(TAG, " alpsettings = " + alpSettings);
		// Stored settings that are null or shorter than two characters are skipped: nothing is
		// sent and the plugin is not restarted.
		if ((alpSettings != null) && (alpSettings.length() > 1)) {

			isALPRunning(applicationContext);
			Utils.Log(TAG, " **before Action send encodedJSON **");
			SendIntenttoALP(applicationContext, getBase64(alpSettings));
		}

	}

	/**
	 * Send Intent Action to ALP to update Settings
	 * 
	 * @param applicationContext
	 */
	public static void SendIntenttoALP(Context applicationContext, String encodedJSON) {
		// setPackage limits delivery to the plugin package, and the JSON travels in the
		// "encodedJSON" extra.
		Intent intent = new Intent();
		intent.setAction("com.norledex.mdm.alp.receiver.ReceiverMDMAction");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.norledex.mdm.alp");

		intent.putExtra("encodedJSON", encodedJSON);

		applicationContext.sendBroadcast(intent);
		Utils.Log(TAG, " ** Action send encodedJSON **");
	}

	/**
	 * Send Unblock Settings to ALP
	 * 
	 * @param applicationContext
	 */
	public static void sendALPIntent_UnblockSettings(Context applicationContext) {

		// Same target package as SendIntenttoALP but a different action and no extra.
		Intent intent = new Intent();
		intent.setAction("com.norledex.mdm.alp.receiver.ReceiverMDMSettingsAction");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.norledex.mdm.alp");

		applicationContext.sendBroadcast(intent);
		Utils.Log(TAG, " ** Action send encodedJSON **");
	}

	/**
	 * Gives ALP a kick Start as home
	 * 
	 * @param applicationContext
	 */

	private static void isALPRunning(Context applicationContext) {

		try {
			boolean resultIsDead = isALPKilled(applicationContext);

			if (resultIsDead) {
				Intent i = new Intent();
				i.setClassName("com.norledex.mdm.alp", "com.norledex.mdm.alp.presentation.Launcher");
				i.setAction("android.intent.action.MAIN");
				i.addCategory("android.intent.category.HOME");
				// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
				// and RESET_TASK_IF_NEEDED bring the launcher forward, and EXCLUDE_FROM_RECENTS
				// keeps it out of the recents list.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				applicationContext.startActivity(i);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns true only when the activity service is available and ActivityRestriction.isKilled
	 * reports the plugin package killed; a null ActivityManager yields false.
	 */
	public static boolean isALPKilled(Context applicationContext) {
		boolean resultIsDead = false;
		ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		if ((am != null) && (ActivityRestriction.isKilled(am, "com.norledex.mdm.alp"))) {
			resultIsDead = true;
		}
		return resultIsDead;
	}

	private String getDecodedString(String encodedJSON) {
		byte[] data = Base64.decode(encodedJSON, Base64.DEFAULT);
		// new String(byte[]) decodes with the platform default charset, matching getBytes() in
		// getBase64.
		String decodedJSON = new String(data);
		return decodedJSON;
	}

	private static String getBase64(String input) {
		// Base64.DEFAULT inserts line breaks into longer output, so the receiver must accept
		// wrapped Base64.
		String base64 = Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
		Utils.Log(TAG, "Encoded string=" + base64);
		return base64;
	}

	public static void showLauncherInstallMessageActivity(Context context) {
		// Show Launcher install Message
		Intent showAlpView = new Intent(context, ActivityInstallLauncher.class);
		// NEW_TASK lets this start from any context, including an application or service context.
		showAlpView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(showAlpView);
	}
}
