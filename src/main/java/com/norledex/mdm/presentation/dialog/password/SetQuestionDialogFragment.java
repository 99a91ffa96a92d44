/*
 * A full-screen dialog that cannot be cancelled, where the user edits the saved security question
 * and answer. onCreateDialog builds an empty themed window. onCreateView inflates the form, fills
 * both fields from the values stored through DataContext, and wires the confirm button and a key
 * listener. Confirming with both fields filled stores them with setPS, calls
 * AppPasswordUtils.updatePwdValues and dismisses. The static isActive flag is shared by all
 * instances: setActive is the only code here that can raise it, and Dismiss clears it. onPause
 * also dismisses, so the dialog closes whenever its host pauses.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.PasswordSPConstants;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.Utils;

public class SetQuestionDialogFragment extends DialogFragment {
  public static final String TAG = "SetQuestionDialogFragment";
  /**
   * Static and replaced with a new DataContext on every onCreateView, so all instances share the
   * one created most recently.
   */
  private static DataContext objDC;
  private EditText question = null;
  private EditText answer = null;
  /**
   * Shared by every instance rather than tracking this fragment; only setActive can set it true,
   * and Dismiss resets it to false.
   */
  private static boolean isActive = false;
  private TableLayout tblPassword = null;
  public static SetQuestionDialogFragment newInstance () {
    SetQuestionDialogFragment f = new SetQuestionDialogFragment();
    return f;
  }

  /**
   * Inflates the Set Security Question content and fills it with the saved
   * question and answer.
   */
  public View onCreateView (LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v =
        inflater.inflate(R.layout.password_dialog_setquestionanswer, container,
            false);
    objDC = new DataContext();
    tblPassword = (TableLayout) v.findViewById(R.id.tblPassword);
    question = (EditText) v.findViewById(R.id.question);
    question.setText(Utils.cStr(objDC
        .getPS(PasswordSPConstants.AppQuestionSaved)));
    question.requestFocus();
    // Relies on the Dialog from onCreateDialog already existing when the view is inflated; keeps
    // the soft keyboard shown while the form is open.
    this.getDialog().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    answer = (EditText) v.findViewById(R.id.answer);
    answer.setText(Utils.cStr(objDC.
        getPS(PasswordSPConstants.AppQuestionAnswerSaved)));
    Button btnSaveQuestionAnswer = (Button) v.findViewById(R.id.btnConfirm);
    btnSaveQuestionAnswer.setOnClickListener (new View.OnClickListener() {
      public void onClick (View v) {
        
        String qn = question.getText().toString();
        String ans = answer.getText().toString();
        
        // Saving is blocked if either field is empty, but only the first empty field is flagged:
        // with both empty, only the question shows the error.
        if (qn == null || ans == null || qn.equals("") || ans.equals("")) {
          if (qn.equals("")) {
            question.setError(getResources().
                getString(R.string.password_dialog_setquestionanswer_error));
          } else if(ans.equals("")) {
            answer.setError(getResources().
                getString(R.string.password_dialog_setquestionanswer_error));
          }
        } else {
          // Both values are stored before updatePwdValues runs, so it works from the new question
          // and answer.
          objDC.setPS(PasswordSPConstants.AppQuestionSaved,
              Utils.cStr(question.getText()));
          objDC.setPS(PasswordSPConstants.AppQuestionAnswerSaved,
              Utils.cStr(answer.getText()));
          AppPasswordUtils.updatePwdValues(getActivity(), objDC);
          Dismiss();
        }
      }
    });
    this.getDialog().setOnKeyListener(
        new android.content.DialogInterface.OnKeyListener() {
          public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true marks the first Search key press, where the repeat count is 0, as
            // handled. Other keys and repeated Search events return false and get default
            // handling.
            if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                && (event.getRepeatCount() == 0)) {
              return true;
            }
            return false;
          }
        });
    return v;
  }

  /**
   * This method is called after onCreate() to create the Dialog.
   */
  @Override
  public Dialog onCreateDialog (Bundle savedInstanceState) {
    // Placeholder content only; DialogFragment puts the view returned by onCreateView into this
    // Dialog, so the form still fills the window.
    RelativeLayout layout = new RelativeLayout(getActivity());
    layout.setLayoutParams((new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
    Dialog obj = new Dialog(getActivity(), R.style.loginScreenTheme);
    obj.requestWindowFeature(Window.FEATURE_NO_TITLE);
    obj.setContentView(layout);
    obj.getWindow().setLayout(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    return obj;
  }

  /**
   * This method is called when a Dialog is created for the first time.
   */
  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches cannot close the dialog, leaving only confirm or pause. The
    // retained instance keeps the fragment, and its fields, across configuration changes.
    this.setCancelable(false);
    this.setRetainInstance(true);
  }
  
  @Override
  public void onConfigurationChanged (Configuration newConfig) {
    try {
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Either failure
      // is only logged, and the margin update below still runs.
      if(getDialog() != null)
        getDialog().getWindow().setBackgroundDrawable(
            getActivity().getResources().getDrawable(R.drawable.login));
    } catch (OutOfMemoryError er){
      Utils.LogError(TAG, "onConfigurationChanged OutOfMemoryError", er);
    }catch (Exception e) {
      Utils.LogError(TAG, "onConfigurationChanged", e);
    }
    super.onConfigurationChanged(newConfig);
    // Re-reads the top margin from dimension resources, which can resolve to a different value for
    // the new configuration. cInt turns the float pixel size into an int.
    TableLayout.LayoutParams lp =
        new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    Utils.Log(TAG, "margin = "
        + Utils.cInt(getResources().getDimension(
            R.dimen.password_layout_marginTop)));
    lp.setMargins(0, Utils.cInt(getResources().getDimension(
        R.dimen.password_layout_marginTop)), 0, 0);
    tblPassword.setLayoutParams(lp);
  }

  /**
   * Clears the active flag, hides the keyboard and dismisses the dialog.
   */
  private void Dismiss () {
    // Clears the shared flag first, then hides the keyboard tied to the answer field before
    // closing.
    isActive = false;
    Utils.HideKeyBoard(answer, getActivity(), getActivity());
    dismiss();
  }

  /**
   * Returns whether the Set Security Question Dialog is currently shown.
   */
  public static boolean isActive () {
    return isActive;
  }

  /**
   * Sets whether the Set Security Question Dialog is currently shown.
   */
  public static void setActive (boolean isActive) {
    SetQuestionDialogFragment.isActive = isActive;
  }

  /**
   * This method is called when the Dialog's view is destroyed.
   */
  @Override
  public void onDestroyView () {
    // For a retained instance, clearing the dismiss message means the Dialog sends no dismiss
    // message when it is torn down along with the view.
    if ((getDialog() != null) && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }
  
  @Override
  public void onPause() {
    // Pausing closes the dialog, so unsaved edits are dropped rather than restored later.
    Dismiss();
    super.onPause();
  }
}
