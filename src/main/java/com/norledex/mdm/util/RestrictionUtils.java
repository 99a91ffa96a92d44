package com.norledex.mdm.util;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.norledex.mdm.DAUtils;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.ActivityRestriction;

/**
 * App restrictions, checked every second by NorledexBGService: the app in front that is on
 * RestrictedPackages or FenceBasedRestrictedPackages is covered by ActivityRestriction, which
 * kills it.
 */
public class RestrictionUtils {
    public static final String TAG = "AMTELMDM_RestrictionUtils";

    private static String strForegroundPackage = "";
    private static long lLastEventTime = 0;

    public static void CheckForRestrictions(Context context) {
        try {
            if (context == null)
                context = Utils.GetContext(null);

            String strPackage = GetForegroundPackageName(context);
            if (strPackage.equals("") || strPackage.equalsIgnoreCase(Constants.PackageName))
                return;

            DataContext dc = new DataContext(context);
            if (DAUtils.IsinPackagesCSV(dc.getPS(Constants.RestrictedPackages), strPackage, strPackage)
                    || DAUtils.IsinPackagesCSV(dc.getPS(Constants.FenceBasedRestrictedPackages), strPackage, strPackage)) {
                Utils.Log(TAG, "CheckForRestrictions restricted app in front: " + strPackage);

                Intent intent = new Intent(context, ActivityRestriction.class);
                intent.putExtra("KillPackage", strPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

                Utils.AuditLog(dc, "RestrictionUtils", "CheckForRestrictions", Constants.AuditLogType_Application, strPackage, Utils.GetDeviceTime(), "restricted", "");
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "CheckForRestrictions", e);
        }
    }

    /**
     * The package of the last activity moved to the foreground, from the usage events since the
     * last look (the first look goes back an hour). Since API 21 getRunningTasks only lists this
     * app's own tasks, so DAUtils.GetRunningPackageName is used only when usage access gives
     * nothing.
     */
    private static String GetForegroundPackageName(Context context) {
        try {
            if (Utils.SDK_APILevel() >= 22) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long lNow = System.currentTimeMillis();
                UsageEvents events = usm.queryEvents(lLastEventTime > 0 ? lLastEventTime : lNow - 60 * 60 * 1000L, lNow);
                UsageEvents.Event event = new UsageEvents.Event();
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                        strForegroundPackage = Utils.cStr(event.getPackageName());
                    lLastEventTime = event.getTimeStamp();
                }
                if (!strForegroundPackage.equals(""))
                    return strForegroundPackage;
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "GetForegroundPackageName", e);
        }
        return DAUtils.GetRunningPackageName(context);
    }
}
