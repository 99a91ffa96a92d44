package com.norledex.mdm;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norledex.mdm.receiver.ReceiverDataState;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device: its identity, memory, connection switches, location providers, date/time
 * settings and battery. getDeviceDetailsCSV joins the facts of the stat codes it is given as
 * ";Key->Value" pairs, the device-settings format the server reads:
 * ",di," device info, ",al," the list of installed (non-system) apps as package:version,
 * ",ds," device state (battery, memory, connection switches, location services).
 */
public class DeviceStats {
	public static final String TAG = "AMTELMDM_DeviceStats";

	// PS keys: the device's automatic date/time settings as last reported by getDateTimeSettings
	public static final String isAutoTimeOn = "isautotimeon";
	public static final String isAutoTimeZoneOn = "isautotimezoneon";

	private Context mContext;
	private String mFrom;
	private String mStatCodes;

	public DeviceStats(Context ctx, String strFrom, String strStatCodes) {
		mContext = Utils.GetContext(ctx);
		mFrom = Utils.cStr(strFrom);
		mStatCodes = Utils.cStr(strStatCodes).toLowerCase(Locale.getDefault());
	}

	public String getDeviceDetailsCSV() {
		StringBuilder sb = new StringBuilder();
		try {
			Utils.Log(TAG, "getDeviceDetailsCSV from = " + mFrom + ", codes = " + mStatCodes);
			if (mStatCodes.contains(",di,"))
				sb.append(getDeviceInfo());
			if (mStatCodes.contains(",al,"))
				sb.append(Pair("AppList", getAppList()));
			if (mStatCodes.contains(",ds,"))
				sb.append(getDeviceState());
		} catch (Exception e) {
			Utils.LogError(TAG, "getDeviceDetailsCSV", e);
		}
		return sb.toString();
	}

