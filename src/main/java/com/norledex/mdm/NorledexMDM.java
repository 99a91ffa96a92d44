package com.norledex.mdm;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.norledex.mdm.util.Utils;
import com.crashlytics.android.Crashlytics;

public class NorledexMDM extends MultiDexApplication
{
	public final static String	TAG						= "AMTELMDM_Application";

	private static Context context;
	private static DBUtils dbUtil;
	public DataContext objDC;

	public void onCreate()
	{
		// Any failure is only logged, so dbUtil or objDC can stay null after startup.
		try {
			super.onCreate();
			// Set before the database and DataContext are built, so getAppContext is non-null
			// afterwards.
			NorledexMDM.context = getApplicationContext();

			dbUtil = new DBUtils(context);
			dbUtil.open();										//Opening the database

			objDC = new DataContext(context);

            Crashlytics.start(this);

		} catch (Exception e) {
			Utils.LogError(TAG, "onCreate", e);
		}
	}

	public static Context getAppContext() {
		return NorledexMDM.context;
	}

	public static DBUtils getDBUtil() {
		return dbUtil;
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Installed here, before onCreate, so classes in secondary dex files can load.
		MultiDex.install(this);
	}

}
