package com.norledex.mdm.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.Complex;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.LocationSPConstants;

import java.util.List;
import java.util.Locale;

/**
 * Location fixes, their storage for the GPS log and its upload. Every fix taken here becomes
 * LocationSPConstants.lastLocation; a fix asked for by the capture alarm (code
 * Constants.Alarm_GPSCapture) is also stored in GPS_StoredCoordinates until sendGPSLogsToServer
 * hands it to the server. Stored entries are separated by "#!?", their fields by "-->":
 * latitude, longitude, accuracy, altitude, speed, direction, device time.
 */
public class LocationUtils {
    public static final String TAG = "AMTELMDM_LocationUtils";

    /**
     * A fix is current when it is no older (or newer) than MinLocPullTime_millisec. Null is not
     * current.
     */
    public static boolean isLocationCurrent(Location loc) {
        try {
            return loc != null && Math.abs(System.currentTimeMillis() - loc.getTime()) <= Constants.MinLocPullTime_millisec;
        } catch (Exception e) {
            Utils.LogError(TAG, "isLocationCurrent", e);
        }
        return false;
    }

    /**
     * Gets a fresh fix: a current last-known one at once, otherwise one update from the GPS and
     * network providers, listened for at most MinLocPullTime_millisec. code names the caller;
     * Constants.Alarm_GPSCapture also stores the fix for upload.
     */
    public static void startLocationService(final Context ctx, final int code) {
        try {
            final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

            Location objBest = null;
            for (String strProvider : providers) {
                try {
                    Location loc = lm.getLastKnownLocation(strProvider);
                    // a capture takes a last-known fix only if it is newer than the one it stored last
                    Location objTracked = LocationSPConstants.lastTrackedLocation;
                    if (isLocationCurrent(loc) && (objBest == null || loc.getTime() > objBest.getTime())
                            && (code != Constants.Alarm_GPSCapture || objTracked == null || loc.getTime() > objTracked.getTime()))
                        objBest = loc;
                } catch (Exception e) {
                    Utils.LogError(TAG, "startLocationService lastknown " + strProvider, e);
                }
            }
            if (objBest != null) {
                Utils.Log(TAG, "startLocationService code " + code + ": current last known fix used");
                onNewLocation(ctx, objBest, code);
                return;
            }

            final LocationListener listener = new LocationListener() {
                private boolean bDone = false;

                @Override
                public void onLocationChanged(Location location) {
                    lm.removeUpdates(this);
                    if (bDone)
                        return;
                    bDone = true;
                    onNewLocation(ctx, location, code);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            for (String strProvider : providers) {
                try {
                    lm.requestLocationUpdates(strProvider, 0, 0, listener, Looper.getMainLooper());
                } catch (Exception e) {
                    Utils.LogError(TAG, "startLocationService request " + strProvider, e);
                }
            }
            Utils.Log(TAG, "startLocationService code " + code + ": listening");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    lm.removeUpdates(listener);
                }
            }, Constants.MinLocPullTime_millisec);
        } catch (Exception e) {
            Utils.LogError(TAG, "startLocationService", e);
        }
    }

    private static void onNewLocation(Context ctx, Location loc, int code) {
        try {
            Utils.Log(TAG, "new fix " + loc.getLatitude() + ", " + loc.getLongitude() + " for code " + code);
            LocationSPConstants.lastLocation = loc;
            LocationSPConstants.lastLocationTime = System.currentTimeMillis();

            if (code == Constants.Alarm_GPSCapture)
                storeLocation(new DataContext(ctx), loc);
        } catch (Exception e) {
            Utils.LogError(TAG, "onNewLocation", e);
        }
    }

    /**
     * Appends the fix to the GPS log unless it lies within GPSDistCaptureInterval metres of the
     * previous stored one, and marks the log for sending.
     */
    private static synchronized void storeLocation(DataContext dc, Location loc) {
        String strPrevLat = dc.getPS(Constants.GPS_PrevLat);
        String strPrevLong = dc.getPS(Constants.GPS_PrevLong);
        float fMinDist = Utils.cFloat(dc.getPS(LocationSPConstants.GPSDistCaptureInterval));
        if (fMinDist > 0 && !strPrevLat.equals("") && !strPrevLong.equals("")) {
            float[] dist = new float[1];
            Location.distanceBetween(Utils.cDouble(strPrevLat), Utils.cDouble(strPrevLong), loc.getLatitude(), loc.getLongitude(), dist);
            if (dist[0] < fMinDist) {
                Utils.Log(TAG, "storeLocation skipped, moved " + dist[0] + " m of " + fMinDist);
                return;
            }
        }

        String strEntry = loc.getLatitude() + "-->" + loc.getLongitude() + "-->" + loc.getAccuracy() + "-->" + loc.getAltitude()
                + "-->" + loc.getSpeed() + "-->" + loc.getBearing() + "-->" + Utils.GetDeviceTime();
        RTUMUtils.appendLog(dc, Constants.GPS_StoredCoordinates, strEntry);

        dc.setPS(Constants.GPS_PrevLat, loc.getLatitude());
        dc.setPS(Constants.GPS_PrevLong, loc.getLongitude());
        dc.setPS(Constants.GPS_PrevAcc, loc.getAccuracy());
        dc.setPS(Constants.GPS_PrevAlt, loc.getAltitude());
        dc.setPS(Constants.GPS_PrevSpeed, loc.getSpeed());
        dc.setPS(Constants.GPS_PrevDir, loc.getBearing());
        dc.setPS(Constants.IsGPSSendPending, "true");
        LocationSPConstants.lastTrackedLocation = loc;
        Utils.Log(TAG, "storeLocation " + strEntry);
    }

    /**
     * Looks the address up on a worker thread and sends h a Message with what 1 and the address
     * in the data bundle under "address", or what 0 when there is none (also for 0.0, 0.0).
     */
    public static void getAddressFromLocation(final double lat, final double lon, final Context ctx, final Handler h) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(h, 0);
                try {
                    if (!(Utils.isZero(lat) && Utils.isZero(lon))) {
                        List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(lat, lon, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                if (sb.length() > 0)
                                    sb.append(", ");
                                sb.append(Utils.cStr(address.getAddressLine(i)));
                            }
                            Bundle data = new Bundle();
                            data.putString("address", sb.toString());
                            msg.setData(data);
                            msg.what = 1;
                        }
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, "getAddressFromLocation", e);
                }
                msg.sendToTarget();
            }
        }, "Thread_GeoCoder").start();
    }

    /**
     * Sends the stored GPS log. It stays stored, and IsGPSSendPending true, while there is no
     * data service or the server does not answer "success"; what was sent is then removed.
     */
    public static void sendGPSLogsToServer(String strFrom, Context ctx, DataContext dc) {
        try {
            if (dc == null)
                dc = new DataContext(ctx);

            String strLogs = dc.getPS(Constants.GPS_StoredCoordinates);
            if (strLogs.equals("")) {
                dc.setPS(Constants.IsGPSSendPending, "false");
                return;
            }
            dc.setPS(Constants.IsGPSSendPending, "true");

            if (!Utils.IsDataSvcAvailable(ctx)) {
                Utils.Log(TAG, "sendGPSLogsToServer from " + strFrom + ": no data service, kept pending");
                return;
            }

            Complex oRet = NetworkUtils.UpdateGPSLogs(ctx, strLogs);
            if (oRet != null && oRet.name.equalsIgnoreCase("success")) {
                synchronized (LocationUtils.class) {
                    RTUMUtils.removeSent(dc, Constants.GPS_StoredCoordinates, strLogs);
                    dc.setPS(Constants.IsGPSSendPending, dc.getPS(Constants.GPS_StoredCoordinates).equals("") ? "false" : "true");
                }
                Utils.Log(TAG, "sendGPSLogsToServer from " + strFrom + ": sent");
            } else
                Utils.Log(TAG, "sendGPSLogsToServer from " + strFrom + ": failed, kept pending");
        } catch (Exception e) {
            Utils.LogError(TAG, "sendGPSLogsToServer", e);
        }
    }
}
