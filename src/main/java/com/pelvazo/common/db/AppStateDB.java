/*
 * Persists Serializable objects as blobs in one SQLite table, keyed by a string, with the time of
 * the last save. Every public method builds a fresh helper through getDB, does its work and closes
 * the database before it returns, so no connection is kept between calls. saveState overwrites any
 * row with the same key. loadState by default deletes the row once it has been read, so a second
 * default load of the same key returns null.
 */
package com.pelvazo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;

import java.io.Serializable;

/**
 * This is an abstracted database for persisting part of the applications
 * state in a way so that these state objects can be easily persisted.
 * 
 * Note: this class is not currently thread safe, so clients should be careful
 * not to make concurrent requests for the AppStateDB.
 */
public class AppStateDB {
	private static final String DATABASE_NAME = "app_state";
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "app_state";
	
	private Context mAppContext;
	
	/**
	 * The table is created from SQL_CREATE on first open. An upgrade from an older
	 * DATABASE_VERSION keeps the table but deletes every saved row.
	 */
	private static class AppStateDBHelper extends SQLiteOpenHelper{
		private final static String SQL_CREATE = "CREATE TABLE '" + TABLE_NAME + "' (" +
				"\"state_key\" STRING PRIMARY KEY NOT NULL," +
				"\"timestamp\" LONG NOT NULL," +
				"\"state\" BLOB NOT NULL" +
				");";
		
		public AppStateDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.delete(TABLE_NAME, null, null);
		}
		
	}
	
	/**
	 * A new helper is built on each call; readonly only selects a readable or a writable handle.
	 */
	private SQLiteDatabase getDB(boolean readonly){
		AppStateDBHelper dbMgmt = new AppStateDBHelper(mAppContext, DATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase db = null;
		if(readonly){
			db = dbMgmt.getReadableDatabase();
		}else{
			db = dbMgmt.getWritableDatabase();
		}
		return db;
	}
	
	public AppStateDB(Context appContext){
		mAppContext = appContext;
	}
	
	public <T extends Serializable> void saveState(final String key, T state){
		SQLiteDatabase db = null;
		try{
			db = getDB(false);
			Freezer<T> freezer = new Freezer<T>();
			
			ContentValues data = new ContentValues();
			data.put("state_key", key);
			data.put("timestamp", System.currentTimeMillis());
			data.put("state", freezer.freeze(state));
			
			// replace inserts the row, or overwrites the existing row when state_key already
			// exists.
			db.replace(TABLE_NAME, null, data);
		}catch(Exception ex){
			// Any failure, including freezing the object, is logged and swallowed, so the caller
			// cannot tell that the save was lost.
			Log.e("Problem saving application state.", ex);
		}finally{
			if(db!=null) db.close();
		}
	}
	
	public <T extends Serializable> T loadState(final String key){
		return loadState(key, true);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T loadState(final String key, boolean discardAfterCall){
		SQLiteDatabase db = null;
		try{
			db = getDB(false);
		}catch(Exception ex){
			Log.e("Problem loading application state.", ex);
			return null;
		}
		final Freezer<T> freezer = new Freezer<T>();
		T result = null;
		String query = 
				"select state" +
				" from " + TABLE_NAME + 
				" where state_key=?";
		final Cursor c = db.rawQuery(query, new String[]{String.valueOf(key)});
		// state_key is the primary key, so at most one row matches. A thaw error leaves result
		// null.
		while(c.moveToNext()){
			try{
				result = freezer.thaw(c.getBlob(0));
			}catch(Exception e){
				Log.e("AppStateDB", "Error thawing job", e);
			}
		}
		c.close();
		
		// The row is deleted even when thawing failed, so unreadable state is discarded along with
		// good state.
		if(discardAfterCall){
			db.delete(TABLE_NAME, "state_key = ?",
					new String[]{key});
		}
		db.close();
		
		return result;
	}
	
	public void removeState(final String key){
		SQLiteDatabase db = null;
		try{
			db = getDB(false);
		}catch(Exception e){
			Log.e("AppStateDB::removeState failed removing state", e);
			return;
		}
		
		db.delete(TABLE_NAME, "state_key = ?",
				new String[]{key});
		db.close();
	}
}
