/*
 * After an app update, fetches new settings from the server when the data service is available,
 * loads them into the preferences and works out an acknowledgement status. It then reports that
 * status to the server, and it records the current app version only when both the local load and
 * the server acknowledgement succeed. The finally block restarts all services with the
 * "reinstalled" reason whether or not the earlier steps threw.
 */
package com.norledex.mdm.util;

import android.content.Context;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;

public class AppSettings {
    public static final String TAG = "AppSettings";

    public static void getNewSettingsOnMDMAppUpdate(DataContext objDC, Context context) {
        try {
            Complex ackAuthObj = null;
            Complex newSettingsObj = null;
            String ackStatus = "";

            if (Utils.IsDataSvcAvailable(context)) {
                // This Complex is replaced at once by the result of the next call.
                newSettingsObj = new Complex();

                newSettingsObj = NetworkUtils.GetPSOnAppUpdates("updateversion");
                if (newSettingsObj != null && newSettingsObj.name.equalsIgnoreCase("success")) {
                    String errors = "";
                    errors = objDC.loadPSValues(newSettingsObj.value, Constants.PS_ReInstall, context, Constants.PS_ReInstall);
                    Utils.Log(TAG, "PS load error = " + errors);
                    // loadPSValues returns error text, and any non-empty text marks the
                    // acknowledgement as "fail".
                    if (!errors.equalsIgnoreCase("")) {
                        ackStatus = "fail";
                        Utils.Log(TAG, "getNewSettingsOnMDMAppUpdate Error saving settings = " + errors);
                    } else {
                        ackStatus = "success";
                    }
                } else {
                    // A reply that is not a success forwards its value as the status; a null reply
                    // counts as success, as does an unavailable data service, so the
                    // acknowledgement is sent either way.
                    if (newSettingsObj != null) {
                        ackStatus = newSettingsObj.value;
                    } else {
                        ackStatus = "success";
                    }

                }
            } else {
                ackStatus = "success";
            }

            //client side operations completed. Notify ack message to server
            ackAuthObj = NetworkUtils.AcknowledgeServerForUpdates(ackStatus);
            // If either check fails, AppVersion keeps its old value.
            if (ackStatus.equals("success")) {
                if (ackAuthObj != null && "success".equalsIgnoreCase(ackAuthObj.name)) {
                    objDC.setPS(Constants.AppVersion, AppUtils.getCurrentMDMAppVersion(context));
                }
            }

        } catch (Exception ex) {
            Utils.Log(TAG, "getNewSettingsOnMDMAppUpdate error = " + ex.getMessage());
            ex.getStackTrace();
        } finally {
            try {
                AppAuth objAuth = new AppAuth();
                // Runs even after an exception above, so services are always restarted.
                objAuth.CallStartAllServices("reinstalled", context, objDC);
            } catch (Exception ex) {
                Utils.Log(TAG, "getNewSettingsOnMDMAppUpdate error = " + ex.getMessage());
                ex.getStackTrace();
            }
        }
    }
}
