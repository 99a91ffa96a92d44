/*
 * Shows a restriction layout and, every time it resumes, tries to stop the package named by the
 * "KillPackage" launch extra. It makes up to three attempts in order: a direct
 * killBackgroundProcesses call, the same method invoked through reflection, and killProcess on a
 * looked-up pid. After each of the first two it checks the running process list, and it goes on
 * only while that package is still listed. Back presses and leave hints are ignored, and the
 * activity finishes itself in onStop, so it never stays in the back stack.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.R;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Restriction screen that kills the package passed in the "KillPackage" extra.
 */
public class ActivityRestriction extends FragmentActivity implements FragmentDialog.FragmentDialogListener
{
    public static final String TAG = "ActivityMainRestrict";

    /**
     * Holds the instance last created or resumed, written in both onCreate and onResume; volatile
     * so a read from another thread sees the latest assignment.
     */
    public static volatile Activity act;

    public static volatile Context context;

    /**
     * Read once in onCreate from the intent extras and left null when the intent has none; every
     * kill attempt and check in onResume uses it as both package and process name.
     */
    private String KillPackage;

    @Override
    public void onStop()
    {
        // Finishing on stop closes the screen as soon as it stops being visible, so returning to
        // the app never reopens it.
        FinishActivity();
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {

            act = this;
            context = this;

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                Utils.Log(TAG, "KillPackage again 1 = " + KillPackage);
                activityManager.killBackgroundProcesses(KillPackage);
                // Later steps run only while a process whose name equals the package, ignoring
                // case, is still listed.
                if (!isKilled(activityManager, KillPackage)) {
                    Utils.Log(TAG, "KillPackage again 2 = " + KillPackage);
                    Class cland = activityManager.getClass();
                    // Second attempt calls the same killBackgroundProcesses method, found by name
                    // through reflection; a lookup or invoke failure is caught below and only
                    // logged.
                    Method mthd_kll = cland.getMethod("killBackgroundProcesses", String.class);
                    mthd_kll.invoke(activityManager, KillPackage);
                    if (!isKilled(activityManager, KillPackage)) {
                        Utils.Log(TAG, "KillPackage again 3 = " + KillPackage);
                        // Last attempt kills by pid; getAppPIDByName returns 0 when no listed
                        // process name matches.
                        int pId = getAppPIDByName(activityManager, KillPackage);
                        android.os.Process.killProcess(pId);
                    }
                }
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "onResume", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutrestrictions);

        try {
            if (getIntent().getExtras() != null) {
                KillPackage = Utils.cStr(getIntent().getExtras().getString("KillPackage"));
            }

            Utils.Log(TAG, "KillPackage: " + KillPackage);

            act = this;
            context = this;
        } catch (Exception e) {
            Utils.LogError(TAG, "onCreate", e);
        }
    }

    private void FinishActivity ()
    {
        try {
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception e) {
            Utils.Log(TAG, "Activity Main FinishActivity Err = " + e.getMessage());
        }
    }

    /**
     * Scans the running processes in list order and returns the pid of the first whose name
     * matches ignoring case, or 0 if none does.
     */
    public static int getAppPIDByName(ActivityManager activityManager, String processName) {
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.processName.equalsIgnoreCase(processName)) {
                return procInfo.pid;
            }
        }
        return 0;
    }

    /**
     * The opposite of a lookup: true only when no running process name matches ignoring case.
     */
    public static boolean isKilled(ActivityManager activityManager, String processName) {
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.processName.equalsIgnoreCase(processName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty body swallows the back key, so the restriction screen cannot be left that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onUserLeaveHint() {
    }

    /**
     * Both dialog callbacks are required by FragmentDialogListener and do nothing here.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String text, String dataName) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
