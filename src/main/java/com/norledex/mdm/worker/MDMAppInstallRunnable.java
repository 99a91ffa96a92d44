/*
 * Runs on the UI thread after the MDM app download. It closes the progress dialog, then starts the
 * install of the downloaded APK if the file exists, or shows an update failure alert when the
 * download failed and an activity is present.
 */
package com.norledex.mdm.worker;

import android.app.Activity;
import android.content.Context;

import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

class MDMAppInstallRunnable implements Runnable 
{
    boolean mstatus = false;
    Context context = null;
    Activity activity = null;

    public MDMAppInstallRunnable(Boolean status, Context ctx, Activity act)
    {
        mstatus = Utils.cBool(status);
        context = ctx;
        activity = act;
    }
    
    @Override
    public void run()
    {
        DialogUtils.dismissProgressDialog();
        if (mstatus){
            // The file name comes from Constants.SDCardApkName, the same name
            // MDMAppDownloaderAsyncTask uses to build its location.
            File tmpApk = new File(AppUtils.getDownloadDirectory(), Constants.SDCardApkName);
            
            if(tmpApk.exists())
            {
                if(activity != null)
                {
                    // Both branches call AppUtils.startAppInstall with the context. The activity
                    // only matters for the failure alert.
                    AppUtils.startAppInstall(tmpApk,context);
                }

                else{
                    AppUtils.startAppInstall(tmpApk,context);
                }
            }
        }
        else if (activity != null)
        {
            // A missing file after a successful download shows nothing; this alert covers only a
            // failed download.
            MsgHelper.showCustomErrorAlert(activity,
                    activity.getResources().getString(R.string.MDMAppUpdateFailedMsg));
        }
    }
}
