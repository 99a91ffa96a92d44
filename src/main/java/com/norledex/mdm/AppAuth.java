package com.norledex.mdm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.constant.SP.EmergencyNotificationSPContants;
import com.norledex.mdm.constant.SP.RTUMSPConstants;
import com.norledex.mdm.util.AlarmUtils;
import com.norledex.mdm.util.EncryptionUtils;
import com.norledex.mdm.util.LauncherUtils;
import com.norledex.mdm.util.LocationUtils;
import com.norledex.mdm.util.RTUMUtils;
import com.norledex.mdm.util.Utils;
import com.norledex.mdm.worker.DeviceFiles;
import com.norledex.mdm.worker.MDMAppDownloaderAsyncTask;
import com.norledex.mdm.worker.PingTask;
import com.norledex.mdm.worker.SamsungPluginDownloaderAsyncTask;

/**
 * The enrolled app's housekeeping: starting and watching the background service and alarms, the
 * enrollment acknowledgement, device-admin policy, and the work that waits for data or Wi-Fi.
 */
public class AppAuth {
	public static final String TAG = "AMTELMDM_AppAuth";

	// kept in tblMessages while the server sets no maxnotificationscached
	private static final int DefaultMaxNotificationsCached = 50;

	public AppAuth() {
	}

	/**
	 * Watchdog: for an enrolled, enabled app, starts the background service and all alarms again when
	 * the service or the ping alarm is not running.
	 */
	public void RestartAllServices(String strFrom, Context ctx, DataContext dc) {
		try {
			ctx = Utils.GetContext(ctx);
			if (dc == null)
				dc = new DataContext(ctx);
			if (!dc.HasPSMandatoryKeys())
				return;
			if (!Utils.isServiceRunning("NorledexBGService", ctx) || !AlarmUtils.isPingAlarmRunning(strFrom, ctx)) {
				Utils.Log(TAG, "RestartAllServices from " + strFrom + ": starting services and alarms");
				AlarmUtils.startAllServicesAndAlarms(strFrom, ctx, dc);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "RestartAllServices", e);
		}
	}

	public void CallStartAllServices(String strFrom, Context ctx, DataContext dc) {
		try {
			AlarmUtils.startAllServicesAndAlarms(strFrom, ctx, dc);
		} catch (Exception e) {
			Utils.LogError(TAG, "CallStartAllServices", e);
		}
	}

