/*
 * Keeps one-shot application state in an app_state table. saveState serializes an object under a
 * string key, and loadState returns it and then deletes the row, so each saved value can be read
 * back once. Each call opens its own writable database through AppStateDbHelper and closes it
 * before returning. Failures while saving are logged, not rethrown.
 */
package com.pelvazo.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.Serializer;

import java.io.IOException;
import java.io.Serializable;

/**
 * Create global application transient state table:
 * CREATE TABLE 'app_state' ("state_key" STRING PRIMARY KEY NOT NULL,"timestamp" LONG NOT NULL,"state" BLOB NOT NULL);
 */
public final class AppStateDb {

	private final static String STATE = "state";
	private final static String STATE_KEY = "state_key";
	private final static String TIMESTAMP = "timestamp";
	private final static String APP_STATE_TABLE = "app_state";
	
	public static SQLiteDatabase openDatabase(Context context) {
		// A new helper is built on every call; the database file is named app_state, like its
		// table.
		final AppStateDbHelper helper = new AppStateDbHelper(context, "app_state");
		return helper.getWritableDatabase();
	}
	public static void saveState(Context context, String key, Serializable data) 
	throws IOException {
		SQLiteDatabase db = null;
		try {
			db = openDatabase(context);
			final Serializer <Serializable>t = new Serializer<Serializable>();
			final ContentValues cv = new ContentValues();
			// state_key is the primary key, so replace overwrites: saving key "x" twice leaves
			// only the second blob and timestamp.
			cv.put(STATE_KEY, key);
			cv.put(TIMESTAMP, System.currentTimeMillis());
			cv.put(STATE, t.serialize(data));
			// only one is saved
			db.replace(APP_STATE_TABLE, null, cv);
		} catch (Exception ex ) {
			Log.verboseWithThrowable("Problem saving application state." , ex);
		} finally {
			// db stays null if opening failed, so close is only attempted on a database that
			// actually opened.
			if (null != db) {
				db.close();
			}
		}
	}
	public static Object loadState(Context context, String key) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase(context);			
		} catch (Exception ex) {
			Log.verboseWithThrowable("Problem loading application state." , ex);
			return null;
		}
		Object result = null;
		final Serializer <Serializable>t = new Serializer<Serializable>();
		final Cursor cursor = db.rawQuery("select " + STATE  + " from " + 
				APP_STATE_TABLE + " where " + STATE_KEY + " = ?", new String[] {key});
		// If several rows were to match, the last one that deserializes wins; a blob that fails to
		// deserialize is logged and leaves result unchanged.
		while (cursor.moveToNext()) {
			try {
				result = t.deserialize(cursor.getBlob(0));
			} catch (Exception ex) {
				Log.verboseTaggedWithThrowable("AppStateDB", "Error thawing job", ex);
			}
		}
		cursor.close();
		// The row is deleted even when it could not be deserialized, so a second loadState for the
		// same key returns null.
		db.delete(APP_STATE_TABLE, STATE_KEY + " = ?", new String[] {key});
		db.close();
		return result;
	}
}
