/*
 * Asks on creation whether to install the Samsung plugin app, using a confirmation dialog.
 * Confirming starts installation of NorledexMDMSamsung.apk from the download directory, and both
 * answers close the activity through FinishActivity.
 */
package com.norledex.mdm.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.R;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;

import java.io.File;

public class ActivityInstallSamsungPlugin extends FragmentActivity implements FragmentDialog.FragmentDialogListener {
    public static final String TAG = "ActivityInstallSamsungPlugin";
    private Context context = null;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The dialog is shown at once with no layout set; its buttons reach this activity through
        // the FragmentDialogListener methods below.
        DialogUtils.showDialogFragment(this, TAG
                , 7, getResources().getString(R.string.installNorledexAppHead)
                , getResources().getString(R.string.installSamsungAppMsg), "");

    }
    
    /**
     * Returns RESULT_OK with an empty intent whatever the user chose, so the result carries no
     * decision.
     */
    private void FinishActivity() {
        setResult(RESULT_OK, new Intent());
        this.finish();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String newPass, String TAG) {
        // If NorledexMDMSamsung.apk is not in the download directory, nothing is installed. The
        // activity still finishes with RESULT_OK, so the caller cannot tell whether installation
        // started.
        File appFile = new File(AppUtils.getDownloadDirectory(), "NorledexMDMSamsung.apk");
        if(appFile.exists()){
            AppUtils.startAppInstall(appFile, context);
        }
        FinishActivity();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Declining installs nothing yet still returns RESULT_OK, the same result as a confirm.
        FinishActivity();
    }
}
