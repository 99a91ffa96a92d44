/*
 * Shows the storage encryption dialog on creation. Accepting starts encryption through
 * EncryptionUtils and finishes; declining only finishes.
 */
package com.norledex.mdm.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.EncryptionUtils;

public class ActivityMsgEncryption extends FragmentActivity implements FragmentDialog.FragmentDialogListener {
    public static final String TAG = "ActivityMsgEncryption";
    private Context context = null;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DialogUtils.showEncryptionDialogFragment(this);
    }

    private void FinishActivity() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String title, String message) {
        // Encryption is started before this activity finishes.
        EncryptionUtils.startStorageEncryption(context, this);
        FinishActivity();
    }
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        FinishActivity();
    }
}
