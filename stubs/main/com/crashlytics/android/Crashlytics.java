/*
 * Stand-in for Fabric Crashlytics, which no registry serves. It reports no crash anywhere: it only
 * writes to the Android log what the real library would have sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "crash reporting stand-in started for " + context.getPackageName());
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
