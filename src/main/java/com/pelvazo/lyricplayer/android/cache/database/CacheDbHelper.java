/*
 * Wraps a ScriptDatabaseHelper built for one database name and schema version, and gives
 * subclasses openers that return null instead of throwing. Callers own each database they receive
 * and must close it, as clearTable does.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.database.RawResourceScriptProvider;
import com.pelvazo.common.database.ScriptDatabaseHelper;

/**
 * Top-level helper for cache database operations.
 */
public class CacheDbHelper {
	private ScriptDatabaseHelper helper;

	/**
	 * Create the helper for the named database and version.
	 */
	public CacheDbHelper (Context context, String dbName, 
			int dbVersion) {
		helper = new ScriptDatabaseHelper (context, dbName, dbVersion,
				new RawResourceScriptProvider (context));
	}

	/**
	 * Return a readable database instance or null if unable to open.
	 */
	public final SQLiteDatabase getReadableDatabase () {
		// If the read-only open fails for any reason, this falls back to a writable open; if that
		// also fails, the error is logged and null is returned.
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception ex) {
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				Log.verboseWithThrowable("unable to create database instance", e);
			}
		}
		return db;
	}

	public final SQLiteDatabase getWritableDatabase () {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception ex) {
			Log.verboseWithThrowable("unable to create database instance", ex);
		}
		return db;
	}

	public final void clearTable (String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			try {
				// A null where clause deletes every row. The database is closed even if the delete
				// throws, and nothing happens if it could not be opened.
				db.delete (tableName, null, null);
			} finally {
				db.close();
			}
		}
	}
}
