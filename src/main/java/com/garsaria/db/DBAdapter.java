/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper, which creates a single table
 * of server lines when the database is first created. open() hands back one shared writable
 * database and close() releases it; both lock on the adapter, so concurrent callers see a
 * consistent mDb.
 */
package com.garsaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

	public static final String LINE_NAME = "linename";
	public static final String LINE_VAL = "lineval";
	public static final String LINE_USABLE = "lineusable";
	public static final String LINE_DEFAULT = "linedefault";
	public static final String _ID = "_id";
	private static final String DATABASE_NAME = "gdzxt.db";
	public static final String LINE_SELECT_TABLE = "lineselectlist";
	/**
	 * All four data columns are TEXT, so boolean flags are kept as strings, while _id is an
	 * autoincrementing key.
	 */
	private static final String CREATE_LINE_TB = "CREATE TABLE IF NOT EXISTS "
			+ LINE_SELECT_TABLE
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ LINE_NAME
			+ " TEXT,"
			+ LINE_VAL
			+ " TEXT,"
			+ LINE_USABLE
			+ " TEXT,"
			+ LINE_DEFAULT
			+ " TEXT"
			+ ")";

	private DatabaseHelper mDbHelp;
	private SQLiteDatabase mDb;

	private static final int DATABASE_VERSION = 1;

	public DBAdapter(Context ctx) {
		mDbHelp = new DatabaseHelper(ctx);
	}

	/**
	 * 数据库打开
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase open() {
		synchronized (this) {
			// Reuses the cached handle, so repeated open() calls return the same database instead
			// of reopening it.
			if (mDb == null) {
				mDb = mDbHelp.getWritableDatabase();
			}
			return mDb;
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Closes through the helper and drops mDb, so open() after close() opens a fresh instance.
		synchronized (this) {
			if (mDbHelp != null) {
				mDbHelp.close();
			}
			mDb = null;
		}
	}

	/**
	 * 数据库的创建和升级
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 1 with no cursor factory; raising DATABASE_VERSION would route existing
			// databases through onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so the table exists before any
			// query.
			db.execSQL(CREATE_LINE_TB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