	private String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(Pair("AndroidID", GetDeviceAndroidID(mContext)));
		sb.append(Pair("Manufacturer", Utils.GetManufacturer()));
		sb.append(Pair("Model", Build.MODEL));
		sb.append(Pair("OSVersion", "Android " + Build.VERSION.RELEASE));
		sb.append(Pair("AppVersion", AppUtils.getCurrentMDMAppVersion(mContext)));
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			sb.append(Pair("PhoneNumber", Utils.GetAPIPhoneNumber(tm, true)));
			sb.append(Pair("Carrier", tm.getNetworkOperatorName()));
			sb.append(Pair("NetworkCountry", tm.getNetworkCountryIso()));
		} catch (Exception e) {
			Utils.LogError(TAG, "getDeviceInfo telephony", e);
		}
		sb.append(Pair("Language", Locale.getDefault().getDisplayLanguage()));
		sb.append(Pair("TimeZone", Utils.GetDeviceTimeZone()));
		sb.append(Pair("DeviceTime", Utils.GetDeviceTime()));
		return sb.toString();
	}

	private String getAppList() {
		StringBuilder sb = new StringBuilder();
		try {
			List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
			for (PackageInfo p : packages) {
				if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				if (sb.length() > 0)
					sb.append(",");
				sb.append(p.packageName).append(":").append(Utils.cStr(p.versionName));
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "getAppList", e);
		}
		return sb.toString();
	}

	private String getDeviceState() {
		StringBuilder sb = new StringBuilder();
		sb.append(getBatteryInfo(mContext));
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
			sb.append(Pair("RAMAvail", MakeReadable(Utils.formatSize(mContext, mi.availMem))));
			sb.append(Pair("RAMTotal", MakeReadable(Utils.formatSize(mContext, mi.totalMem))));
		} catch (Exception e) {
			Utils.LogError(TAG, "getDeviceState memory", e);
		}
		sb.append(Pair("DiscAvail", getMemory_InternalAvail(mContext)));
		sb.append(Pair("DiscTotal", getMemory_InternalTotal(mContext)));
		sb.append(Pair("SDAvail", getMemory_SDAvail(mContext)));
		sb.append(Pair("SDTotal", getMemory_SDTotal(mContext)));
		ContentResolver cr = mContext.getContentResolver();
		sb.append(Pair("DataAccess", OnOff(Utils.IsDataSvcAvailable(mContext))));
		sb.append(Pair("DataRoaming", OnOff(isDataRoaming(cr))));
		sb.append(Pair("AirplaneMode", OnOff(isAirplaneModeOn(cr))));
		sb.append(Pair("Bluetooth", OnOff(isBluetoothOn(cr))));
		sb.append(Pair("WiFi", OnOff(isWifiOn(cr))));
		sb.append(Pair("LocSvcsEnabled", getLocationProvidersEnabled(mContext)));
		return sb.toString();
	}

	/**
	 * Reads the sticky battery broadcast, keeps its values in the ReceiverDataState battery fields and
	 * returns them as ";Key->Value" pairs; "" when the broadcast is not there.
	 */
	public static String getBatteryInfo(Context c) {
		try {
			Intent b = Utils.GetContext(c).getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (b == null)
				return "";
			int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			ReceiverDataState.nBatteryLevel = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
			ReceiverDataState.strBatteryStatus = BatteryStatus(b.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
			ReceiverDataState.strBatteryHealth = BatteryHealth(b.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
			ReceiverDataState.strBatteryTemp = Utils.cStr(b.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
			ReceiverDataState.strBatteryVoltage = Utils.cStr(b.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
			ReceiverDataState.strBatteryTech = Utils.cStr(b.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
			return Pair("BatteryLevel", Utils.cStr(ReceiverDataState.nBatteryLevel))
					+ Pair("BatteryStatus", ReceiverDataState.strBatteryStatus)
					+ Pair("BatteryHealth", ReceiverDataState.strBatteryHealth)
					+ Pair("BatteryTemp", ReceiverDataState.strBatteryTemp)
					+ Pair("BatteryVoltage", ReceiverDataState.strBatteryVoltage)
					+ Pair("BatteryTech", ReceiverDataState.strBatteryTech);
		} catch (Exception e) {
			Utils.LogError(TAG, "getBatteryInfo", e);
		}
		return "";
	}

	private static String BatteryStatus(int status) {
		switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING: return "Charging";
			case BatteryManager.BATTERY_STATUS_DISCHARGING: return "Discharging";
			case BatteryManager.BATTERY_STATUS_FULL: return "Full";
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "Not charging";
			default: return "Unknown";
		}
	}

	private static String BatteryHealth(int health) {
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD: return "Good";
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: return "Overheat";
			case BatteryManager.BATTERY_HEALTH_DEAD: return "Dead";
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return "Over voltage";
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return "Failure";
			case BatteryManager.BATTERY_HEALTH_COLD: return "Cold";
			default: return "Unknown";
		}
	}

	// ";" and "->" separate the pairs, so they are taken out of the value
	private static String Pair(String strKey, String strValue) {
		return ";" + strKey + "->" + Utils.cStr(strValue).replace(";", " ").replace("->", " ");
	}

	private static String OnOff(boolean b) {
		return b ? "On" : "Off";
	}

	public static String GetDeviceAndroidID(Context c) {
		try {
			return Utils.cStr(Settings.Secure.getString(Utils.GetContext(c).getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			Utils.LogError(TAG, "GetDeviceAndroidID", e);
		}
		return "";
	}

	private static boolean GlobalOn(ContentResolver cr, String strName) {
		try {
			return Settings.Global.getInt(cr, strName, 0) != 0;
		} catch (Exception e) {
			Utils.LogError(TAG, "GlobalOn " + strName, e);
		}
		return false;
	}

	public static boolean isDataRoaming(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.DATA_ROAMING);
	}

	public static boolean isAirplaneModeOn(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.AIRPLANE_MODE_ON);
	}

	public static boolean isBluetoothOn(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.BLUETOOTH_ON);
	}

	public static boolean isWifiOn(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.WIFI_ON);
	}

	public static boolean isAutoTime(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.AUTO_TIME);
	}

	public static boolean isAutoTimeZone(ContentResolver cr) {
		return GlobalOn(cr, Settings.Global.AUTO_TIME_ZONE);
	}

	/**
	 * The enabled location providers (passive left out), sorted and comma-joined, e.g. "gps,network";
	 * "Off" when none is enabled. Equal settings always give equal text.
	 */
	public static String getLocationProvidersEnabled(Context c) {
		try {
			LocationManager lm = (LocationManager) Utils.GetContext(c).getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = new ArrayList<String>(lm.getProviders(true));
			providers.remove(LocationManager.PASSIVE_PROVIDER);
			Collections.sort(providers);
			if (!providers.isEmpty())
				return TextUtils.join(",", providers);
		} catch (Exception e) {
			Utils.LogError(TAG, "getLocationProvidersEnabled", e);
		}
		return "Off";
	}

	/**
	 * Puts a space between the number and the unit of a formatted size ("1.5GB" gives "1.5 GB").
	 */
	public static String MakeReadable(String formattedSize) {
		String s = Utils.cStr(formattedSize);
		return s.replaceAll("^([\\d.,]+)\\s*(\\D.*)$", "$1 $2");
	}

	private static String Size(Context c, File path, boolean bAvail) {
		try {
			StatFs st = new StatFs(path.getPath());
			return MakeReadable(Utils.formatSize(Utils.GetContext(c), bAvail ? st.getAvailableBytes() : st.getTotalBytes()));
		} catch (Exception e) {
			Utils.LogError(TAG, "Size", e);
		}
		return "";
	}

	public static String getMemory_InternalAvail(Context c) {
		return Size(c, Environment.getDataDirectory(), true);
	}

	public static String getMemory_InternalTotal(Context c) {
		return Size(c, Environment.getDataDirectory(), false);
	}

	public static String getMemory_SDAvail(Context c) {
		if (!Utils.getExternalStorateState().equalsIgnoreCase("true"))
			return "Unavailable";
		return Size(c, Environment.getExternalStorageDirectory(), true);
	}

	public static String getMemory_SDTotal(Context c) {
		if (!Utils.getExternalStorateState().equalsIgnoreCase("true"))
			return "Unavailable";
		return Size(c, Environment.getExternalStorageDirectory(), false);
	}

	/**
	 * The device's date/time settings as "Key~Value!" pairs. The automatic time and time-zone states
	 * are stored under isAutoTimeOn/isAutoTimeZoneOn, so a later time change made by the network while
	 * they stay on is not reported again.
	 */
	public static String getDateTimeSettings(ContentResolver cr, DataContext dc) {
		try {
			if (dc == null)
				dc = new DataContext();
			boolean bAutoTime = isAutoTime(cr);
			boolean bAutoTimeZone = isAutoTimeZone(cr);
			dc.setPS(isAutoTimeOn, bAutoTime);
			dc.setPS(isAutoTimeZoneOn, bAutoTimeZone);
			return "AutoTime~" + bAutoTime + "!AutoTimeZone~" + bAutoTimeZone + "!TimeFormat~"
					+ Utils.cStr(Settings.System.getString(cr, Settings.System.TIME_12_24)) + "!";
		} catch (Exception e) {
			Utils.LogError(TAG, "getDateTimeSettings", e);
		}
		return "";
	}
}
