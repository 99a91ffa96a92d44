/*
 * Downloads the launcher APK in the background, then chooses on the UI thread how to install it.
 * If the caller asked to install, a LauncherInstallRunnable is posted. Otherwise, if the Samsung
 * plugin can install apps silently, an install intent is sent through it. The downloaded file is
 * kept in a field, so doInBackground must finish before onPostExecute can use it.
 */
package com.norledex.mdm.worker;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

public class LauncherDownloaderAsyncTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "LauncherLoaderAsyncTask";
    
    boolean status = false;
    Context context = null;
    Activity activity = null;
    boolean isInstall  = false;
    /**
     * Set by doInBackground and read by onPostExecute. It stays null when the download fails,
     * which blocks both install paths.
     */
    File apkFile = null;
    
    public LauncherDownloaderAsyncTask(boolean _isInstall, Context ctx, Activity act)
    {
        context = ctx;
        activity = act;
        isInstall = _isInstall;
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		synchronized(this)
		{
			try
			{
			    // A null file or an exception leaves status false, so the task returns false.
			    apkFile =AppUtils.downloadLauncherAppToSDCard(context);
			    if(apkFile != null)
			    {
			        status = true;
			    }
			}
			catch(Exception e)
			{
			    Utils.LogError("LauncherLoaderAsyncTask", "LauncherDownloaderAsyncTask", e);
			}
		}
		return status;
	}
	
    @Override
    protected void onPostExecute(Boolean result)
    {
        DataContext dctx = new DataContext(context);
        
        // Install requests take priority over the Samsung path. The Samsung branch is reached only
        // when isInstall is false, the task was not cancelled and the APK exists.
        if(!this.isCancelled() && isInstall && apkFile != null )
        {
        	// if running inside Activity, directly send intent to installer 
            new Handler().post(new LauncherInstallRunnable(result, context, activity));
        }
        else if(!this.isCancelled() &&
        		SamsungUtils.canSamsungPluginSilentlyInstallApps(dctx) &&
        		apkFile != null )
        {
            // Launcher APK
            String location = AppUtils.getDownloadDirectoryPath() + "NorledexLauncher.apk";
            // Joins the package name and the file path with Constants.PackPairSep, in the form
            // package, separator, download directory path plus NorledexLauncher.apk, as the
            // parameter string for the Samsung install intent.
            String strparams = "com.norledex.mdm.alp" + Constants.PackPairSep + location;
            SamsungUtils.SendIntent_Samsung_Apps(context,dctx,"eapp","appinstall",strparams);
        }
    }
    
}
