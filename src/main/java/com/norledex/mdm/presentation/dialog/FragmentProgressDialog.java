/*
 * Shows a blocking progress dialog whose title and message depend on an integer id passed to
 * setParams, which the caller must call before the dialog is created. The values are kept in
 * fields rather than arguments, and setRetainInstance keeps them on the same instance across
 * configuration changes. The caller holds the instance and later calls CloseDialog to dismiss it;
 * from() returns the stored label. For the downloading id, an indeterminate horizontal bar is
 * used, and its number label is hidden by reflection once the dialog is shown.
 */
package com.norledex.mdm.presentation.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.R;
import com.norledex.mdm.constant.DialogPresentationConstants;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FragmentProgressDialog extends DialogFragment {

    public static final String TAG = "FragmentProgressDialog";

    ////// variables
    private Context mContext=null;
    /**
     * Used as the message text for the downloading case and the fallback case, and as the label in
     * every log line.
     */
    private String mFrom;                                    //from
    /**
     * Compared with the DialogType constants in onCreateDialog; any value that matches none of
     * them gets the fallback title and message.
     */
    private int nDialogID = 0;
    private ProgressDialog mDialogBusy=null;

    // Empty constructor required for DialogFragment
    public FragmentProgressDialog(){}



    /**
     * Must run before the dialog is shown, because onCreateDialog reads these fields only then;
     * calling it later leaves the visible dialog unchanged.
     */
    public void setParams(Context context, String fm, int dialogID)
    {
        nDialogID = dialogID;
        mContext = context;
        mFrom = fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A new ProgressDialog is built on each onCreateDialog call, and mDialogBusy always points
        // to the most recent one, which is what CloseDialog acts on.
        mDialogBusy = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
        mDialogBusy.setIcon(R.drawable.amtellogosmall);
        Window window = mDialogBusy.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        if(nDialogID == DialogType.Dialog_Busy_Auth)      // app authentication in progress
        {
            mDialogBusy.setTitle(Constants.AppAuthMsgHead);
            mDialogBusy.setMessage(Constants.AppAuthMsg);
        }
        else if(nDialogID == DialogType.Dialog_Busy_Downloading) // horizontal progress with custom message
        {
            mDialogBusy.setMessage(mFrom);
            mDialogBusy.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Indeterminate mode animates the bar without progress values; nothing here ever sets
            // a progress value.
            mDialogBusy.setIndeterminate(true);

            //hide line numbers shown for api level 11 -- START
                if (Build.VERSION.SDK_INT ==11)
                {
                    mDialogBusy.setProgressNumberFormat(null);
                    mDialogBusy.setProgressPercentFormat(null);
                }

                // The dialog builds mProgressNumber when it is first shown, so it is hidden then.
                mDialogBusy.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            // The setVisibility method is looked up once, then every declared
                            // field of ProgressDialog is scanned for one named mProgressNumber,
                            // ignoring case; if no such field exists, nothing happens and nothing
                            // is logged.
                            Method mSetVisibilityEngine = TextView.class.getMethod("setVisibility", int.class);

                            for (Field fld : ProgressDialog.class.getDeclaredFields()) {
                                if (fld.getName().equalsIgnoreCase("mProgressNumber")) {
                                    fld.setAccessible(true);
                                    // If the field holds null, invoke throws and the catch below
                                    // logs it, leaving the label visible.
                                    mSetVisibilityEngine.invoke(((TextView) fld.get(mDialogBusy)), View.GONE);
                                }
                            }
                        } catch (Exception e)
                        {
                            Utils.LogError(TAG, "Failed to invoke the progressDialog method 'setVisibility' and set 'mProgressNumber' to GONE.", e);
                        }
                    }
                });
            //hide line numbers shown for api level 11 -- END

        }
        else if(nDialogID == DialogType.Dialog_Busy_DownloadLauncherApp) // app launcher in progress
        {
            mDialogBusy.setTitle(DialogPresentationConstants.AppLauncherMsgNoteHead);
            mDialogBusy.setMessage(DialogPresentationConstants.AppLauncherMsg);
        }
        else if(nDialogID == DialogType.Dialog_Busy_VersionUpdates) // downloading
        {
            mDialogBusy.setMessage(getResources().getString(R.string.downloadingMsg));
        }
        else if (nDialogID == DialogType.Dialog_Busy_VersionUpdatesCheck) // checking for updates
        {
                mDialogBusy.setMessage(getResources().getString(R.string.checkUpdatesMsg));
        }
        else
        {
            // Fallback for unmatched ids: a fixed title with the caller-supplied mFrom as the
            // message.
            mDialogBusy.setTitle(DialogPresentationConstants.AppMsgNoteHead);
            mDialogBusy.setMessage(mFrom);
        }
        mDialogBusy.setCancelable(false);
        // These flags on the dialog itself back up the fragment's setCancelable(false) in
        // onCreate.
        mDialogBusy.setCanceledOnTouchOutside(false);
        mDialogBusy.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // Only logs the event; because the dialog is not cancelable, neither the back key
                // nor a touch outside the dialog triggers this.
                Utils.Log(TAG, " from: "+ mFrom + " App Authentication canceled.");
            }
        });

        mDialogBusy.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });
        return mDialogBusy;
    }

    /**
     * Does nothing when no dialog has been built or it is not showing; any exception while
     * dismissing is logged with the caller's name and not rethrown.
     */
    public void CloseDialog(String sCallingActivity)
    {
        try{
          Utils.Log(TAG, " from: "+ mFrom + " CloseAuthBusyDialog - " + Utils.cStr(sCallingActivity));
          if(mDialogBusy!= null && mDialogBusy.isShowing())
          {
              mDialogBusy.dismiss();
          }
        }catch (Exception ex)
        {
            Utils.LogError(TAG, " from: "+ mFrom + " CloseBusyDialog - " + Utils.cStr(sCallingActivity), ex);
        }
    }

    public String from()
    {
      return mFrom;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // For a retained fragment, the dismiss message is cleared before DialogFragment's own
        // dismiss handling runs.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDismiss(dialog);
    }
}
