package com.norledex.mdm.util;

import android.content.Context;
import android.text.TextUtils;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.ActivityMsgAppPush;

import java.util.Vector;

/**
 * The app orders ("maref") waiting on the device, kept in PS under one key (Constants.OrdersQueue,
 * which the server's settings load fills). Records are separated by the queue's separator char
 * ('%'), the fields of a record by "@##@":
 * [0] order type ("maref"), [1] state, [2] order id, [3] app log id,
 * [4] app info "action@#@apptype@#@appname@#@package@#@url" (as AppUtils.HandleAppPush reads it).
 * A record the user left without a choice gets state "deferred"; only the ping's retry
 * (processQueue("pending")) takes it again.
 */
public class MyQueue {
	public static final String TAG = "AMTELMDM_MyQueue";

	private static final String FieldSep = "@##@";
	private static final String State_Deferred = "deferred";

	private Context mContext;
	private String mKey;
	private char mSep;

	public MyQueue(Context ctx, String strKey, char chSep) {
		mContext = Utils.GetContext(ctx);
		mKey = strKey;
		mSep = chSep;
	}

	public Vector<String> Queue() {
		return Records(new DataContext(mContext), mKey, mSep);
	}

	/**
	 * Unless an order is already on screen, hands the next order to AppUtils.HandleAppPush. An order
	 * that ends at once (a result without a prompt) is closed here, which takes the next one.
	 */
	public void processQueue(String strFrom) {
		Vector<String> f = null;
		try {
			synchronized (MyQueue.class) {
				if (ActivityMsgAppPush.inprogress) {
					Utils.Log(TAG, "processQueue from " + strFrom + ": an order is in progress");
					return;
				}
				for (String strRecord : Queue()) {
					Vector<String> rf = Fields(strRecord);
					if (strFrom.equalsIgnoreCase("pending") || !Utils.getVectorElement(rf, 1).equalsIgnoreCase(State_Deferred)) {
						f = rf;
						break;
					}
				}
				if (f == null)
					return;
				ActivityMsgAppPush.inprogress = true;
			}
			String strOrderID = Utils.getVectorElement(f, 2);
			String strAppLogID = Utils.getVectorElement(f, 3);
			String strAppInfo = Utils.getVectorElement(f, 4);
			Utils.Log(TAG, "processQueue from " + strFrom + ": order " + strOrderID + ", applogid " + strAppLogID);

			String strResult = Utils.cStr(AppUtils.HandleAppPush(mContext, strOrderID, strAppLogID, strAppInfo));
			if (!strResult.equals("")) {
				ActivityMsgAppPush.inprogress = false;
				String[] arrInfo = strAppInfo.split("@#@");
				AppUtils.HandleOrderClosure_AppPush(mContext, strOrderID, strAppLogID, arrInfo.length > 3 ? arrInfo[3] : "", strResult);
			}
		} catch (Exception e) {
			if (f != null)
				ActivityMsgAppPush.inprogress = false;
			Utils.LogError(TAG, "processQueue", e);
		}
	}

	/**
	 * Takes the order off the queue. nState: 1 completed (server acknowledged), 2 success, 3 fail,
	 * 4 cancelled after the prompt.
	 */
	public void popMessage(String strAppLogID, int nState, String strResult) {
		Utils.Log(TAG, "popMessage applogid " + strAppLogID + ", state " + nState + ", result " + strResult);
		Remove(new DataContext(mContext), mKey, mSep, strAppLogID);
	}

	public static void popQueueByAppLogID(String strAppLogID) {
		Remove(new DataContext(), Constants.OrdersQueue, '%', strAppLogID);
	}

	/**
	 * The user left the order's prompt without a choice: it stays queued as deferred.
	 */
	public static void changeMessageState(String strAppLogID) {
		try {
			synchronized (MyQueue.class) {
				DataContext dc = new DataContext();
				Vector<String> records = Records(dc, Constants.OrdersQueue, '%');
				for (int i = 0; i < records.size(); i++) {
					Vector<String> f = Fields(records.elementAt(i));
					if (Utils.getVectorElement(f, 3).equalsIgnoreCase(Utils.cStr(strAppLogID))) {
						while (f.size() < 2)
							f.add("");
						f.set(1, State_Deferred);
						records.set(i, TextUtils.join(FieldSep, f));
					}
				}
				Save(dc, Constants.OrdersQueue, '%', records);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "changeMessageState", e);
		}
	}

	// app log ids are compared ignoring case (ReceiverAck passes it lower-cased)
	public static boolean checkQueueByAppLogID(String strAppLogID) {
		for (String strRecord : Records(new DataContext(), Constants.OrdersQueue, '%')) {
			if (Utils.getVectorElement(Fields(strRecord), 3).equalsIgnoreCase(Utils.cStr(strAppLogID)))
				return true;
		}
		return false;
	}

	/**
	 * The fields of the first queued order for this package and action ("install"/"uninstall"), or
	 * null.
	 */
	public static Vector<String> FindApp(String strPackage, String strAction) {
		for (String strRecord : Records(new DataContext(), Constants.OrdersQueue, '%')) {
			Vector<String> f = Fields(strRecord);
			String[] arrInfo = Utils.getVectorElement(f, 4).split("@#@");
			if (arrInfo.length > 3 && Utils.cStr(arrInfo[3]).equalsIgnoreCase(Utils.cStr(strPackage))
					&& Utils.cStr(arrInfo[0]).equalsIgnoreCase(Utils.cStr(strAction)))
				return f;
		}
		return null;
	}

	private static Vector<String> Records(DataContext dc, String strKey, char chSep) {
		Vector<String> records = new Vector<String>();
		try {
			for (String strRecord : Utils.split(Utils.cStr(dc.getPS(strKey)), chSep)) {
				if (!Utils.cStr(strRecord).equals(""))
					records.add(Utils.cStr(strRecord));
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "Records", e);
		}
		return records;
	}

	private static void Save(DataContext dc, String strKey, char chSep, Vector<String> records) {
		dc.setPS(strKey, TextUtils.join(String.valueOf(chSep), records));
	}

	private static void Remove(DataContext dc, String strKey, char chSep, String strAppLogID) {
		try {
			synchronized (MyQueue.class) {
				Vector<String> records = Records(dc, strKey, chSep);
				for (int i = records.size() - 1; i >= 0; i--) {
					if (Utils.getVectorElement(Fields(records.elementAt(i)), 3).equalsIgnoreCase(Utils.cStr(strAppLogID)))
						records.remove(i);
				}
				Save(dc, strKey, chSep, records);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "Remove", e);
		}
	}

	private static Vector<String> Fields(String strRecord) {
		Vector<String> f = new Vector<String>();
		for (String s : strRecord.split(FieldSep, -1))
			f.add(Utils.cStr(s));
		return f;
	}
}
