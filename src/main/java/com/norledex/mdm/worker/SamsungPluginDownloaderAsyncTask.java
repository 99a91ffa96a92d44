/*
 * Downloads the Samsung plugin APK in the background. If the caller asked to install and the
 * download produced a file, it posts a SamsungPluginInstallRunnable on the UI thread. Unlike the
 * other downloaders, it has no silent-install branch, so nothing is installed when isInstall is
 * false.
 */
package com.norledex.mdm.worker;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

public class SamsungPluginDownloaderAsyncTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "SamsungPluginDownloaderAsyncTask";
    
    boolean status = false;
    Context context = null;
    Activity activity = null;
    boolean isInstall  = false;
    File apkFile = null;
    
    public SamsungPluginDownloaderAsyncTask(boolean _isInstall, Context ctx, Activity act)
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
			    apkFile =AppUtils.downloadSamsungAppToSDCard(context);
			    if(apkFile != null)
			    {
			        status = true;
			    }
			}
			catch(Exception e)
			{
			    Utils.LogError("SamsungPluginDownloaderAsyncTask", "SamsungPluginDownloaderAsyncTask", e);
			}
		}
		return status;
	}
	
    @Override
    protected void onPostExecute(Boolean result)
    {
        new DataContext(context);
        
        // Requires isInstall, no cancellation and a downloaded file. With any of these missing,
        // onPostExecute does nothing.
        if(!this.isCancelled() && isInstall && apkFile != null )
        {
        	// if running inside Activity, directly send intent to installer 
            new Handler().post(new SamsungPluginInstallRunnable(result, context, activity));
        }        
        
    }
}
