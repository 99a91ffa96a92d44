package com.norledex.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

/**
 * Proximity alerts of the geofences (Utils.AddProximityAlert). Entering or leaving a fence
 * updates FencesCurrentlyIn, rebuilds FenceBasedRestrictedPackages from the fences still in and
 * brings the camera policy in line; entering a Wi-Fi fence applies its Wi-Fi settings.
 */
public class ReceiverProximityAlert extends BroadcastReceiver {

    public static final String TAG = "AMTELMDM_ReceiverProximityAlert";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!Constants.ACTION_ProximityAlert.equals(intent.getAction()))
                return;
            DataContext dc = new DataContext(context);
            if (!dc.IsApplicationEnabled())
                return;

            boolean bEntering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            String strLat = Utils.GetIntentExtra(Constants.INTENT_EXTRA_ProximityLat, intent);
            String strLong = Utils.GetIntentExtra(Constants.INTENT_EXTRA_ProximityLong, intent);
            String strRad = Utils.GetIntentExtra(Constants.INTENT_EXTRA_ProximityRad, intent);
            String strFence = strLat + Constants.GeoFencesPairSep + strLong + Constants.GeoFencesPairSep + strRad
                    + Constants.GeoFencesPairSep + Utils.GetIntentExtra(Constants.INTENT_EXTRA_ProximityID, intent);
            Utils.Log(TAG, (bEntering ? "entering " : "leaving ") + strFence);

            DAUtils.UpdateFencesCurrentIn("proximity", bEntering ? "add" : "remove", context, dc, strFence, "");
            DAUtils.Refresh_FenceBasedRestrictedPackages(context, dc);
            DAUtils.SetDACameraDisabled("proximity", context);

            if (bEntering && dc.IsWifiConfigEnabled()) {
                String[] wifiFence = DAUtils.GetGeoByFenceParameters(dc, Constants.ProximityType_Wifi, strLat, strLong, strRad).split(Constants.FencePairSep);
                if (wifiFence.length >= 4)
                    DAUtils.UpdateWifiSettings(context, dc, wifiFence[3]);
            }

            Utils.AuditLog(dc, "ReceiverProximityAlert", "onReceive", Constants.AuditLogType_Loc, bEntering ? "enter" : "exit", Utils.GetDeviceTime(), strFence, "");
        } catch (Exception e) {
            Utils.LogError(TAG, "onReceive", e);
        }
    }
}
