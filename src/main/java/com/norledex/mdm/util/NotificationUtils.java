package com.norledex.mdm.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.norledex.mdm.R;

/**
 * Posts the app's notifications. Ids 1 (app status), 10 (background service) and 100 (password
 * reset) are taken, and emergency notifications use their order ids.
 */
public class NotificationUtils {
	public static final String TAG = "AMTELMDM_NotificationUtils";

	public static final int NOTIFICATION_ID_EmergencyNotification = 9001;
	public static final int NOTIFICATION_ID_AppUpdateVersion = 9002;

	/**
	 * Posts (or replaces) notification id; tapping it opens clsActivity.
	 */
	public static void postNotification(Context ctx, String strTitle, String strText, int id, Class<?> clsActivity) {
		try {
			ctx = Utils.GetContext(ctx);
			Intent intent = new Intent(ctx, clsActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
					.setSmallIcon(R.drawable.amtellogosmall)
					.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.amtellogo))
					.setContentTitle(strTitle)
					.setContentText(strText)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(strText))
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);

			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id, builder.build());
		} catch (Exception e) {
			Utils.LogError(TAG, "postNotification", e);
		}
	}
}
