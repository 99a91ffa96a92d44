/*
 * Carries out one app push order (install or uninstall) described by the launching intent's
 * extras, without showing its own dialog. onCreate copies the order fields, and each
 * onResumeFragments runs ClickOkay as if the user had accepted. ClickOkay checks that the order is
 * still in MyQueue and then either reports a result at once or hands off to the installer,
 * uninstaller, store or an alert. Results go out on a fresh HandlerThread through
 * RunnableHandleOrder. For enterprise installs, a polling thread and onActivityResult can both
 * reach processActivityResult, and resultReported lets only the first of them report.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.MyQueue;
import com.norledex.mdm.util.Utils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityMsgAppPush extends FragmentActivity implements FragmentDialog.FragmentDialogListener
{
	public static final String TAG = "ActivityMsgAppPush";

	/**
	 * Filled in onCreate; volatile because processActivityResult, which reads them, can also run
	 * on the install-wait thread.
	 */
	private volatile String strOrderID = "";
	private volatile String strAppLogID = "";
	private volatile String strActionType = "";
	private volatile String strAppType = "";
	private volatile String strAppName = "";
	private volatile String strAppPackage = "";
	private volatile String strAppURL = "";
	/**
	 * Set by ClickOkay and ClickCancel; onStop only closes out the queued message when neither has
	 * run.
	 */
	private volatile boolean anyclick = false;
	/**
	 * Only cleared here, in FinishActivity; this class never sets it to true.
	 */
	public static volatile boolean inprogress = false;
	private volatile Activity act;
	private volatile Context context;
	private volatile Intent mainintent;
	private DataContext objDC = null;
	// Set once processActivityResult has reported a result for this order.
	private final AtomicBoolean resultReported = new AtomicBoolean(false);

	@Override
	public void onPause()
	{
		Utils.Log(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Utils.Log(TAG, "onStop");
		// ClickOkay sets anyclick as its first step on every resume, so this branch is reached
		// only if the activity stops before its fragments have resumed.
		if (!anyclick) {
			FinishActivity();
			MyQueue.changeMessageState(strAppLogID);
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Utils.Log(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onRestart()
	{
		Utils.Log(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		Utils.Log(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		Utils.Log(TAG, "onResumeFragments");
		// Fires on every resume, including the return from a launched installer or uninstaller, so
		// the queue check in ClickOkay decides whether anything runs again.
		ClickOkay();
	}

	@Override
	public void onStart()
	{
		Utils.Log(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.Log(TAG, "onCreate");

		try {
			act = this;
			context = this;

			mainintent = getIntent();

			strOrderID = Utils.GetIntentExtra("orderid", mainintent);
			strAppLogID = Utils.GetIntentExtra("applogid", mainintent);
			strActionType = Utils.GetIntentExtra("actiontype", mainintent);
			strAppType = Utils.GetIntentExtra("apptype", mainintent);
			strAppName = Utils.GetIntentExtra("appname", mainintent);
			strAppPackage = Utils.GetIntentExtra("apppackage", mainintent);
			strAppURL = Utils.GetIntentExtra("appurl", mainintent);

			Utils.Log(TAG, "Create   OrderID = " + strOrderID);
			Utils.Log(TAG, "Create   strAppLogID = " + strAppLogID);
			Utils.Log(TAG, "Create   ActionType = " + strActionType);
			Utils.Log(TAG, "Create   AppType = " + strAppType);
			Utils.Log(TAG, "Create   AppName = " + strAppName);
			Utils.Log(TAG, "Create   AppPackage = " + strAppPackage);
			Utils.Log(TAG, "Create   AppURL = " + strAppURL);

			if (objDC == null) {
				objDC = new DataContext();
			}
		}
		catch (Exception ex) {
			Utils.LogError(TAG, "onCreate", ex);
		}
	}

	/**
	 * Reports "fail - User Rejected" only while the order is still queued, but finishes the
	 * activity in either case.
	 */
	private void ClickCancel() {
		try {
			if (MyQueue.checkQueueByAppLogID(strAppLogID)) {
				Utils.Log(TAG, "ClickCancel clicked");

				RunnableHandleOrder objRunnable = new RunnableHandleOrder(context, strOrderID,
						strAppLogID, strAppPackage, "fail - User Rejected");

				// Each report gets its own HandlerThread; RunnableHandleOrder quits that looper
				// after its single run, so the thread ends.
				HandlerThread Handle_Order = new HandlerThread("Thread_Handle_Order");
				Handle_Order.start();

				Handler mHandler = new Handler(Handle_Order.getLooper());
				mHandler.post(objRunnable);
			}

			anyclick = true;
			FinishActivity();
		} catch (Exception e) {
			Utils.LogError(TAG, "ClickCancel", e);
		}
	}

	/**
	 * strResult starts as "success", and every branch that hands off to another screen or an alert
	 * blanks it, so no report is sent from here. Example: "install" of an app that is already
	 * present leaves "success", which is reported at once. "uninstall" of an app that is absent
	 * does the same. An unknown action type blanks the result and does not finish the activity.
	 */
	private void ClickOkay() {
		try {
			Utils.Log(TAG, "ClickOkay");
			anyclick = true;
			if (!MyQueue.checkQueueByAppLogID(strAppLogID)) {
				Utils.Log(TAG, "ClickOkay - Order not in Queue ");
				FinishActivity();
			}
			else {

				String strResult = "success";
				// An empty version string is treated throughout this class as "not installed".
				String strInstalledVer = AppUtils.getAppVersionByPackage(strAppPackage);

				Utils.Log(TAG, "ClickOkay strAppPackage = " + strAppPackage);
				Utils.Log(TAG, "ClickOkay strInstalledVer = " + strInstalledVer);

				if (strActionType.equalsIgnoreCase("install")) {
					if(strInstalledVer.equals("")) {
						// A store app that is blocked only shows the alert, with no result and no
						// finish, so the activity stays open.
						if (strAppType.equalsIgnoreCase("storeapp") && !Utils.IsNonMarketAppsAllowed(context)) {
							MsgHelper.showNonMarketAppsAllowedAlert(this);
							strResult = "";
						}
						else if (strAppType.equalsIgnoreCase("eapp")) {
							File installAppFile = null;
							if (Utils.getExternalStorateState().equalsIgnoreCase("true")) {
								installAppFile = new File(AppUtils.getDownloadDirectory(), strAppPackage + ".apk");
							}

							// The APK must sit in the download directory as "<package>.apk" and be
							// at least 100 bytes. Otherwise the order fails with "failed - unable
							// to download app".
							if (installAppFile != null && installAppFile.exists() && installAppFile.length() >= 100) {
								// Request code 16 matches processActivityResult. Polling starts as
								// well, so the result can arrive from either path.
								AppUtils.startAppInstallForResult(installAppFile, act, 16);
								WaitForAppToInstall(context, strOrderID, strAppLogID, strAppPackage, 16);
								strResult = "";
							} else
								strResult = "failed - unable to download app";
						}
						else {
							String strAppURL = "https://market.android.com/details?id=" + strAppPackage + "&feature=search_result";
							strAppURL = strAppURL.replaceAll("http://market.android.com/", "market://").
									replaceAll("https://market.android.com/", "market://");

							Utils.Log(TAG, "storeapp. url = " + strAppURL);
							AppUtils.startMarketAppInstall(strAppURL, act, 31);
							FinishActivity();
							strResult = "";
						}
					}
				}
				else if (strActionType.equalsIgnoreCase("uninstall")) {
					if(!strInstalledVer.equals("")) {
						Utils.Log(TAG, "uninstall app. package = " + strAppPackage);
						// Request code 30 is mapped back to a result in processActivityResult.
						AppUtils.startAppUninstall(strAppPackage, act, 30);
						strResult = "";
					}
				}
				else {
					strResult = "";
				}

				if (!strResult.equals("")) {
					Utils.Log(TAG, "App push result " + strResult);

					RunnableHandleOrder objRunnable = new RunnableHandleOrder(context, strOrderID,
							strAppLogID, strAppPackage, strResult);

					HandlerThread Handle_Order = new HandlerThread("Thread_Handle_Order");
					Handle_Order.start();

					Handler mHandler = new Handler(Handle_Order.getLooper());
					mHandler.post(objRunnable);

					FinishActivity();
				}
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "ClickOkay", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		processActivityResult(requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignores resultCode apart from logging it and decides by checking again whether the package
	 * is installed. Example: code 30 with the package still present gives "fail - User Rejected".
	 * Any code other than 16 or 30 gives an empty result, so nothing is reported, but the activity
	 * still finishes.
	 */
	protected void processActivityResult(int requestCode, int resultCode)
	{
		try
		{
			Utils.Log(TAG, "processActivityResult request code = " + Utils.cStr(requestCode) + ", result code = " + Utils.cStr(resultCode));

			String strResult = "";
			if (requestCode == 16) {
				Utils.Log(TAG, "processActivityResult - Install Enterprise App ");
				String strInstalledVer = AppUtils.getAppVersionByPackage(strAppPackage);

				if(strInstalledVer.equals(""))
					strResult = "fail - User Rejected";
				else
					strResult = "success";
			}
			else if (requestCode == 30) {
				Utils.Log(TAG, "processActivityResult - UnInstallApp ");

				String strInstalledVer = AppUtils.getAppVersionByPackage(strAppPackage);

				if(strInstalledVer.equals(""))
					strResult = "success";
				else
					strResult = "fail - User Rejected";
			}

			Utils.Log(TAG, "App push result (after activity) " + strResult);

			// compareAndSet keeps the waiting thread's handler and onActivityResult from both
			// reporting the same order.
			if (!strResult.equals("") && resultReported.compareAndSet(false, true)) {
				RunnableHandleOrder objRunnable = new RunnableHandleOrder(context, strOrderID,
						strAppLogID, strAppPackage, strResult);

				HandlerThread Handle_Order = new HandlerThread("Thread_Handle_Order");
				Handle_Order.start();

				Handler mHandler = new Handler(Handle_Order.getLooper());
				mHandler.post(objRunnable);
			}

			FinishActivity();
		}
		catch (Exception ex) {
			Utils.LogError(TAG, "processActivityResult", ex);
		}
	}

	private void FinishActivity()
	{
		try {
			Utils.Log(TAG, "FinishActivity");
			inprogress = false;
			setResult(RESULT_OK, new Intent());
			finish();
		}
		catch(Exception e) {
			Utils.Log(TAG, "ActivityMsgAppPush FinishActivity Err = " + e.getMessage());
		}
	}

	// Waits on a separate thread for the app to be installed before running through remaining process
	private class RunnableHandleWaitForAppToInstall implements Runnable
	{
		private WaitForAppToInstallHandler mHandler = null;
		private String mstrAppPackage = null;
		private String mstrReturn = null;
		private int mReturnCode = 0;
		private boolean isDone = false; // Set once the app is found or the wait has timed out
		private int timeoutTime = 60000; // 1 minute
		private int timeToWaitEachPass = 10000; // 10 seconds

		public RunnableHandleWaitForAppToInstall (WaitForAppToInstallHandler mHandler, String strAppPackage, int ReturnCode)
		{
			Utils.Log(TAG, "on RunnableHandleWaitForAppToInstall, " + strAppPackage);

			this.mHandler = mHandler;
			this.mstrAppPackage = strAppPackage;
			this.mReturnCode = ReturnCode;
		}

		/**
		 * Sleeps before each check, so the earliest detection is after 10 seconds. With 60000 ms
		 * and 10000 ms passes, the sixth failed check brings timeoutTime to 0 and sends the
		 * failure. The single Message is sent at most once, because isDone stops the loop.
		 */
		public void run()
		{
			synchronized(this)
			{
				Message m = mHandler.obtainMessage();

				try
				{
					while (!this.isDone)
					{
						Thread.sleep(timeToWaitEachPass);

						//If App is found, send Handler message indicating the install completed
						if (!AppUtils.getAppVersionByPackage(mstrAppPackage).equals("")) {
							// An empty obj tells the handler that the app was found.
							m.obj = "";
							m.what = mReturnCode;
							mHandler.sendMessage(m);
							this.isDone = true;
						} else {
							timeoutTime -= timeToWaitEachPass;
							if (timeoutTime <= 0) {
								m.obj = "failed - unable to download app";
								m.what = mReturnCode;
								mHandler.sendMessage(m);
								this.isDone = true;
							}
						}
					}
				}
				catch (Exception ex) {
					Utils.LogError(TAG, "RunnableHandleWaitForAppToInstall", ex);
				}
			}
		}
	}

	// Handler for the thread that waits on Installing App from above
	private class WaitForAppToInstallHandler extends Handler
	{
		public WaitForAppToInstallHandler(Looper looper, Context context) {
			super(looper);
		}

		/**
		 * Runs on the wait thread's looper, not the main thread. An empty obj maps to result code
		 * 0 and anything else to -1, but processActivityResult re-checks the installed version
		 * either way.
		 */
		public void handleMessage(Message msg)
		{
			try {
				Utils.Log(TAG, "WaitForAppToInstallHandler.handleMessage received message.");
				int nResultCode = -1;

				if (msg != null) {
					// An empty result means the app was found
					if (msg.obj.equals("")) {
						nResultCode = 0;
					}
				}

				processActivityResult(msg.what, nResultCode);
			} catch (Exception ex) {
				Utils.LogError(TAG, "WaitForAppToInstallHandler.handleMessage", ex);
			}
			// Quits the wait thread's looper after its one message, which ends that thread.
			getLooper().quit();
		}
	};

	// Starts waiting on a separate thread until the app is installed
	private void WaitForAppToInstall(Context context, String strOrderID, String strAppLogID,
									 String strAppPackage, int ReturnCode)
	{
		Utils.Log(TAG, "WaitForAppToInstall started for app, " + strAppPackage);

		HandlerThread Handle_WaitForAppToDownload = new HandlerThread("Thread_Handle_Wait_For_App_To_Install");
		Handle_WaitForAppToDownload.start();

		WaitForAppToInstallHandler mHandler =  new WaitForAppToInstallHandler(Handle_WaitForAppToDownload.getLooper(), context);

		RunnableHandleWaitForAppToInstall objRunnable = new RunnableHandleWaitForAppToInstall(mHandler, strAppPackage, ReturnCode);
		// The runnable and its handler share one looper, so the result message is handled only
		// after run's sleep loop has returned.
		mHandler.post(objRunnable);
	}

	/**
	 * Sends one order's result to AppUtils.HandleOrderClosure_AppPush. The values are captured at
	 * construction.
	 */
	private class RunnableHandleOrder implements Runnable
	{
		private Context mContext = null;
		private String mstrOrderID = null;
		private String mstrAppPackage = null;
		private String mstrReturn = null;
		private String mstrAppLogID = null;

		public RunnableHandleOrder (Context context, String strOrderID, String strAppLogID,
				String strAppPackage,
									String strReturn)
		{
			Utils.Log(TAG, "on RunnableHandleOrder");

			this.mContext = context;
			this.mstrOrderID = strOrderID;
			this.mstrAppLogID = strAppLogID;
			this.mstrAppPackage = strAppPackage;
			this.mstrReturn = strReturn;
		}

		public void run()
		{
			synchronized(this)
			{
				try
				{
					AppUtils.HandleOrderClosure_AppPush(mContext, mstrOrderID, mstrAppLogID, mstrAppPackage, mstrReturn);
				}
				catch (Exception e)
				{
					Utils.LogError(TAG, "RunnableHandleOrder", e);
				}
				// Each order runs on a thread of its own, which ends with it.
				Looper.myLooper().quit();
			}
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String first, String second) {
		// Confirmation from a FragmentDialog takes the same path as the automatic ClickOkay.
		ClickOkay();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		ClickCancel();
	}
}