	/**
	 * Counts the SMS sent since the last count into the usage deltas (RTUM_DeltaSMS, RTUM_SMSCounter)
	 * and marks the usage log as pending for the next sync.
	 */
	public void CallRTUMMessageLog(String strFrom, Context ctx) {
		try {
			ctx = Utils.GetContext(ctx);
			DataContext dc = new DataContext(ctx);
			if (!dc.IsRTUMEnabled())
				return;
			// under the usage counters' lock (RTUMUtils), so two counts don't take the same messages
			synchronized (RTUMUtils.class) {
				long lngLast = Utils.cLong(dc.getPS(RTUMSPConstants.RTUMSMSSentLastLogTime));
				long lngNewest = lngLast;
				int nSent = 0;
				Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "date" },
						"date > ?", new String[] { String.valueOf(lngLast) }, null);
				if (c != null) {
					try {
						while (c.moveToNext()) {
							nSent++;
							lngNewest = Math.max(lngNewest, c.getLong(0));
						}
					} finally {
						c.close();
					}
				}
				Utils.Log(TAG, "CallRTUMMessageLog from " + strFrom + ": sms sent = " + nSent);
				if (nSent > 0) {
					dc.setPS(RTUMSPConstants.RTUM_DeltaSMS, Utils.cLong(dc.getPS(RTUMSPConstants.RTUM_DeltaSMS)) + nSent);
					dc.setPS(RTUMSPConstants.RTUM_SMSCounter, Utils.cLong(dc.getPS(RTUMSPConstants.RTUM_SMSCounter)) + nSent);
					dc.setPS(RTUMSPConstants.RTUMSMSSentLastLogTime, lngNewest);
					dc.setPS(RTUMSPConstants.IsRTUMLogPending, "true");
				}
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "CallRTUMMessageLog", e);
		}
	}

	/**
	 * Keeps only the newest notifications in the database: PS maxnotificationscached of them, or the
	 * default.
	 */
	public void HandleNotificationsLimit() {
		try {
			int nMax = Utils.cInt(new DataContext().getPS(EmergencyNotificationSPContants.MaxNotificationsCached));
			if (nMax <= 0)
				nMax = DefaultMaxNotificationsCached;
			DBUtils db = Utils.GetDBUtil();
			if (db != null)
				db.DeleteOldMessages(nMax);
		} catch (Exception e) {
			Utils.LogError(TAG, "HandleNotificationsLimit", e);
		}
	}

	/**
	 * Downloads the updates without asking; the downloaders hand them to the Samsung plugin to install.
	 */
	public void CallDownloadVersionUpdates(String strFrom, Context ctx, boolean bMainApp, boolean bALP, boolean bSamsungPlugin) {
		try {
			Utils.Log(TAG, "CallDownloadVersionUpdates from " + strFrom + ": main " + bMainApp + ", alp " + bALP + ", plugin " + bSamsungPlugin);
			if (bMainApp)
				new MDMAppDownloaderAsyncTask(false, ctx, null).execute("");
			if (bALP)
				LauncherUtils.downloadLauncherApp(false, ctx, null);
			if (bSamsungPlugin)
				new SamsungPluginDownloaderAsyncTask(false, ctx, null).execute("");
		} catch (Exception e) {
			Utils.LogError(TAG, "CallDownloadVersionUpdates", e);
		}
	}

	/**
	 * Wi-Fi was just switched on: waits (up to 30 s, on a background thread) until it is on, then
	 * applies the Wi-Fi settings.
	 */
	public void WifiConfig(final Context ctx, final DataContext dc) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
						for (int i = 0; i < 30 && !wifiManager.isWifiEnabled(); i++)
							Thread.sleep(1000);
						if (wifiManager.isWifiEnabled())
							DAUtils.UpdateWifiSettings(ctx, dc, dc.getPS(Constants.WifiSettings));
						else
							Utils.Log(TAG, "WifiConfig: Wi-Fi did not come on");
					} catch (Exception e) {
						Utils.LogError(TAG, "WifiConfig run", e);
					}
				}
			}, "Thread_WifiConfig").start();
		} catch (Exception e) {
			Utils.LogError(TAG, "WifiConfig", e);
		}
	}

	/**
	 * Data is back: pings if a ping is due, otherwise sends what waited for data (GPS and usage logs,
	 * SIM change, battery, audit log); then updates the roaming state. On a background thread.
	 */
	public void DataStateChanged(final Context ctx, final DataContext dc) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean bHasSchedule = !Utils.cStr(dc.getPS(Constants.ScheduledPingTimeInMilliSec)).equals("");
						boolean bWasPending = Utils.cBool(dc.getPS(Constants.IsPingPending));
						String strNext = new PingTask().checkAndPing(true, "DataState", ctx, dc);
						// checkAndPing pings when the ping time is past (it returns "") or when a ping is
						// pending (it clears the flag); the ping sends the pending data itself
						boolean bPinged = bHasSchedule && (strNext.equals("") || (bWasPending && !Utils.cBool(dc.getPS(Constants.IsPingPending))));
						if (!bPinged) {
							if (Utils.cBool(dc.getPS(Constants.IsGPSSendPending)))
								LocationUtils.sendGPSLogsToServer("DataState", ctx, dc);
							if (Utils.cBool(dc.getPS(RTUMSPConstants.IsRTUMLogPending)))
								RTUMUtils.sendRTUMLogsToServer("DataState", ctx, dc, "");
							Utils.NotifySIMChange("DataState", ctx, dc);
							Utils.HandleBatteryChanges("DataState", ctx, dc);
							Utils.HandleAuditLogs("DataState", ctx, dc);
						}
						Utils.GetDataSvcandRoamingInfo("DataState", ctx, dc);
					} catch (Exception e) {
						Utils.LogError(TAG, "DataStateChanged run", e);
					}
				}
			}, "Thread_RunnableDataState").start();
		} catch (Exception e) {
			Utils.LogError(TAG, "DataStateChanged", e);
		}
	}

	/**
	 * The device admin was enabled: applies the password and camera policy and records the storage
	 * encryption state.
	 */
	public void UpdateDAPolicy(Context ctx) {
		try {
			DAUtils.UpdatePasswordPolicy(ctx);
			EncryptionUtils.UpdateStorageEncryptionStatus(ctx, false);
		} catch (Exception e) {
			Utils.LogError(TAG, "UpdateDAPolicy", e);
		}
	}

	/**
	 * Enrollment acknowledgement: the device stats go to the server as a check-in (without the pending
	 * orders) and its reply is loaded. Runs on the caller's thread, which must not be the main thread.
	 */
	public void AckWithStats(Context ctx, DataContext dc) {
		try {
			String strResult = new PingTask().PingServer(false, "AckWithStats", "");
			Utils.Log(TAG, "AckWithStats result = " + strResult);
		} catch (Exception e) {
			Utils.LogError(TAG, "AckWithStats", e);
		}
	}

	/**
	 * Sends the device's files list on a background thread when it is pending or was never sent.
	 */
	public void checkDeviceFilesListSync(Context ctx) {
		try {
			DataContext dc = new DataContext(ctx);
			if (Utils.cBool(dc.getPS(DeviceFiles.isFilesListSyncPending))
					|| Utils.cStr(dc.getPS(DeviceFiles.lastFilesListSyncTimeInMilliSec)).equals("")) {
				new Thread(new DeviceFiles(ctx), "Thread_RunnableAck_CallFileInfoPing").start();
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "checkDeviceFilesListSync", e);
		}
	}
}
