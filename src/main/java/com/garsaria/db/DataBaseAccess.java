/*
 * Keeps one process-wide handle on the server-line table and offers replace-all, read and
 * update-by-value operations over it. getInstance opens the database with the first Context it
 * receives, and later calls reuse that handle until onDestroy closes it and clears the singleton,
 * after which getInstance builds a new one. Each write runs in its own transaction whose
 * exceptions are caught and printed rather than thrown. When the database is closed, writes do
 * nothing and the read returns null.
 */
package com.garsaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsaria.bean.ServerInfo;
import com.sollavio.apple.call.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DataBaseAccess {
	private static DataBaseAccess sInstance = null;
	/**
	 * The order fixed here is the column order of cursors returned by getServerInfo: name, value,
	 * usable, default.
	 */
	private static final String LINE_SELECT_COLUMNS[] = {
			DBAdapter.LINE_NAME, DBAdapter.LINE_VAL, DBAdapter.LINE_USABLE,
			DBAdapter.LINE_DEFAULT };
	private DBAdapter mDbAdapter; // database adapter
	private SQLiteDatabase mSQLiteDb; // database

	private final String LOGTAG = "DataBaseAccess";

	private DataBaseAccess() {

	}

	/**
	 * Synchronized so two first callers cannot build two instances; the Context argument is
	 * ignored once an instance exists.
	 */
	public static synchronized DataBaseAccess getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataBaseAccess();
			sInstance.initDataBaseAccess(context);
		}
		return sInstance;
	}

	private void initDataBaseAccess(Context context) {
		if (mDbAdapter == null) {
			mDbAdapter = new DBAdapter(context);
		}
		if (mSQLiteDb == null) {
			mSQLiteDb = mDbAdapter.open();
		}
	}

	/**
	 * DataBaseAccess life end
	 */
	public void onDestroy() {
		closeDataBaseAccess();
		resetInstance();
	}

	/**
	 * Replaces the whole table: all rows are deleted, then each entry becomes one row with its
	 * flags turned to text, e.g. Boolean.TRUE is stored as "true" and an unset flag as "null".
	 */
	public void insertServerInfo(List<ServerInfo> lineInfo) {
		// The delete commits in its own transaction before the insert transaction begins, so the
		// two steps are not one atomic unit.
		delServerInfo();
		ArrayList<ContentValues> lineValues = new ArrayList<ContentValues>();
		for (ServerInfo info : lineInfo) {
			ContentValues values = new ContentValues();
			values.put(DBAdapter.LINE_NAME, info.getServerName());
			values.put(DBAdapter.LINE_VAL, info.getServerVal());
			values.put(DBAdapter.LINE_USABLE,
					String.valueOf(info.getServerUsable()));
			values.put(DBAdapter.LINE_DEFAULT,
					String.valueOf(info.getServerDefault()));
			lineValues.add(values);
		}
		insertServerInfo(lineValues);
	}

	/**
	 * The caller owns the returned cursor and must close it; null means the database has been
	 * closed.
	 */
	public Cursor getServerInfo() {
		Cursor cursor = null;
		if (mSQLiteDb != null) {
			cursor = mSQLiteDb.query(DBAdapter.LINE_SELECT_TABLE,
					LINE_SELECT_COLUMNS, null, null, null, null, null);
		}
		return cursor;
	}
	
	public void updateServerInfo(ServerInfo info) {
		ContentValues values = new ContentValues();
		values.put(DBAdapter.LINE_NAME, info.getServerName());
		values.put(DBAdapter.LINE_VAL, info.getServerVal());
		values.put(DBAdapter.LINE_USABLE, String.valueOf(info.getServerUsable()));
		// As on the insert path, the default flag is put as its string
		// form.
		values.put(DBAdapter.LINE_DEFAULT, String.valueOf(info.getServerDefault()));
		
		if (mSQLiteDb != null) {
			 mSQLiteDb.beginTransaction();
			 try {
				 // Rows are matched by their value column, so every row sharing this value is
				 // overwritten, name included.
				 mSQLiteDb.update(DBAdapter.LINE_SELECT_TABLE, values, DBAdapter.LINE_VAL + "=?", new String[] { info.getServerVal() });
				 mSQLiteDb.setTransactionSuccessful();
				 } catch (Exception e) {
					 e.printStackTrace();
				 } finally {
					 mSQLiteDb.endTransaction();
				 }
		}
	}

	/**
	 * Synchronized on the class like getInstance, so clearing and creating the singleton cannot
	 * interleave.
	 */
	private static synchronized void resetInstance() {
		sInstance = null;
	}

	private void closeDataBaseAccess() {

		if (mDbAdapter != null) {
			mDbAdapter.close();
			mDbAdapter = null;
		}
		// Cleared so the data methods see a closed database and skip their work instead of using a
		// released handle.
		mSQLiteDb = null;
	}

	private void delServerInfo() {
		if (mSQLiteDb != null) {
			mSQLiteDb.beginTransaction();
			try {
				// A null where clause with no arguments deletes every row in the table.
				mSQLiteDb.delete(DBAdapter.LINE_SELECT_TABLE, null, null);
				mSQLiteDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.e(LOGTAG, "DataBaseAccess delContacts exception");
			} finally {
				mSQLiteDb.endTransaction();
			}
		}
	}

	private void insertServerInfo(ArrayList<ContentValues> lineValues) {
		// A null list or a closed database makes this a no-op; if an exception escapes the loop,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row of this
		// batch.
		if (lineValues != null && mSQLiteDb != null) {
			mSQLiteDb.beginTransaction();
			try {
				for (ContentValues values : lineValues) {
					mSQLiteDb.insert(DBAdapter.LINE_SELECT_TABLE, null, values);
				}
				mSQLiteDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.e(LOGTAG, "DataBaseAccess insertContacts exception");
			} finally {
				mSQLiteDb.endTransaction();
			}
		}
	}
}
