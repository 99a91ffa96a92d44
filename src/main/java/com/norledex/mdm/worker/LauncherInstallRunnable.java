/*
 * Runs on the UI thread after the launcher APK download. It closes the progress dialog, then
 * either starts the install of NorledexLauncher.apk from the download directory or reports
 * failure. With an activity it starts an install for result; without one it opens the launcher
 * install message screen.
 */
package com.norledex.mdm.worker;

import android.app.Activity;
import android.content.Context;

import com.norledex.mdm.R;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

/**
 * Runnable to post Launcher APK for install
*/

class LauncherInstallRunnable implements Runnable 
{
    boolean mstatus = false;
    Context context = null;
    Activity activity = null;

    public LauncherInstallRunnable(Boolean status, Context ctx, Activity act)
    {
        mstatus = Utils.cBool(status);
        context = ctx;
        activity = act;
    }

    @Override
    public void run()
    {
        // The dialog is closed first, on every path, including failure.
        DialogUtils.dismissProgressDialog();
        if (mstatus)
        {
            // This file name must match the one LauncherDownloaderAsyncTask uses when it builds
            // its install location.
            File tmpApk = new File(AppUtils.getDownloadDirectory(), "NorledexLauncher.apk");
            if(tmpApk.exists())
            {
                if(activity != null)
                {
                    // Request code 60 is what the activity receives back in its result callback
                    // for this install.
                    AppUtils.startAppInstallForResult(tmpApk,activity,60);
                }
                else
                {
                	LauncherUtils.showLauncherInstallMessageActivity(context);
                }
            }
            else
            {
                // With no activity, a missing file produces no message at all.
                if (activity != null)
                {
                    MsgHelper.showCustomErrorAlert(activity,
                            activity.getResources().getString(R.string.launcherFailedMsg));
                }
            }
        }
        else if (activity != null)
        {
            // Download failure is reported only when an activity is present; otherwise nothing is
            // shown.
            MsgHelper.showCustomErrorAlert(activity,
                    activity.getResources().getString(R.string.launcherFailedMsg));
        }
    }
}
