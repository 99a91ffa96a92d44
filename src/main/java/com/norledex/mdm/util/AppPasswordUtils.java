/*
 * Keeps the app-password state held in DataContext preferences in step with other apps by
 * broadcast, and picks which password dialog to show. Each static update or query helper creates a
 * fresh instance and calls callUpdateAppPassword, which checks that the application is enabled and
 * hands a RunnableUpdateAppPassword to a background thread. That runnable builds an intent whose
 * action and extras depend on the action string, then sends it under a permission. isTimeOut
 * measures the time since the stored last-password timestamp against a timeout given in minutes.
 * showPasswordDialog moves the user from setting a password, to setting a security question, to
 * entering the password.
 */
package com.norledex.mdm.util;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.PasswordSPConstants;
import com.norledex.mdm.presentation.dialog.password.EnterPasswordDialogFragment;
import com.norledex.mdm.presentation.dialog.password.SetPasswordDialogFragment;
import com.norledex.mdm.presentation.dialog.password.SetQuestionDialogFragment;

public class AppPasswordUtils {
    private final static String TAG = "AppPasswordUtils";

    public static String appPwdResetIntentAction = "com.norledex.mdm.apppwdreset";

    public static final String MODE_SET_PASSWORD = "setpassword";
    public static final String MODE_CHANGE_PASSWORD = "changepassword";
    public static final String MODE_OPEN = "open";

    /**
     * Non-static inner class, so it needs an outer instance; this is why the static helpers below
     * call new AppPasswordUtils() first.
     */
    private class RunnableUpdateAppPassword implements Runnable {
        private String mAction = "";
        private Context mContext = null;
        private DataContext mobjDC = null;

        public RunnableUpdateAppPassword(String action,  Context context, DataContext objDC) {
            this.mAction = Utils.cStr(action);
            this.mContext = context;
            this.mobjDC = objDC;
        }

        public void run() {
            synchronized (this) {
                try {
                    // Covers a null DataContext given to the constructor; callUpdateAppPassword
                    // already replaces null before it builds this runnable.
                    if (mobjDC == null) {
                        mobjDC = new DataContext();
                    }

                    // Checked again on the background thread, so nothing is broadcast if the
                    // application is no longer enabled when the thread runs.
                    if (mobjDC.IsApplicationEnabled()) {
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        // An action string that matches none of the four names still sends an
                        // intent with no action and only the default category.
                        if (mAction.equals("com.norledex.mdm.app.password_query")) {
                            intent.setAction("com.norledex.mdm.app.password_query");
                        }
                        else if (mAction.equals("com.norledex.mdm.app.password_time")) {
                            intent.setAction("com.norledex.mdm.app.password_time");
                            // The time broadcast carries just a true flag under the
                            // AppPasswordTime key, not the stored timestamp.
                            intent.putExtra(PasswordSPConstants.AppPasswordTime, true);
                        }
                        else if (mAction.equals("com.norledex.mdm.app.password_set")) {
                            intent.setAction("com.norledex.mdm.app.password_set");
                            intent.putExtra(PasswordSPConstants.AppPasswordSaved,mobjDC.getPS(PasswordSPConstants.AppPasswordSaved));
                            intent.putExtra(PasswordSPConstants.AppQuestionSaved,mobjDC.getPS(PasswordSPConstants.AppQuestionSaved));
                            intent.putExtra(PasswordSPConstants.AppQuestionAnswerSaved,mobjDC.getPS(PasswordSPConstants.AppQuestionAnswerSaved));
                        }
                        else if (mAction.equals("com.norledex.mdm.app.password_policy")) {
                            intent.setAction("com.norledex.mdm.app.password_policy");
                            intent.putExtra(PasswordSPConstants.AppPasswordRegEx,mobjDC.getPS(PasswordSPConstants.AppPasswordRegEx));
                            intent.putExtra(PasswordSPConstants.AppPasswordPolicy,mobjDC.getPS(PasswordSPConstants.AppPasswordPolicy));
                            // Read by the literal key "appPasswordTimeOut", the same key isTimeOut
                            // reads.
                            intent.putExtra("appPasswordTimeOut",mobjDC.getPS("appPasswordTimeOut"));
                        }

                        // The permission argument limits delivery to receivers that hold
                        // "com.norledex.mdm.Signature_Exchange".
                        mContext.sendBroadcast(intent,
                                "com.norledex.mdm.Signature_Exchange");


                        Utils.Log(TAG, "Send action = " + mAction);
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "RunnableAppPassword", ex);
                }
            }
        }
    }

