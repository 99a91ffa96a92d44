/*
 * Security-question recovery screen. It shows the saved question, compares the typed answer with
 * the saved answer, and on a match opens SetPasswordDialogFragment. Cancel reopens
 * EnterPasswordDialogFragment with the mode this dialog was given. The don't-remember button opens
 * a FragmentDialog with the send-request header instead. Stored values come from a static
 * DataContext created in onCreateView. The dialog is full-screen, non-cancelable and retained
 * across configuration changes, and it closes itself through Dismiss on each button exit and in
 * onPause.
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
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.util.Utils;

public class ForgotPasswordDialogFragment extends DialogFragment {

    public final static String TAG = "ForgotPasswordDialogFragment";
    /**
     * Static and shared by all instances; Dismiss sets it to false.
     */
    private static boolean isActive;
    private EditText answer = null;
    private TextView question = null;
    private TableLayout tblPassword = null;
    /**
     * Static and replaced on every onCreateView, so all instances read whichever DataContext was
     * created last. The OK listener reads it at click time.
     */
    private static DataContext objDC;
    /**
     * Not used to build this screen. It is only passed back to EnterPasswordDialogFragment on
     * Cancel so the prompt returns in the same mode.
     */
    private String passwordMode = "open";

    public static ForgotPasswordDialogFragment newInstance() {
        ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.password_dialog_forgotpassword, container, false);
        objDC = new DataContext();

        tblPassword = (TableLayout) v.findViewById(R.id.tblPassword);

        question = (TextView) v.findViewById(R.id.question);
        // Shows the localized label, then ": ", then the question text stored under
        // AppQuestionSaved.
        question.setText(getResources().getString(R.string.password_dialog_setquestionanswer_question) + ": " + objDC.getPS(PasswordSPConstants.AppQuestionSaved));

        answer = (EditText) v.findViewById(R.id.answer);
        answer.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        Button btnOk = (Button) v.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Exact string equality with the stored answer. "Blue" and "blue" are different
                // answers here.
                boolean match = Utils.cStr(answer.getText()).equals(
                        objDC.getPS(PasswordSPConstants.AppQuestionAnswerSaved));
                Utils.Log(TAG, " question answer matched with Saved value. result = " + match);

                if (match) {
                    // No mode is set on the new dialog, so it runs with its default "open". Its
                    // Cancel then opens a fresh EnterPasswordDialogFragment.
                    SetPasswordDialogFragment setpassworddialog = SetPasswordDialogFragment.newInstance();
                    setpassworddialog.show(getFragmentManager(), "SetPasswordDialogFragment");
                    Dismiss();
                } else {
                    // A wrong answer clears the field and shows the error on it.
                    answer.setText("");
                    answer.setError(getResources().getText(R.string.password_dialog_forgetpassword_failheader));
                }
            }
        });

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                EnterPasswordDialogFragment eped = null;
                // The password prompt is created again rather than reused, and gets back the mode
                // this dialog received.
                eped = EnterPasswordDialogFragment.newInstance();
                eped.setPasswordMode(passwordMode);
                eped.show(getFragmentManager(), "EnterPasswordDialogFragment");

                // Each button shows its next dialog before calling Dismiss, so a password screen
                // stays visible between them.
                Dismiss();
            }
        });

        Button btnDontRemember = (Button) v.findViewById(R.id.btnDontRemember);
        btnDontRemember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentDialog fd = null;
                String header = getResources().getString(R.string.password_dialog_sendpasswordrequest_header);
                String strYesBtn = "";
                String strNoBtn = "";

                int intId = 1;
                // Passes id 1, empty yes and no labels, the send-request header and this class's
                // tag to FragmentDialog.
                fd = FragmentDialog.newInstance(intId, strYesBtn, header, strNoBtn, "ForgotPasswordDialogFragment");
                fd.show(getFragmentManager(), "FragmentDialog");

                Dismiss();
            }
        });

        // Swallow the search key
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first Search key event only; repeats and other keys return false.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Placeholder content that DialogFragment replaces with the view from onCreateView.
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
        // Not cancelable, so only the three buttons or a pause can close it. Retaining the
        // instance keeps passwordMode across configuration changes.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Background reload failures, including OutOfMemoryError, are logged and do not stop the
        // margin update.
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

        // Reapplies the top margin from the dimension resource for the new configuration.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.Log(TAG,"margin = " + Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)));
        layoutParams.setMargins(0, Utils.cInt(getResources().getDimension(R.dimen.password_layout_marginTop)), 0, 0);
        tblPassword.setLayoutParams(layoutParams);
    }

    private void Dismiss() {
        ForgotPasswordDialogFragment.setActive(false);
        // The keyboard is hidden through the answer field before the dialog goes away.
        Utils.HideKeyBoard(answer, getActivity(), getActivity());
        dismiss();
    }

    public static boolean isActive() {
        return isActive;
    }

    public static void setActive(final boolean isActive) {
        ForgotPasswordDialogFragment.isActive = isActive;
    }

    public void setPasswordMode(String mode) {
        this.passwordMode = mode;
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed along with the view
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A pause closes the dialog rather than keeping it on screen.
        Dismiss();
        super.onPause();
    }
}
