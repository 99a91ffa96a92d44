/*
 * Manages application packages on the device: it finds the public Downloads directory, downloads
 * APKs there over HTTP and hands them to the platform installer, uninstaller, launcher or market
 * through intents. The main app, plugin and launcher downloaders share one pattern. Each compares
 * the downloaded version with the target version read through DataContext.getPS, keeps an existing
 * APK of at least 20000 bytes when nothing is pending, and otherwise calls downloadAppToSDCard and
 * records the new version with setPS. CheckAppUpdates_Notification chooses between silent
 * downloads, a one-time notification and the update screen. App push orders flow from
 * HandleAppPush to a plugin intent or to showManageAppsActivity, and they end in
 * HandleOrderClosure_AppPush, which deletes the APK, acknowledges the server and pops the order
 * queue. Nearly every method catches and logs exceptions, falling back to null, an empty string or
 * false where a value is expected.
 */
package com.norledex.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.ActivityMsgAppPush;
import com.norledex.mdm.presentation.ActivityMsgVersionUpdate;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.samsung.SamsungUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {
	public static final String TAG="AppUtils";

	/**
	 * Returns the directory only when Utils.getExternalStorateState() reports "true" in any letter
	 * case; otherwise, or when anything throws, it returns null, so callers must cope with null.
	 */
	public static File getDownloadDirectory() {
		try {
			if (Utils.getExternalStorateState().equalsIgnoreCase("true")) {
				File dir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);	
				// mkdirs creates the directory on first use; its result is ignored, and it does
				// nothing when the directory already exists.
				dir.mkdirs();
				return dir;
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "GetDownloadDirectory", ex);
		}
		return null;
	}
	
	/**
	 * Walks up the canonical parents of the file and returns true when any of them equals the
	 * canonical directory, so nested subfolders also pass. Example: with directory
	 * /sdcard/Download, "../x.apk" resolves to /sdcard/x.apk, whose parents /sdcard and / never
	 * match, so the result is false. A null directory is compared as the canonical empty path,
	 * which is the process working directory.
	 */
	private static boolean isInsideDirectory(File a_objDir, File a_objFile) throws IOException {
		File base = (a_objDir != null ? a_objDir : new File("")).getCanonicalFile();
		for (File f = a_objFile.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base))
				return true;
		}
		return false;
	}

	/**
	 * Appends a slash so a file name can be concatenated directly, as HandleAppPush does when it
	 * builds the APK location for the plugin.
	 */
	public static String getDownloadDirectoryPath() {
		try {
			File dir = AppUtils.getDownloadDirectory();
			return dir + "/";
		} catch (Exception ex) {
			Utils.LogError(TAG, "getDownloadDirectoryPath", ex);
		}
		return "";
	}
	
	/**
	 * Returns the stored file only when it exists and its length equals the Content-Length header,
	 * or when that header is absent. An empty URL or unavailable storage returns null without any
	 * request. A response other than 200 returns null before any file is touched.
	 */
	public static File downloadAppToSDCard(String a_instrAppUrl, String a_instrAppFileName) {
		try {
			// Download file into local
			if (a_instrAppUrl.equals("") == false
					&& Utils.getExternalStorateState().equalsIgnoreCase("true")) {
				URL url = new URL(a_instrAppUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;

				// Expected size of the downloaded file
				final int file_size = c.getContentLength();

				File apkFile = null;
				File file = getDownloadDirectory();
				boolean bIsAlreadyDownloaded = false;

				apkFile = new File(file, a_instrAppFileName);
				// Rejects names that resolve outside the Downloads directory, such as names
				// containing "../", before anything is deleted or written.
				if (!isInsideDirectory(file, apkFile)) {
					Utils.Log(TAG, "downloadAppToSDCard invalid file name");
					return null;
				}
				// A file whose length matches the header is treated as complete and reused without
				// streaming. Example: a 1048576 header and a 1048576-byte file skip the download;
				// a 900000-byte file is deleted and fetched again.
				if (apkFile.exists()) {
					if (apkFile.length() == file_size) {
						bIsAlreadyDownloaded = true;
					} else {
						apkFile.delete();
						apkFile = new File(file, a_instrAppFileName);
					}
				}

				// Download only if not already present
				if (bIsAlreadyDownloaded == false) {
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						// FileOutputStream truncates existing content, so anything already under
						// this name is overwritten from the start.
						fos = new FileOutputStream(apkFile);

						is = c.getInputStream();

						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
					} finally {
						// The nested finally blocks close the input stream and disconnect the
						// connection even when closing the output stream throws.
						try {
							if (fos != null)
								fos.close();
						} finally {
							try {
								if (is != null)
									is.close();
							} finally {
								c.disconnect();
							}
						}
					}
				}
				Utils.Log(TAG,
						"downloadAppToSDCard file_size  -> apkFile:"+ apkFile.length() +"| file_size:"+file_size);
				// A transfer that stopped short of the header length fails this check and returns
				// null.
				if (apkFile.exists() && (file_size < 0 || apkFile.length() == file_size))
					return apkFile;
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "downloadAppToSDCard", ex);
		}
		return null;
	}

	/**
	 * Uses a file URI below API 24 and a FileProvider content URI from API 24 on, where handing
	 * file URIs to other apps throws FileUriExposedException. The authority must match a provider
	 * declared for this app, or getUriForFile throws. The read-grant flag lets the installer open
	 * the content URI, and the outcome comes back to the activity under requestCode.
	 */
	public static void startAppInstallForResult(File a_objAppFile,
			Activity a_objContext,  int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri apkURI = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(a_objAppFile)
					: FileProvider.getUriForFile(a_objContext, "com.norledex.mdm.fileprovider", a_objAppFile);
			intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			a_objContext.startActivityForResult(intent,requestCode);
		} catch (Exception ex) {
			Utils.LogError(TAG, "startAppInstallForResult", ex);
		}
	}

	/**
	 * Starts the installer without waiting for a result; FLAG_ACTIVITY_NEW_TASK is needed because
	 * the context may be a service or the application rather than an activity.
	 */
	public static void startAppInstall(File a_objAppFile, Context a_objContext) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(a_objAppFile),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			a_objContext.startActivity(intent);
		} catch (Exception ex) {
			Utils.LogError(TAG, "startAppInstall", ex);
		}
	}

	/**
	 * Opens the platform uninstall screen for a "package:" URI built from the name; the outcome is
	 * reported to the activity under requestCode.
	 */
	public static void startAppUninstall(String a_strPackage,Activity a_objContext,  int requestCode) {
		try {
			Uri packageUri = Uri.parse("package:"+a_strPackage);
	        Intent uninstallIntent =
	          new Intent(Intent.ACTION_DELETE, packageUri);
	        a_objContext.startActivityForResult(uninstallIntent,requestCode);
		} catch (Exception ex) {
			Utils.LogError(TAG, "startAppUninstall", ex);
		}
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher entry or is not
	 * installed; exceptions raised while starting the activity are caught and logged.
	 */
	public static void launchApp(String packageName, Activity a_objContext) {
		try {
			Intent LaunchIntent = a_objContext.getPackageManager().getLaunchIntentForPackage(packageName);
			a_objContext.startActivity(LaunchIntent);
		} catch (Exception ex) {
			Utils.LogError(TAG, "launchApp", ex);
		}
	}
	
	// Returns the installed version name of the package, or empty if not installed
	public static String getAppVersionByPackage(String a_instrPackageName) {
		try {
			Context context = Utils.GetContext(null);
			// define the intent
			Intent intent = new Intent(Intent.ACTION_MAIN, null);			
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			String strInstalledVer="";
			PackageManager pm = context.getPackageManager();
			try
			{
				// Flag 0 asks only for basic package info. NameNotFoundException for a missing
				// package is swallowed, so the default is returned without a log entry.
				PackageInfo info = pm.getPackageInfo(a_instrPackageName, 0);
				if(info!=null)
				{
					strInstalledVer = info.versionName;
				}
			}
			catch (PackageManager.NameNotFoundException e1)
			{
			}
			return strInstalledVer;
		} catch (Exception ex) {
			Utils.LogError(TAG, "getAppVersionByPackage", ex);
		}
		return "";
	}
	
	
	// Opening Market App
	public static void  startMarketAppInstall(String instrAppMarketURL,Activity a_objContext,  int requestCode) {
		try {
			
			Utils.Log(TAG, "startMarketAppInstall url = "+instrAppMarketURL);
			// The URL is parsed as given into an ACTION_VIEW intent, so whichever app handles its
			// scheme opens it; NO_HISTORY keeps that screen out of the back stack.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instrAppMarketURL));
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		    a_objContext.startActivityForResult(intent,requestCode);
		} catch (Exception ex) {
			Utils.LogError(TAG, "startMarketAppInstall", ex);
		}
	}
	
	// MDM plugin get plugin versions
	public static String GetPluginVersion(String strPluginPackageName) {
		Context context = Utils.GetContext(null);		
		try {
			// A missing plugin yields an empty string without logging; any other error is logged
			// before the same empty result.
			PackageInfo info = context.getPackageManager().getPackageInfo(strPluginPackageName, PackageManager.GET_RECEIVERS);
			if(info != null)
			{
				return Utils.cStr(info.versionName);
			}			
		} catch (PackageManager.NameNotFoundException e) {						
		}catch (Exception e) {
			Utils.LogError(TAG,"GetPluginVersion", e);
		}		
		return "";
	}
	
	
	// MDM plugin Samsung app
	public static File downloadSamsungAppToSDCard(Context a_objContext) {
		File samsungFile = null;
		try {
			if (a_objContext == null) {
				a_objContext = Utils.GetContext(null);
			}
			DataContext objDataContext = new DataContext(a_objContext);
			// Runs only when the data service is available and the plugin-enabled setting converts
			// to true; otherwise null is returned.
			if (Utils.IsDataSvcAvailable(a_objContext) && Utils.cBool(objDataContext.getPS("issamsungpluginenabled"))) {
				boolean bIsVersionUpdateRequired = false;
				// An update counts as not required only when the downloaded and target version
				// settings are both non-empty and equal ignoring case. Example: downloaded "5.2"
				// with target "5.2" keeps the cached file; downloaded "" or target "5.3" forces a
				// download.
				if(objDataContext.getPS("appupdateversionnodownloadedsamsung").equals("")==false
						&& objDataContext.getPS("appupdateversionnosamsung").equals("")==false
						&& (objDataContext.getPS("appupdateversionnosamsung").equals("") || objDataContext.getPS("appupdateversionnodownloadedsamsung").equalsIgnoreCase(objDataContext.getPS("appupdateversionnosamsung"))))
				{
					bIsVersionUpdateRequired= false;
				}
				else
				{
					bIsVersionUpdateRequired= true;
				}
				
				File file = getDownloadDirectory();
				boolean bIsAlreadyDownloaded = false;

				File existingFile = new File(file, "NorledexMDMSamsung.apk");
				if (existingFile.exists()) {
					// A cached APK under 20000 bytes is deleted. A larger one becomes the return
					// value unless a download follows.
					if (existingFile.length() < 20000) {
						existingFile.delete();				
					} else {
						bIsAlreadyDownloaded = true;
						samsungFile = existingFile;
					}
				}
				// Download if missing or outdated
				if (bIsVersionUpdateRequired || bIsAlreadyDownloaded == false) {
					// On this path the download result replaces the cached reference, so a failed
					// download returns null even when an older file existed. The downloaded
					// version is recorded only on success, so the next call still sees an update
					// as required.
					samsungFile = downloadAppToSDCard(objDataContext.GetVersionUpdatesURL_Samsung(),"NorledexMDMSamsung.apk");
					if (samsungFile != null)
						objDataContext.setPS("appupdateversionnodownloadedsamsung",objDataContext.getPS("appupdateversionnosamsung"));
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "downloadSamsungAppToSDCard", ex);
		}
		return samsungFile;
	}
	
	// Install MDM plugin version
	public static void startPluginAppInstall(File a_objAppFile, Activity a_objContext,  int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri apkURI = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(a_objAppFile)
					: FileProvider.getUriForFile(a_objContext, "com.norledex.mdm.fileprovider", a_objAppFile);
			intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("from",Constants.PackageName);
			Bundle bundle = new Bundle();
			bundle.putString("from", Constants.PackageName);
			bundle.putString("result", "send");
			intent.putExtras(bundle);			
			
			
			a_objContext.startActivityForResult(intent,requestCode);
	        
			
		} catch (Exception ex) {
			Utils.LogError(TAG, "startPluginAppInstall", ex);
		}
	}
	
	// MDM plugin launcher app (ALP)
	public static File downloadLauncherAppToSDCard(Context a_objContext) {
		File launcherFile = null;
		try {
			if (a_objContext == null) {
				a_objContext = Utils.GetContext(null);
			}
			DataContext objDataContext = new DataContext(a_objContext);
			// Follows downloadSamsungAppToSDCard step for step with the isalpenabled switch, the
			// _launcher version settings and its own file name; the URL comes from the static
			// DataContext.GetVersionUpdatesURL_Launcher.
			if (Utils.IsDataSvcAvailable(a_objContext) && Utils.cBool(objDataContext.getPS("isalpenabled"))) {
				boolean bIsVersionUpdateRequired = false;
				if(objDataContext.getPS("appupdateversionnodownloaded_launcher").equals("")==false
						&& objDataContext.getPS("appupdateversion_launcher").equals("")==false
						&& (objDataContext.getPS("appupdateversion_launcher").equals("") || objDataContext.getPS("appupdateversionnodownloaded_launcher").equalsIgnoreCase(objDataContext.getPS("appupdateversion_launcher"))))
				{
					bIsVersionUpdateRequired= false;
				}
				else
				{
					bIsVersionUpdateRequired= true;
				}
				
				File file = getDownloadDirectory();
				boolean bIsAlreadyDownloaded = false;

				File existingFile = new File(file, "NorledexLauncher.apk");
				if (existingFile.exists()) {
					if (existingFile.length() < 20000) {
						existingFile.delete();						
					} else {
						bIsAlreadyDownloaded = true;
						launcherFile = existingFile;
					}
				}
				// Download if missing or outdated
				if (bIsVersionUpdateRequired || bIsAlreadyDownloaded == false) {
					launcherFile = downloadAppToSDCard(DataContext.GetVersionUpdatesURL_Launcher(objDataContext),"NorledexLauncher.apk");
					if (launcherFile != null)
						objDataContext.setPS("appupdateversionnodownloaded_launcher",objDataContext.getPS("appupdateversion_launcher"));
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "downloadLauncherAppToSDCard", ex);
		}
		return launcherFile;
	}
	
	// get current app version
	public static String getCurrentMDMAppVersion(Context a_objContext) {
		try {
			// Looks up this app's own package through Constants.PackageName. Only
			// NameNotFoundException is caught, so a null context or any other runtime error
			// reaches the caller.
			if(a_objContext.getPackageManager() != null && a_objContext.getPackageManager().getPackageInfo(Constants.PackageName , 0) != null)
			{
				return a_objContext.getPackageManager().getPackageInfo(Constants.PackageName , 0).versionName;
			}
			
		} catch (PackageManager.NameNotFoundException e) {						
		}
		return "";
	}
	
	// delete apk file from SD card
	public static boolean deleteAppApkFileFromSDCard(String a_strPackageName) {
		// Expects a file name relative to the Downloads directory; callers pass the package plus
		// ".apk". Returns true when the file is absent or deleted, and false when the name escapes
		// the directory, deletion fails or an exception is logged.
		try {
			File file = getDownloadDirectory();
			File apkFile = new File(file, a_strPackageName);
			if (!isInsideDirectory(file, apkFile)) {
				return false;
			}
			file = apkFile;
			if (file.exists()) {
				return file.delete();				
			}
			else
				return true;
		} catch (Exception ex) {
			Utils.LogError(TAG, "deleteAppApkFileFromSDCard", ex);
			return false;
		}
	}
	
	
	public static File downloadMDMAppToSDCard(Context a_objContext) {
		File apkFile = null;
		try {
			if (a_objContext == null) {
				a_objContext = Utils.GetContext(null);
			}
			DataContext objDataContext = new DataContext(a_objContext);
			// Uses the same version and cached-file rules as the plugin downloaders, with the
			// Constants version keys and Constants.SDCardApkName, and has no enable switch apart
			// from the data service.
			if (Utils.IsDataSvcAvailable(a_objContext)) {
				boolean bIsVersionUpdateRequired = false;
				if(objDataContext.getPS(Constants.AppUpdateVersionNo_Downloaded).equals("")==false
						&& objDataContext.getPS(Constants.AppUpdateVersionNo).equals("")==false
						&& (objDataContext.getPS(Constants.AppUpdateVersionNo).equals("") || objDataContext.getPS(Constants.AppUpdateVersionNo_Downloaded).equalsIgnoreCase(objDataContext.getPS(Constants.AppUpdateVersionNo))))
				{
					bIsVersionUpdateRequired= false;
				}
				else
				{
					bIsVersionUpdateRequired= true;
				}
				
				File file = getDownloadDirectory();
				boolean bIsAlreadyDownloaded = false;

				File existingFile = new File(file, Constants.SDCardApkName);
				if (existingFile.exists()) {
					if (existingFile.length() < 20000) {
						existingFile.delete();				
					} else {
						bIsAlreadyDownloaded = true;
						apkFile = existingFile;
					}
				}
				// Download if missing or outdated
				if (bIsVersionUpdateRequired || bIsAlreadyDownloaded == false) {
					apkFile = AppUtils.downloadAppToSDCard(objDataContext.GetVersionUpdatesURL(),Constants.SDCardApkName);
					// Besides the header check inside downloadAppToSDCard, the file length must
					// equal the size stored under AppUpdateVersionSize, compared as text. Example:
					// stored "5242880" with a 5242880-byte file records the version, while stored
					// "" logs a failure and the file is still returned.
					if(apkFile != null && Utils.cStr(objDataContext.getPS(Constants.AppUpdateVersionSize)).equalsIgnoreCase(Long.toString(apkFile.length())))
					{
						objDataContext.setPS(Constants.AppUpdateVersionNo_Downloaded,objDataContext.getPS(Constants.AppUpdateVersionNo));
					}
					else
					{
						Utils.Log(TAG,"downloadMDMAppToSDCard download failed");
					}
				}
			}
		} catch (Exception ex) {
			Utils.LogError(TAG, "downloadMDMAppToSDCard", ex);
		}
		return apkFile;
	}
	
	// Handle main app, Samsung plugin and ALP version updates
	public static boolean CheckAppUpdates_Notification(String a_strFrom,DataContext  a_objDataContext)
	{
		boolean bMainUpdatePresent=false;
		boolean bSamsungUpdatePresent=false;
		boolean bALPUpdatePresent=false;
		try
		{
			// The three availability checks run in order; if a later one throws, the flags already
			// set still decide the return value.
			Context ctx = Utils.GetContext(null);	
			bMainUpdatePresent = a_objDataContext.isMDMAppNewVersionAvailable(ctx);
			bALPUpdatePresent = a_objDataContext.isALPNewVersionAvailable(ctx);
			bSamsungUpdatePresent = a_objDataContext.isSamsungPluginNewVersionAvailable(ctx);
			// When the plugin can install silently, main app and launcher updates are downloaded
			// through AppAuth without any notification or screen; a pending plugin update alone
			// starts nothing on this path.
			if(SamsungUtils.canSamsungPluginSilentlyInstallApps(a_objDataContext))
			{
				AppAuth objAppAuth = new AppAuth();
				if(bMainUpdatePresent)
				{					
					objAppAuth.CallDownloadVersionUpdates(a_strFrom,ctx,true,false,false);
				}					
				if(bALPUpdatePresent)
				{
					objAppAuth.CallDownloadVersionUpdates(a_strFrom,ctx,false,true,false);
				}					
			}
			else
			{
				try
				{	
					Utils.Log(TAG, "CheckAppUpdates_Notification strFrom = "+Utils.cStr(a_strFrom));
					if(bMainUpdatePresent|| bSamsungUpdatePresent || bALPUpdatePresent)
					{
						// Display notification if needed
						if(Utils.cStr(a_objDataContext.getPS(Constants.AppUpdateVersion_NotificationShown)).equalsIgnoreCase("true")==false)
						{
							String strNot = ctx.getResources().getString(R.string.updateNorledexAppMsg);
							if(bSamsungUpdatePresent)
							{
								strNot = ctx.getResources().getString(R.string.updateSamsungAppMsg);
							}
							else if(bALPUpdatePresent)
							{
								strNot = ctx.getResources().getString(R.string.updateALPAppMsg);
							}
							
							NotificationUtils.postNotification(ctx, ctx.getResources().getString(R.string.updateNorledexAppHead), 
									strNot, 
							           NotificationUtils.NOTIFICATION_ID_AppUpdateVersion, MainActivity.class);	
							a_objDataContext.setPS(Constants.AppUpdateVersion_NotificationShown,"true");
						}
					}
				}
				catch (Exception  ex)
				{
					Utils.LogError(TAG, "CheckAppUpdates display notif", ex);
				}
				
				// Show version activity, if needed
				try
				{
					// The update screen opens only for the sources psupdates, vref and
					// userpresence, and only while IsMsgVersionsVisible is not "true". The order
					// of choice here is main, then plugin, then launcher. A null a_strFrom throws
					// here and is logged.
					if(a_strFrom.equalsIgnoreCase("psupdates") || a_strFrom.equalsIgnoreCase("vref") || a_strFrom.equalsIgnoreCase("userpresence"))
					{
						if(Utils.cStr(a_objDataContext.getPS(Constants.IsMsgVersionsVisible)).equalsIgnoreCase("true")==false)
						{
							if(bMainUpdatePresent)
							{
								showAppVersionUpdatesActivity(ctx, "main");	
							}
							else if(bSamsungUpdatePresent)
							{
								showAppVersionUpdatesActivity(ctx, "plugin");	
							}
							else if(bALPUpdatePresent)
							{
								showAppVersionUpdatesActivity(ctx, "alp");	
							}
							
						}				
					}	
				}
				catch (Exception  ex)
				{
					Utils.LogError(TAG, "CheckAppUpdates VersionsActivity", ex);
				}
			}
		}
		catch (Exception  ex)
		{
			Utils.LogError(TAG, "CheckAppUpdates_Notification", ex);
		}	
		// Returns true whenever any update was detected, whether or not it was acted on.
		if(bMainUpdatePresent==false && bSamsungUpdatePresent ==false && bALPUpdatePresent==false)
		{
			return false;
		}
		return true;
	}
	
	public static void showAppVersionUpdatesActivity(Context a_objContext, String a_strFrom) {
		try {
			// The kind of update ("main", "plugin" or "alp" from this class) travels as the "from"
			// extra; NEW_TASK allows starting from a non-activity context.
			Intent intent = new Intent(a_objContext, ActivityMsgVersionUpdate.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from", a_strFrom);
			a_objContext.startActivity(intent);
		} catch (Exception ex) {
			Utils.LogError(TAG, "showAppVersionUpdatesActivity", ex);
		}
	}
	
	/**
	 * Returns "" when the work was handed to the plugin or the prompt screen, or when nothing
	 * applied. It returns "success" when an uninstall target is already absent, and a "failed -
	 * ..." message otherwise.
	 */
	public static String HandleAppPush(Context a_objContext,String a_strOrderID,String a_strAppLogID,String a_strAppInfo){
		
		try{
		// Fields are separated by "@#@" in the order action, app type, name, package and URL, and
		// missing trailing fields become empty. Example:
		// "uninstall@#@eapp@#@Demo@#@com.example.demo" gives an empty URL. A caret in the URL
		// becomes %5e.
		String[] strArrVal = a_strAppInfo.split("@#@");
		String strActionType =  Utils.cStr(strArrVal[0]);
		String strAppType =  strArrVal.length>1?Utils.cStr(strArrVal[1]):"";
		String strAppName = strArrVal.length>2?Utils.cStr(strArrVal[2]):"";
		String strAppPackage = strArrVal.length>3?Utils.cStr(strArrVal[3]):"";
		String strAppURL = strArrVal.length>4?Utils.cStr(strArrVal[4]).replace("^", "%5e"):"";
			
		Utils.Log(TAG,"HandleAppPush. strOrderID = "+a_strOrderID);
		Utils.Log(TAG,"HandleAppPush. ActionType = "+strActionType);
		Utils.Log(TAG,"HandleAppPush. AppType = "+strAppType);
		Utils.Log(TAG,"HandleAppPush. AppName = "+strAppName);
		Utils.Log(TAG,"HandleAppPush. AppPackage = "+strAppPackage);
		Utils.Log(TAG,"HandleAppPush. AppURL = "+strAppURL);
		
		// Read up front for the uninstall branch, where an empty value means the package is not
		// installed.
		String strInstalledVer = getAppVersionByPackage(strAppPackage);
		Utils.Log(TAG,"HandleAppPush. strInstalledVer = "+strInstalledVer);
		
		DataContext objDataContext=new DataContext();
		String strMarketURL = "";
		// Type eapp downloads the APK as the package plus ".apk", and only while the data service
		// is available; every other type takes the market branch.
		if(strActionType.equalsIgnoreCase("install"))
		{
			if(strAppType.equalsIgnoreCase("eapp"))
			{								
				File apkFile = null;
				// Download file
				if(Utils.IsDataSvcAvailable(a_objContext))
					apkFile = downloadAppToSDCard(strAppURL,strAppPackage+".apk");		
				else
					Utils.Log(TAG,"install eapp. data not avail ");
				
				// When no file arrived, whatever is stored under that name is removed and failure
				// is reported.
				if(apkFile == null || apkFile.exists() == false)
				{
					Utils.Log(TAG,"install eapp. apk is null OR not exists.=  "+strAppPackage);
					
					// apk not downloaded properly
					deleteAppApkFileFromSDCard(strAppPackage+".apk");
					
					return "failed - unable to download app";
				}						
				
				// Files of at least 100 bytes go on; smaller ones are deleted and reported as a
				// failed download in the else branch.
				Utils.Log(TAG,"install eapp. apk is NOT null. length = "+apkFile.length());
				// Check file length >= 100 bytes (NOT fake app)
				if(apkFile.length() >= 100)
				{
					// Check if Samsung plugin can install silently
					if(SamsungUtils.canSamsungPluginSilentlyInstallApps(objDataContext)) {
						// Samsung plugin is available. Send install intent
						Utils.cStr(strAppName);
						// The plugin receives the package and the full APK path joined by
						// Constants.PackPairSep; the prompt screen is skipped and
						// ActivityMsgAppPush.inprogress is cleared at once.
						String strAPKFileLocation = AppUtils.getDownloadDirectoryPath()+ strAppPackage+".apk";
						
						String strXML = strAppPackage+Constants.PackPairSep+strAPKFileLocation;
						
						SamsungUtils.SendIntent_Samsung_Apps(a_objContext, objDataContext, "eapp", "appinstall",  strXML);
						
						// Set in progress to false
						ActivityMsgAppPush.inprogress = false;
					} else {
						// Continue with AmtMDM INSTALL workflow
						showManageAppsActivity(a_objContext,a_strOrderID,a_strAppLogID,strActionType,strAppType,strAppName,strAppPackage,strAppURL);																																																				
					}	
					
					return "";
				}
				else
				{
					Utils.Log(TAG,"install eapp. apk length less then 100 bytes = "+strAppPackage);
					
					// Fake app downloaded. may be URL is wrong
					deleteAppApkFileFromSDCard(strAppPackage+".apk");
					
					return "failed - unable to download app";
				}						
			}
			else{ // Market app
				// An empty package skips this branch and the method returns ""; a restricted
				// market deletes any leftover APK and returns a failure message instead of opening
				// the prompt screen.
				if(strAppPackage.equals("") == false)
				{
					if(objDataContext.isMarketRestricted() == false)
					{
						// Render GooglePlay
						strMarketURL = ("https://market.android.com/details?id="+ strAppPackage+ "&feature=search_result").replaceAll("http://market.android.com/", "market://");
						strMarketURL = strMarketURL.replaceAll("https://market.android.com/", "market://");															
						Utils.Log(TAG,"install storeapp. url = "+ strMarketURL);
						// Showing Activity
						showManageAppsActivity(a_objContext,a_strOrderID,a_strAppLogID,strActionType,strAppType,strAppName,strAppPackage,strAppURL);	
						return "";
					}
					else
					{
						deleteAppApkFileFromSDCard(strAppPackage+".apk");
						return "failed - Google Play is restricted";
					}						
				}
			}
		}
		else if(strActionType.equalsIgnoreCase("uninstall"))
		{ // check for app presence. 
			// Uninstall applies to every app type: a present package is removed through the plugin
			// delete intent or the prompt screen, and an absent one counts as success after its
			// leftover APK is deleted.
			Utils.Log(TAG,"uninstall app. version = "+strInstalledVer);
			// Do for any app type
			{
				// app is present, remove it
				if(strInstalledVer.equals("") == false)
				{
					if(SamsungUtils.canSamsungPluginSilentlyInstallApps(objDataContext)) {
						// Samsung plugin is available. Send delete intent
						String strXML = strAppPackage+Constants.PackPairSep;
						
						SamsungUtils.SendIntent_Samsung_Apps(a_objContext, objDataContext,"eapp" ,"appdelete",  strXML);
					} else {																		
						// Showing Activity
						showManageAppsActivity(a_objContext,a_strOrderID,a_strAppLogID,strActionType,strAppType,strAppName,strAppPackage,strAppURL);	
					}									
					return "";
				}
				else
				{
					Utils.Log(TAG,"uninstall app. not present ");
					
					deleteAppApkFileFromSDCard(strAppPackage+".apk");
					return "success";
				}			
			}
		}											
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG,"HandleAppPush",ex);
			
		}
		return "";
	}
	
	/**
	 * Reports "prompting" for the app log ID; without the data service nothing is sent, and
	 * nothing here retries it.
	 */
	public static void HandleOrderPromting_AppPush(Context a_objContext,String a_strOrderID,String a_strAppLogID){
		try
		{
			// Send order prompting
			if(Utils.IsDataSvcAvailable(a_objContext))
				NetworkUtils.AcknowledgeAppPushServer(a_strAppLogID,"prompting");	
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG,"HandleOrderPromting_AppPush",ex);
			
		}
	}
	
	/**
	 * Closes an order by deleting the cached APK, acknowledging the result to the server when the
	 * data service is available, popping the order with a status code and then processing the
	 * queue.
	 */
	public static void HandleOrderClosure_AppPush(Context a_objContext,String a_strOrderID,String a_strAppLogID,String a_strAppPackage,String a_strReturn){
		
		try
		{				
			// Clean up apk file
			deleteAppApkFileFromSDCard(a_strAppPackage+".apk");
			
			int nRet =0;
			
			Complex objComplex = new Complex(); 		
			
			// Send order closure
			if(Utils.IsDataSvcAvailable(a_objContext))
				objComplex = NetworkUtils.AcknowledgeAppPushServer(a_strAppLogID,a_strReturn);				
			
			// Status codes are 1 when the server reply's name is "success", else 2 when
			// a_strReturn is "success", 3 when it starts with "fail", and otherwise 4. Example: a
			// reply named "error" with return "failed - unable to download app" gives 3.
			if(objComplex!=null && objComplex.name.equalsIgnoreCase("success"))
				nRet =1; // 1 Completed
			else if(a_strReturn.equalsIgnoreCase("success"))
				nRet =2; // 2 Success
			else if(a_strReturn.startsWith("fail"))
				nRet =3; // 3 Fail 
			else
				nRet = 4; // 4 Canceled with order prompted
			
			// Dequeue application queue
			Utils.Log(TAG,"popMessage nRet = "+nRet+", strReturn= "+a_strReturn+", applogID = "+a_strAppLogID);
			// processQueue runs only after popMessage has recorded this order's status on the same
			// queue object.
			MyQueue objQueue = new MyQueue(a_objContext,Constants.OrdersQueue,'%');
			objQueue.popMessage(a_strAppLogID,nRet,a_strReturn);	
			
			// Processing Queue
			objQueue.processQueue(TAG);			
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG,"HandleOrderClosure_AppPush",ex);
			
		}
	}
	
	
	public static void showManageAppsActivity(Context a_objContext,String a_strOrderID,String a_strAppLogID,String a_strActionType,String a_strAppType,String a_strAppName,String a_strAppPackage,String a_strAppURL)
	{
		try {	
			
			
			
			// The screen opens only when MyQueue.checkQueueByAppLogID accepts the app log ID. The
			// prompting acknowledgement goes out first, then ActivityMsgAppPush starts with every
			// order field as a string extra. Otherwise the shared inprogress flag is cleared.
			if(MyQueue.checkQueueByAppLogID(a_strAppLogID))
			{
				Utils.Log(TAG,"MyQueue.CheckQueueByAppID checks");
				
				// Prompting order
				HandleOrderPromting_AppPush(a_objContext, a_strOrderID, a_strAppLogID);
				
				Intent intent = new Intent(a_objContext,
						ActivityMsgAppPush.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "manageapppush");
				intent.putExtra("orderid", Utils.cStr(a_strOrderID));
				intent.putExtra("applogid", Utils.cStr(a_strAppLogID));
				intent.putExtra("actiontype", Utils.cStr(a_strActionType));
				intent.putExtra("apptype", Utils.cStr(a_strAppType));
				intent.putExtra("appname", Utils.cStr(a_strAppName));
				intent.putExtra("apppackage", Utils.cStr(a_strAppPackage));
				intent.putExtra("appurl", Utils.cStr(a_strAppURL));
				a_objContext.startActivity(intent);	
			}
			else
			{
				ActivityMsgAppPush.inprogress = false;
			}
		}
		catch(Exception ex)
		{  
			Utils.LogError(TAG,"showManageAppsActivity",ex);
		}		
		
	}
	
	
}
