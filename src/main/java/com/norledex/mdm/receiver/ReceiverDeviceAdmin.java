/*
 * Device-admin receiver that logs admin lifecycle and password events and, on enable or disable,
 * pushes profile settings and restarts the app's services on a separate thread. onEnabled also
 * updates the device-admin policy before scheduling that work. RunnableReceiverDA, started with no
 * delay, does nothing unless the application is enabled. On enable it restarts services only when
 * the mandatory stored keys are present; on disable it restarts them in every case.
 */
package com.norledex.mdm.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

public class ReceiverDeviceAdmin extends DeviceAdminReceiver {

    public static final String TAG = "AMTELMDM_ReceiverDeviceAdmin";

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Utils.Log(TAG, "DeviceAdmin: onEnabled");
        try {

            AppAuth objAppAuth = new AppAuth();
            objAppAuth.UpdateDAPolicy(context);

            Runnable objRunnableReceiverDA = new RunnableReceiverDA(context, true);
            Utils.runOnOwnThread("Thread_RunnableReceiverDA", objRunnableReceiverDA, 0L);
        } catch (Exception ex) {
            Utils.LogError(TAG, "DeviceAdmin: onEnabled", ex);
        }
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

        try {
            super.onDisabled(context, intent);

            Utils.Log(TAG, "DeviceAdmin: onDisabled");

            Runnable objRunnableReceiverDA = new RunnableReceiverDA(context, false);
            Utils.runOnOwnThread("Thread_RunnableReceiverDA", objRunnableReceiverDA, 0L);
        } catch (Exception ex) {

            Utils.LogError(TAG, "DeviceAdmin: onDisabled", ex);
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {

        Utils.Log(TAG, "DeviceAdmin: onDisableRequested");

        String strAppName = Utils.cStr(context.getString(R.string.app_name));
        if (strAppName.equals(""))
            strAppName = "App";
        CharSequence strResult = "If you Deactivate, " + strAppName + " will not function normally! ";
        return strResult;
    }

    /**
     * The three password callbacks only call the base class and log the event.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        Utils.Log(TAG, "DeviceAdmin: onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        Utils.Log(TAG, "DeviceAdmin: onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        Utils.Log(TAG, "DeviceAdmin: onPasswordSucceeded");
    }

    private class RunnableReceiverDA implements Runnable {
        private Context mContext = null;
        private Boolean mEnabled = null;

        public RunnableReceiverDA(Context context, Boolean enabled) {
            mContext = context;
            mEnabled = enabled;
        }

        @Override
        public void run() {
            synchronized (this) {

                try {

                    // Falls back to Utils.GetContext(null) when built without a context.
                    if (mContext == null)
                        mContext = Utils.GetContext(null);

                    DataContext objDC = new DataContext(mContext);

                    if (mEnabled != null && objDC.IsApplicationEnabled()) {

                        // Profile settings are pushed for both enable and disable, before the
                        // restart decision.
                        NetworkUtils.UpdateProfileSettings(mContext, null);
                        if (mEnabled) {

                            if (objDC.HasPSMandatoryKeys()) {

                                new AppAuth().RestartAllServices("DADisable_Restart", mContext, objDC);

                            }

                        } else {

                            new AppAuth().RestartAllServices("DADisable_Restart", mContext, objDC);
                        }
                    }
                } catch (Exception ex) {
                    Utils.LogError(TAG, "RunnableReceiverDA", ex);
                }
            }
        }
    }
}
