/*
 * Runs on the UI thread after the Samsung plugin download. It closes the progress dialog, then
 * starts the install of NorledexMDMSamsung.apk from the download directory. With an activity it
 * starts a plugin install with request code 15; without one it opens the plugin install message
 * screen. A failed download or a missing file shows an update failure alert on the activity.
 */
package com.norledex.mdm.worker;

import android.app.Activity;
import android.content.Context;

import com.norledex.mdm.R;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.samsung.SamsungUtils;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

/**
 * Runnable to post Samsung plugin APK for install
*/

class SamsungPluginInstallRunnable implements Runnable 
{
    boolean mstatus = false;
    Context context = null;
    Activity activity = null;

    public SamsungPluginInstallRunnable(Boolean status, Context ctx, Activity act)
    {
        mstatus = Utils.cBool(status);
        context = ctx;
        activity = act;
    }

    @Override
    public void run()
    {
        DialogUtils.dismissProgressDialog();
        if (mstatus)
        {
            // This file name is fixed here and is not read from the downloader task.
            File tmpApk = new File(AppUtils.getDownloadDirectory(), "NorledexMDMSamsung.apk");
            if(tmpApk.exists())
            {
                if(activity != null)
                {
                    // Request code 15 is what the activity receives back in its result callback
                    // for this install.
                    AppUtils.startPluginAppInstall(tmpApk,activity,15);
                }
                else
                {
                	SamsungUtils.showSamsungPluginInstallMessageActivity(context);
                }
            }
            else
            {
                // Unlike the launcher runnable, the alert here does not check for an activity
                // before using it.
                MsgHelper.showCustomErrorAlert(activity,
                        activity.getResources().getString(R.string.samsungPluginUpdateFailedMsg));
            }
        }
        else
        {
            MsgHelper.showCustomErrorAlert(activity,
                    activity.getResources().getString(R.string.samsungPluginUpdateFailedMsg));
        }
    }
}
