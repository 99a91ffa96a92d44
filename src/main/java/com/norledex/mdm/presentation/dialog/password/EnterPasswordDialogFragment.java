/*
 * Full-screen password prompt that compares the typed text with the password stored through
 * DataContext and then routes the user onward. In "changepassword" mode a correct entry opens
 * SetPasswordDialogFragment carrying the same mode. In any other mode it calls
 * AppPasswordUtils.updatePwdTime instead. The forgot-password button hands off to
 * ForgotPasswordDialogFragment. Each button exit and onPause go through Dismiss, which clears the
 * static active flag and hides the keyboard. The mode must be set with setPasswordMode before the
 * view is built, because onCreateView reads it to pick the header and the button layout.
 */
package com.norledex.mdm.presentation.dialog.password;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.PasswordSPConstants;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.Utils;

public class EnterPasswordDialogFragment extends DialogFragment {

    public final static String TAG = "EnterPasswordDialogFragment";
    private EditText password = null;
    private TableLayout tblPassword = null;
    /**
     * Read only while the view is built and in the click handlers. "open" is the default;
     * "changepassword" changes the header, shows Cancel and sends a correct entry to
     * SetPasswordDialogFragment. Any other value takes the same branches as "open".
     */
    private String passwordMode = "open";

    /**
     * Static, so one flag is shared by every instance and outlives them. Within this class only
     * Dismiss sets it, always to false.
     */
    private static boolean isActive;

    /**
     * Takes no arguments, so the caller must call setPasswordMode after this and before show for a
     * non-default mode to reach onCreateView.
     */
    public static EnterPasswordDialogFragment newInstance() {
        EnterPasswordDialogFragment fragment = new EnterPasswordDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.password_dialog_enterpassword, container, false);

        tblPassword = (TableLayout) v.findViewById(R.id.tblPassword);
        TextView header = (TextView) v.findViewById(R.id.txtHeader);
        if (passwordMode.equals("changepassword")) {
            header.setText(getResources().getString(R.string.password_dialog_enter_reset_header));
        } else {
            header.setText(getResources().getString(R.string.password_dialog_enter_header));
        }

        password = (EditText) v.findViewById(R.id.password);
        // Focusing the field together with SOFT_INPUT_STATE_ALWAYS_VISIBLE brings the keyboard up
        // on the password field as soon as the dialog appears.
        password.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Login Button
        Button btnOk = (Button) v.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DataContext objDC = new DataContext();
                // Exact string equality against the value stored under AppPasswordSaved, with no
                // partial or case-insensitive match. For example, saved "4821" accepts only "4821"
                // as converted by Utils.cStr.
                if (Utils.cStr(password.getText()).equals(objDC.getPS(PasswordSPConstants.AppPasswordSaved)))
                {
                    if (passwordMode.equals("changepassword")) {
                        SetPasswordDialogFragment setpassworddialog = SetPasswordDialogFragment.newInstance();
                        // Passing the mode on lets the next dialog pick its Cancel behaviour. In
                        // "changepassword" it simply closes instead of returning here.
                        setpassworddialog.setPasswordMode(passwordMode);
                        setpassworddialog.show(getFragmentManager(), "SetPasswordDialogFragment");
                    } else {
                        AppPasswordUtils.updatePwdTime(getActivity(), objDC);
                    }
                    // Runs after the next dialog is shown, so the screen is never left without a
                    // password dialog.
                    Dismiss();
                }
                else
                {
                    // A wrong entry clears the field and puts the error on it, so the next attempt
                    // starts from empty.
                    password.setText("");
                    password.setError(getResources().getText(R.string.password_dialog_enter_failheader));
                }
            }
        });

        // Forgot Password button.
        Button btnForgotPassword = (Button) v.findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ForgotPasswordDialogFragment fpd = null;
                fpd = ForgotPasswordDialogFragment.newInstance();
                // The mode is handed over so that Cancel in the forgot dialog can reopen this
                // prompt in the same mode.
                fpd.setPasswordMode(passwordMode);
                fpd.show(getFragmentManager(), "ForgotPasswordDialogFragment");

                Dismiss();
            }
        });

        // Cancel button.
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        // Only "changepassword" offers Cancel, with OK moved to the left. In every other mode
        // Cancel is gone and OK is centred.
        if (passwordMode.equals("changepassword")) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Dismiss();
                }
            });

            // addRule edits the button's existing RelativeLayout params in place. setLayoutParams
            // afterwards makes the button lay out again with the new rule.
            RelativeLayout.LayoutParams btnOklayoutParams = (RelativeLayout.LayoutParams)btnOk.getLayoutParams();
            btnOklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            btnOk.setLayoutParams(btnOklayoutParams);
        } else {
            // Without Cancel, and with setCancelable(false) blocking Back and outside taps, only a
            // correct password, the forgot path or a pause can close the dialog.
            btnCancel.setVisibility(View.GONE);

            RelativeLayout.LayoutParams btnOklayoutParams = (RelativeLayout.LayoutParams)btnOk.getLayoutParams();
            btnOklayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            btnOk.setLayoutParams(btnOklayoutParams);
        }

        // Swallow the search key
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the first Search key event, consuming it. Repeats and
                // every other key return false and get default handling.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty placeholder content. DialogFragment later installs the view returned by
        // onCreateView in the dialog.
        RelativeLayout rl = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(params);

        // Create the Dialog here
        Dialog dialog = new Dialog(getActivity(), R.style.loginScreenTheme);
        // Without Title Bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(rl);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps Back and outside taps from closing the prompt. The retained instance keeps
        // passwordMode across configuration changes, since the mode is not saved in the Bundle.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the login background for the new configuration. An OutOfMemoryError or other
        // exception is only logged, so the margin update below still runs.
        try {
            if (getDialog() != null) {
                getDialog().getWindow().setBackgroundDrawable((this.getActivity()
                        .getResources().getDrawable(R.drawable.login)));
            }

        } catch (OutOfMemoryError e) {
            Utils.LogError(TAG, "onConfigurationChanged OutOfMemoryError", e);
        } catch (Exception ex) {
            Utils.LogError(TAG, "onConfigurationChanged", ex);
        }

        super.onConfigurationChanged(newConfig);

        // The top margin is read again from the dimension resource so it follows the new
        // configuration; tblPassword must already exist from onCreateView.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.Log(TAG,"margin = " + Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)));
        layoutParams.setMargins(0, Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)), 0, 0);
        tblPassword.setLayoutParams(layoutParams);
    }

    /**
     * Clears the flag, then hides the keyboard while the field is still attached, then dismisses.
     */
    private void Dismiss()
    {
        setActive(false);
        Utils.HideKeyBoard(password, getActivity(), getActivity());
        dismiss();
    }

    public static boolean isActive() {
        return isActive;
    }

    public static void setActive(final boolean isActive) {
        EnterPasswordDialogFragment.isActive = isActive;
    }

    public void setPasswordMode(String mode) {
        this.passwordMode = mode;
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed along with the view
        if (getDialog()!=null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Any pause closes the prompt through Dismiss instead of leaving it on screen.
        Dismiss();
        super.onPause();
    }
}
