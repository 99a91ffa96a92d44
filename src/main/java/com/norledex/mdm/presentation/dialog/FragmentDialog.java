package com.norledex.mdm.presentation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.presentation.dialog.password.EnterPasswordDialogFragment;
import com.norledex.mdm.presentation.dialog.password.PwdResetAsyncTask;
import com.norledex.mdm.util.Utils;

/**
 * Generic alert dialog whose labels and buttons depend on an integer dialog type. Button results
 * go to the host activity through FragmentDialogListener, along with the custom value and caller
 * tag given to newInstance.
 */
public class FragmentDialog extends DialogFragment {

    public static final String TAG = "FragmentDialog";

    /**
     * Must be implemented by the host activity. onAttach enforces this, so the button handlers
     * call mListener without a null check.
     */
    public interface FragmentDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String customValue, String fromTAG);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    FragmentDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the FragmentDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FragmentDialogListener so we can send events to the host
            mListener = (FragmentDialogListener) activity;
        } catch (ClassCastException e) {
            // The Activity doesn't implement the interface, throw exception
            Utils.Log(TAG, "ClassCastException "+e.getMessage());
            // Rethrown with the activity's name so a host without the interface fails at attach
            // time, not on the first button click.
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentDialogListener");
        }
    }

    /**
     * Values go into the argument Bundle so they survive re-creation of the fragment. A type with
     * no branch in onCreateDialog (for example 11) gets no buttons at all, and since the dialog is
     * not cancelable only code can close it.
     */
    public static FragmentDialog newInstance(int dialogType, String title, String msg, String custom,
                                             String fromTAG) {
        FragmentDialog f = new FragmentDialog();
        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putInt("dialogType", dialogType);
        args.putString("custom", custom);
        args.putString("fromTAG", fromTAG);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches cannot close the dialog, so the host learns the outcome
        // only through button callbacks. The retained instance is paired with onDestroyView below.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are present only when built through newInstance; a bare constructor leaves
        // getArguments() null and this line throws.
        String title = getArguments().getString("title");
        final String msg = getArguments().getString("msg");
        final String customValue = getArguments().getString("custom");
        final String fromTAG = getArguments().getString("fromTAG");
        final int dialogType = getArguments().getInt("dialogType");  // 0 = delete confirmation dialog,
                                                                     // 1 = bad password dialog
                                                                     //     (reset or retry),
                                                                     // 2, 4 = message with OK button
                                                                     // 3 = restart app
                                                                     // 5 = google account setup
                                                                     //     dialog
                                                                     // 6, 7, 8, 9 = install prompt
                                                                     // 10 = encryption prompt
                                                                     // 12, 13, 14 = update prompt
                                                                     // 30 = install prompt
                                                                     // 31 = uninstall prompt
                                                                     // 32 = OK button notifying
                                                                     //      the host activity
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppBaseTheme));

        // Disable Search key
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the first Search key press (repeat count 0). Repeats and every
                // other key fall through to default handling.
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });

        alertBuilder.setCancelable(false);
        alertBuilder.setIcon(R.drawable.amtellogosmall);
        // Title and message are set only when non-empty, so null or "" leaves them unset.
        if (title != null && !title.equals(""))
            alertBuilder.setTitle(title);
        if (msg != null && !msg.equals(""))
            alertBuilder.setMessage(msg);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Defaults for types that don't relabel. Types 2, 3, 4, 5, 32 and the install types 6 and
        // 9 keep OK.
        String positiveButtonText = getResources().getString(R.string.ok);
        String negativeButtonText = getResources().getString(R.string.cancel);

        // Yes No Dialog

        if (dialogType == 0) {
            positiveButtonText = getResources().getString(R.string.delete);
            // Both buttons report to the host, and AlertDialog closes itself after either click.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(FragmentDialog.this, customValue, fromTAG);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Send the negative button event back to the host activity
                    mListener.onDialogNegativeClick(FragmentDialog.this);
                }
            });
        }


        // Bad password dialog. START
        if (dialogType == 1) {
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // reset the password, then prompt for it again
                new PwdResetAsyncTask(getActivity()).execute("");
                EnterPasswordDialogFragment myDialog = EnterPasswordDialogFragment.newInstance();
                myDialog.show(getFragmentManager(), "EnterPasswordDialogFragment");
            }
        });

            // Set a second button
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // retry the password
                EnterPasswordDialogFragment myDialog = EnterPasswordDialogFragment.newInstance();
                myDialog.show(getFragmentManager(), "EnterPasswordDialogFragment");
            }
        });
        }// Bad password dialog. END


        if (dialogType == 2 || dialogType == 4) {
            alertDialog.setCancelable(false);
            // Empty handler: OK only closes the dialog and the host is not told, unlike type 32.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        if (dialogType == 5) /*SHOW SETUP GOOGLE ACCOUNTS DIALOG*/ {
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Try opening GMAIL account added activity
                    // OR, if it fails, open Add account activity
                    boolean errOpeningAccountActivity = false;

                    try
                    {
                        Intent intl = new Intent(Intent.ACTION_MAIN);
                        // Tries the account chooser by explicit component first. If that activity
                        // is absent, startActivityForResult throws and the flag triggers the Add
                        // Account settings fallback.
                        intl.setComponent(new ComponentName("com.google.android.gsf","com.google.android.gsf.login.ChooseAccountActivity"));
                        startActivityForResult(intl,1);
                    }
                    catch (Exception ex)
                    {
                        errOpeningAccountActivity = true;
                        Utils.LogError(TAG, "Acct err opening activity GMAIL ChooseAccountActivity", ex);
                    }

                    if(errOpeningAccountActivity)
                    {
                       try
                       {
                            Intent i = new Intent(Settings.ACTION_ADD_ACCOUNT);
                            startActivityForResult(i, 1);
                     }
                     catch (Exception e)
                     {
                         // If the fallback also fails, only a log line remains; the dialog has
                         // already closed.
                         Utils.Log(TAG, "showAccountSetup_OK. err = " + e.getMessage());
                     }
                 }

                }
            });
        }

        // dialog for encryption START
       if (dialogType == 10)  {
           alertDialog.setCancelable(false);
           // Encryption only offers "not now", with no outright refusal; both choices are handed
           // to the host.
           positiveButtonText = getResources().getString(R.string.encrypt);
           negativeButtonText = getResources().getString(R.string.notNow);
           alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int which) {
                   // Send the positive button event back to the host activity
                      mListener.onDialogPositiveClick(FragmentDialog.this, customValue, fromTAG);
               }
           });
           alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   // Send the negative button event back to the host activity
                   mListener.onDialogNegativeClick(FragmentDialog.this);

               }
           });
       }
       // dialog for encryption END

        // install / uninstall dialog START
        if (dialogType == 30 || dialogType == 31)
        {
            alertDialog.setCancelable(false);
            // Any type reaching the else is 31, which gets the Uninstall label.
            if (dialogType == 30) positiveButtonText =  getResources().getString(R.string.install);
            else positiveButtonText =  getResources().getString(R.string.uninstall);
            negativeButtonText = getResources().getString(R.string.cancel);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(FragmentDialog.this, customValue, fromTAG);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Send the negative button event back to the host activity
                    mListener.onDialogNegativeClick(FragmentDialog.this);
                }
            });
        }
        // install / uninstall dialog END

        // Install / update dialog START
        if (dialogType == 7 || dialogType == 6 || dialogType == 9 || dialogType == 8 || dialogType ==12 || dialogType ==13 || dialogType ==14)
        {
            alertDialog.setCancelable(false);
            // Types 7 and 8 relabel to Install, while 6 and 9 keep OK. Only the update types 12–14
            // get a Cancel button, so the install types offer a single choice.
            if (dialogType == 7 || dialogType ==  8) positiveButtonText =  getResources().getString(R.string.install);
            if (dialogType == 12 || dialogType ==13 || dialogType ==14)
            {
                positiveButtonText =  getResources().getString(R.string.update);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Send the negative button event back to the host activity
                        mListener.onDialogNegativeClick(FragmentDialog.this);
                    }
                });
            }
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(FragmentDialog.this, customValue, fromTAG);
                }
            });
        }

        // Restart app dialog
        if (dialogType ==  3)
        {
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // restart app
                    new DataContext().setPS(Constants.AppStatus, Constants.AppStatus_ValidationPending);
                    Intent mStartActivity = new Intent(FragmentDialog.this.getActivity(), MainActivity.class);
                    // Clears the current task and starts MainActivity as its new root; this
                    // activity is not finished explicitly.
                    Intent mainintentnw = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                    FragmentDialog.this.getActivity().startActivity(mainintentnw);
                }
            });
        }

        // OK button that notifies the host activity
        if (dialogType == 32)
        {
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(FragmentDialog.this, customValue, fromTAG);
                }
            });
        }

        return alertDialog;
    }


    // Keep a retained dialog from being dismissed when its view is destroyed
    @Override
    public void onDestroyView() {
        // A retained instance would otherwise be dismissed by its dismiss message when the view is
        // torn down on a configuration change. Clearing the message keeps the dialog across
        // rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}
