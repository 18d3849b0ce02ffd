/*
 * Keeps per-thread download progress in the filedownlog table, one row per download path and
 * thread id. Each method opens a database from DownloadDbHelper and closes it before returning.
 * Rows must be created by insertProgress before updateProgress can change them; an update for a
 * missing pair changes nothing.
 */
package com.quanotra.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DownloadLogDao {
	private DownloadDbHelper dbHelper;
	
	public DownloadLogDao(Context context) {
		this.dbHelper = new DownloadDbHelper(context);
	}

	/**
	 * Keys and values are boxed Integers from columns 0 and 1. A path with no rows gives an empty
	 * map, and a repeated thread id keeps the last row read.
	 */
	public Map queryProgress(String downPath) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select threadid, downlength from filedownlog where downpath=?",
					new String[]{downPath});
		Map result = new HashMap();
		while (cursor.moveToNext()) {
			result.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		database.close();
		return result;
	}
	
	/**
	 * All rows are written in one transaction. If any insert throws, setTransactionSuccessful is
	 * skipped, so endTransaction rolls back every row and the exception propagates.
	 */
	public void insertProgress(String downPath, Map map) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			for (Object entry : map.entrySet()) {
				database.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] {downPath, ((Map.Entry)entry).getKey(), ((Map.Entry)entry).getValue()});
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		database.close();
	}
	
	/**
	 * Removes every row for the path, whatever its thread id.
	 */
	public void deleteProgress(String downPath) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.execSQL("delete from filedownlog where downpath=?", 
					new Object[] { downPath });
		} finally {
			database.close();
		}
	}
	
	/**
	 * The argument order follows the placeholders: value, then path, then key.
	 */
	public void updateProgress(String downPath, Map map) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			for (Object entry : map.entrySet()) {
				database.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
						new Object[] {((Map.Entry)entry).getValue(), downPath, ((Map.Entry)entry).getKey()});
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		database.close();
	}
}
