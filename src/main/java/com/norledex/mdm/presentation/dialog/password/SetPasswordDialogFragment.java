/*
 * Lets the user choose a new app password and shows the stored policy text. On Confirm the two
 * fields must match exactly, and the password must fully match the stored AppPasswordRegEx before
 * it is saved under AppPasswordSaved. A saved password leads straight into
 * SetQuestionDialogFragment. passwordMode controls Cancel: hidden in "setpassword", otherwise
 * shown. Cancel closes in "changepassword" and returns to EnterPasswordDialogFragment in "open".
 * The dialog is full-screen, non-cancelable and retained, and Dismiss clears the static flag and
 * hides the keyboard.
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
import com.norledex.mdm.util.Utils;

public class SetPasswordDialogFragment extends DialogFragment {

    public final static String TAG = "SetPasswordDialogFragment";
    private EditText password = null;
    private EditText confirmpassword = null;
    private TextView passwordPolicy = null;
    private TableLayout tblPassword = null;
    /**
     * Static and reassigned on every onCreateView, so all instances share the latest DataContext.
     * The Confirm listener reads the regex and writes the password through it.
     */
    private static DataContext objDC;
    /**
     * Default "open". Callers pass "changepassword" or "setpassword" through setPasswordMode
     * before the view is built.
     */
    private String passwordMode = "open";

    private static boolean isActive;

    public static SetPasswordDialogFragment newInstance() {
        SetPasswordDialogFragment fragment = new SetPasswordDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.password_dialog_setpassword, container, false);
        objDC = new DataContext();

        tblPassword = (TableLayout) v.findViewById(R.id.tblPassword);

        password = (EditText) v.findViewById(R.id.password);
        confirmpassword = (EditText) v.findViewById(R.id.confirmpassword);
        password.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        passwordPolicy = (TextView)v.findViewById(R.id.passwordPolicy);
        // The policy text comes from storage rather than from resources, so it can be kept next to
        // the regex it describes.
        passwordPolicy.setText(objDC.getPS(PasswordSPConstants.AppPasswordPolicy));

        Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Checks the two fields first. On a mismatch the regex is not evaluated and
                // nothing is cleared.
                final boolean confirmmatch = password.getText().toString()
                        .equals(confirmpassword.getText().toString());

                if (confirmmatch) {

                    // String.matches needs the whole password to match the stored pattern. With a
                    // pattern of [0-9]{4}, "1234" passes but "12345" fails.
                    final boolean policymatch = Utils.cStr(password.getText())
                            .matches(objDC.getPS(PasswordSPConstants.AppPasswordRegEx));
                    Utils.Log(TAG," Password matched RegEx exp ");

                    if (policymatch)
                    {
                        // The new password is stored under the key that
                        // EnterPasswordDialogFragment compares against. It is stored before the
                        // question dialog opens.
                        objDC.setPS(PasswordSPConstants.AppPasswordSaved,
                                Utils.cStr(password.getText()));

                        SetQuestionDialogFragment setquestiondialog = SetQuestionDialogFragment.newInstance();
                        // Setting a password always continues to the security-question dialog,
                        // whatever the mode.
                        setquestiondialog.show(getFragmentManager(), "SetQuestionDialogFragment");

                        Dismiss();
                    }
                    else
                    {
                        // On a policy failure both fields are cleared and the error is shown on
                        // the first field, so the user starts over.
                        password.setText("");
                        confirmpassword.setText("");
                        password.setError(getResources().getText(R.string.password_dialog_setpassword_policymatchfail));
                    }
                }
                else
                {
                    // On a mismatch the typed text stays in both fields and only the confirm field
                    // shows the error.
                    confirmpassword.setError(getResources().getText(R.string.password_dialog_setpassword_mismatch));
                }
            }
        });

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        // In "setpassword" there is no way back, so Cancel is removed and Confirm is centred. In
        // every other mode Cancel is shown and Confirm moves left.
        if (passwordMode.equals("setpassword")) {
            btnCancel.setVisibility(View.GONE);

            // addRule changes the existing params; setLayoutParams applies them again so the
            // button lays out anew.
            RelativeLayout.LayoutParams btnOklayoutParams = (RelativeLayout.LayoutParams)btnConfirm.getLayoutParams();
            btnOklayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            btnConfirm.setLayoutParams(btnOklayoutParams);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams btnOklayoutParams = (RelativeLayout.LayoutParams)btnConfirm.getLayoutParams();
            btnOklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            btnConfirm.setLayoutParams(btnOklayoutParams);
        }

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fields are cleared in every mode before the mode-specific step.
                password.setText("");
                confirmpassword.setText("");

                if (passwordMode.equals("changepassword")) {
                    Dismiss();
                } else if (passwordMode.equals("open")) {
                    // The prompt opens in its default "open" mode, matching this branch.
                    EnterPasswordDialogFragment epd = EnterPasswordDialogFragment.newInstance();
                    epd.show(getFragmentManager(), "EnterPasswordDialogFragment");
                    Dismiss();
                }
            }
        });

        // Swallow the search key
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Search key event is consumed; repeats and other keys return
                // false.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Placeholder that DialogFragment replaces with the view from onCreateView.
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
        // Back and outside taps cannot close it. The retained instance keeps passwordMode through
        // configuration changes.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Errors from reloading the background, including running out of memory, are logged and
        // the method goes on.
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

        // The top margin is reapplied from the dimension resource for the new configuration.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.Log(TAG,"margin = " + Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)));
        layoutParams.setMargins(0, Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)), 0, 0);
        tblPassword.setLayoutParams(layoutParams);
    }

    private void Dismiss()
    {
        setActive(false);
        // The keyboard is hidden through the confirm field before the dialog is dismissed.
        Utils.HideKeyBoard(confirmpassword, getActivity(), getActivity());
        dismiss();
    }

    public static boolean isActive() {
        return isActive;
    }

    public static void setActive(final boolean isActive) {
        SetPasswordDialogFragment.isActive = isActive;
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
        // Pausing closes the dialog through Dismiss.
        Dismiss();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Utils.Log(TAG, "onDismiss");
        super.onDismiss(dialog);
    }
}
