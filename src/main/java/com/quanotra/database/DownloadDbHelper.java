/*
 * SQLiteOpenHelper creates the filedownlog table the first time download.db is opened, and on any
 * version change drops and recreates it.
 */
package com.quanotra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens download.db, which holds the downloaded length of each thread of each download path.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int VERSION = 1;

	public DownloadDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION therefore discards every saved length instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		onCreate(db);
	}
}