    public void callUpdateAppPassword(String action, Context context, DataContext objDC) {
        try {
            if (objDC == null) {
                objDC = new DataContext();
            }

            if (objDC.IsApplicationEnabled()) {
                // Start a background thread
                Runnable obj = new RunnableUpdateAppPassword(action, context, objDC);
                // A delay of 0L starts the work at once on the named thread; the caller returns
                // without waiting for the broadcast.
                Utils.runOnOwnThread("Thread_AppPassword", obj, 0L);
            }

        } catch (Exception ex) {
            Utils.LogError(TAG, "callUpdateAppPassword", ex);
        }
    }

    public static boolean isTimeOut(DataContext objDC){
        // The stored text is converted to a long and widened to double, in minutes. For example,
        // "5" gives 5.0, so timeOutMili becomes 300000; a password entered 200000 ms ago yields
        // false (not timed out), while one entered 300000 ms or more ago yields true.
        double timeOutVal = Utils.cLong(objDC.getPS("appPasswordTimeOut"));
        Utils.Log(TAG," timeOut = "+timeOutVal);
        // A timeout of zero or less returns true at once, so the password is asked for every time.
        if (timeOutVal>0){          // if user want to just conform the password again, timeout can set 0
            try{
                long currentTime = System.currentTimeMillis();
                long lastPwdTime = Utils.cLong(objDC.getPS(PasswordSPConstants.AppPasswordTime));
                long timeOutMili = (long)(60 * 1000 * timeOutVal); // change to mili second
                Utils.Log(TAG,"timeOutMili = "+timeOutVal);
                long diffTime = currentTime - lastPwdTime;
                Utils.Log(TAG,"timeOut diff = "+diffTime);
                return !(diffTime < timeOutMili);
            }catch (Exception e){
                Utils.LogError(TAG,"isTimeOut",e);
            }
        }else {
            return true;
        }
        // Reached only when the try block throws, so a failure reads as not timed out.
        return false;
    }

    public static void updatePwdTime(Context context,DataContext objDC){
        // Saves the current time that isTimeOut later measures from, then broadcasts the time
        // action.
        objDC.setPS(PasswordSPConstants.AppPasswordTime,System.currentTimeMillis());
        new AppPasswordUtils().callUpdateAppPassword("com.norledex.mdm.app.password_time",context,objDC);
    }

    public static void updatePwdPolicy(Context context,DataContext objDC){
        new AppPasswordUtils().callUpdateAppPassword("com.norledex.mdm.app.password_policy",context,objDC);
    }

    public static void updatePwdValues(Context context,DataContext objDC){
        new AppPasswordUtils().callUpdateAppPassword("com.norledex.mdm.app.password_set",context,objDC);
    }
    public static void queryPwdPolicy(Context context,DataContext objDC){
        new AppPasswordUtils().callUpdateAppPassword("com.norledex.mdm.app.password_query",context,objDC);

    }

    public static boolean showPasswordDialog(String passwordMode, FragmentActivity context) {
        DataContext objDC = new DataContext();

        if (objDC.IsAppPasswordEnabled()) {
            // An empty saved password, or one that no longer fully matches the stored policy regex
            // (String.matches needs a whole-string match), forces the user to set a new password
            // first.
            if (objDC.getPS(PasswordSPConstants.AppPasswordSaved).equals("") || !objDC.getPS(PasswordSPConstants.AppPasswordSaved).matches(objDC.getPS(PasswordSPConstants.AppPasswordRegEx))) {
                SetPasswordDialogFragment newFragment = SetPasswordDialogFragment.newInstance();
                newFragment.setPasswordMode(MODE_SET_PASSWORD);
                newFragment.show(context.getSupportFragmentManager(), "SetPasswordDialogFragment");
            } else if (Utils.cStr(objDC.getPS(PasswordSPConstants.AppQuestionSaved)).equals("") ||
                    Utils.cStr(objDC.getPS(PasswordSPConstants.AppQuestionAnswerSaved)).equals("")) {
                SetQuestionDialogFragment newFragment = SetQuestionDialogFragment.newInstance();
                newFragment.show(context.getSupportFragmentManager(), "SetQuestionDialogFragment");
            } else {
                EnterPasswordDialogFragment newFragment = EnterPasswordDialogFragment.newInstance();
                newFragment.setPasswordMode(passwordMode);
                newFragment.show(context.getSupportFragmentManager(), "EnterPasswordDialogFragment");
            }
        }
        // Returns true in every case, including when the app password is disabled and no dialog is
        // shown.
        return true;
    }
}
