/*
 * Shows the device password dialog on creation. Accepting starts the password activity through
 * DAUtils and then finishes; declining only finishes.
 */
package com.norledex.mdm.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.util.DialogUtils;

public class ActivityMsgDevicePassword extends FragmentActivity
        implements FragmentDialog.FragmentDialogListener {
    public static final String TAG = "ActivityMsgDevicePassword";
    private Context context = null;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DialogUtils.showDevicePasswordDialogFragment(this, this);
    }

    private void FinishActivity() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String title, String message) {
        // The password activity is started before this one finishes, with this activity passed in.
        DAUtils.startDAPasswordActivity(context, this);
        FinishActivity();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        FinishActivity();
    }
}
