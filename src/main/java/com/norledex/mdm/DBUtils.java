package com.norledex.mdm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norledex.mdm.util.Utils;

/**
 * The app's SQLite database. It holds tblMessages, the notifications the server sent, which the
 * Settings "notes" page lists. A message whose order id is stored already raises that row's
 * msgcounter instead of adding a row.
 */
public class DBUtils {

	public final static String TAG = "AMTELMDM_DBUtils";

	private static final String DB_FILE = "norledexmdm.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MESSAGES = "tblMessages";

	private final DBHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context ctx) {
			super(ctx, DB_FILE, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT, "
					+ "sentfrom TEXT, sentdatetime TEXT, subject TEXT, body TEXT, msgsentmilli INTEGER, "
					+ "msgcounter INTEGER NOT NULL DEFAULT 1)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
			onCreate(db);
		}
	}

	public DBUtils(Context ctx) {
		mHelper = new DBHelper(ctx);
	}

	public DBUtils open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	/** All messages whose subject, body or sender holds strSearch ("" for all), newest first. */
	public Cursor FetchAll_Messages(String strSearch) {
		String like = "%" + Utils.cStr(strSearch) + "%";
		return mDb.query(TABLE_MESSAGES, null, "subject LIKE ? OR body LIKE ? OR sentfrom LIKE ?",
				new String[] { like, like, like }, null, null, "msgsentmilli DESC, _id DESC");
	}

	/** strAction "i" inserts a message (or counts a repeat of its order id); "d" deletes row strRowId. */
	public long RowMessage(String strOrderId, String strFrom, String strSentAt, String strSubject, String strBody,
			String strSentMilli, String strAction, String strRowId) {
		try {
			if (strAction.equals("d"))
				return mDb.delete(TABLE_MESSAGES, "_id = ?", new String[] { strRowId });

			if (strAction.equals("i")) {
				ContentValues values = new ContentValues();
				values.put("orderid", strOrderId);
				values.put("sentfrom", strFrom);
				values.put("sentdatetime", strSentAt);
				values.put("subject", strSubject);
				values.put("body", strBody);
				values.put("msgsentmilli", Utils.cLong(strSentMilli));

				Cursor c = mDb.query(TABLE_MESSAGES, new String[] { "_id", "msgcounter" }, "orderid = ?",
						new String[] { strOrderId }, null, null, null);
				try {
					if (c.moveToFirst()) {
						values.put("msgcounter", c.getInt(1) + 1);
						mDb.update(TABLE_MESSAGES, values, "_id = ?", new String[] { c.getString(0) });
						return c.getLong(0);
					}
				} finally {
					c.close();
				}
				return mDb.insert(TABLE_MESSAGES, null, values);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "RowMessage", e);
		}
		return -1;
	}

	/** Keeps the nKeep newest messages and deletes the rest. */
	public void DeleteOldMessages(int nKeep) {
		mDb.delete(TABLE_MESSAGES, "_id NOT IN (SELECT _id FROM " + TABLE_MESSAGES
				+ " ORDER BY msgsentmilli DESC, _id DESC LIMIT ?)", new String[] { String.valueOf(nKeep) });
	}

	/** "all" empties every table. */
	public void DeleteAllRows(String strWhich) {
		if (strWhich.equals("all"))
			mDb.delete(TABLE_MESSAGES, null, null);
	}
}
