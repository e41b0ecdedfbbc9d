package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.db.SQLiteCursorLoader;
import com.pelvazo.common.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A database of store song preview history.
 * There is a single global table for all stores and historical PreviewHistoryDb entries.
 */
public class PreviewHistoryDb {
	
	private static final String TABLE_NAME = "preview_history";
	private static final String DATABASE_NAME = "preview_history";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Cap on rows kept in the table across all stores together, not per store.
	 */
	private static final int MAX_RECORDS_COUNT = 100;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STORE_NAME = "store_name";
	public static final String COLUMN_SONG_ID = "song_id";
	public static final String COLUMN_ARTIST = "artist";
	public static final String COLUMN_ALBUM = "album";
	public static final String COLUMN_SONG = "song";
	public static final String COLUMN_ALBUM_ART = "album_art_url";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	
	/**
	 * One shared manager per process; created lazily in getDbMgr and cleared by close() so the
	 * next call rebuilds it.
	 */
	private static DatabaseManager mDBMgr = null;

    public static void close() {
        if (mDBMgr != null) {
            mDBMgr.close();
            mDBMgr = null;
        }
    }

	public static SQLiteOpenHelper getDbMgr(Context context) {
		// Locks on the class, so all callers are serialized regardless of the Context passed.
		synchronized (PreviewHistoryDb.class) {
			if (null == mDBMgr) {
				Log.d("PreviewHistoryDb::getDbMgr: creating manager");
				mDBMgr = new DatabaseManager(context, DATABASE_NAME, null, 
						DATABASE_VERSION, new ResRawDBManagerHelper(context));
			}
		}
		return mDBMgr;
	}
	
	/**
	 * The readOnly flag is ignored and a writable database is always requested. If opening fails
	 * the error is logged and rethrown to the caller.
	 */
	public static SQLiteDatabase getDB(Context ctx, boolean readOnly) {
		SQLiteDatabase db = null;
		SQLiteOpenHelper dbMgmt = getDbMgr(ctx);
		try {
			synchronized (ctx) {
				db = dbMgmt.getWritableDatabase();
			}
		} catch (Exception e) {
			Log.e("unable to create database instance", e);
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
		return db;
	}
	
	/** Returns a cursor loader for the preview history table. */
	public static SQLiteCursorLoader getCursorLoader(Context context, 
			String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
		return new SQLiteCursorLoader(context, getDbMgr(context), TABLE_NAME, columns, selection, selectionArgs, 
				sortOrder, limit);
	}
	
	/** Adds the given preview info to the database and returns the PreviewInfo updated with id. */
	public static DBPreviewInfo addPreviewInfo(Context context, PreviewInfo info) 
			throws SQLiteException, IOException {
		// Remove the song if previously in preview history (avoid duplicates)
		deletePreviewInfoBySongId(context, info.mSongId);
		
		SQLiteDatabase db = getDB(context, false);
		// Delete old entries
		deleteOldRecords(db, MAX_RECORDS_COUNT-1);
		// The id returned by replace is -1 on failure, and that value is passed into DBPreviewInfo
		// unchecked.
		long id = db.replace(TABLE_NAME, null, info.toContentValues());
		return new DBPreviewInfo(id, info);
	}
	
	/** Deletes all records except for the newest maxCount. */
	private static void deleteOldRecords(SQLiteDatabase db, int maxCount) throws SQLiteException {
		// maxCount is concatenated rather than bound; it is an int, so only numbers reach the SQL.
		// Ties on timestamp are cut arbitrarily by the limit.
		SQLiteStatement stmt = 
			db.compileStatement("DELETE from " + TABLE_NAME + " where " + COLUMN_ID + " not in " +
					"(select " + COLUMN_ID + " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " desc limit " + maxCount + ")");
		try {
			stmt.execute();
		} finally {
			// Closed in finally so the compiled statement is released even when execute throws.
			stmt.close();
		}
	}
	
	/** Deletes preview info for the given database id. */
	public static void deletePreviewInfo(Context context, long id) throws SQLiteException {
		SQLiteDatabase db = getDB(context, false);
		SQLiteStatement stmt = 
			db.compileStatement("DELETE from " + TABLE_NAME + " where " + COLUMN_ID + "=?");
		try {
			stmt.bindLong(1, id);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
	
	/** Deletes preview info for the store's song with the given id. */
	public static void deletePreviewInfoBySongId(Context context, String songId) throws SQLiteException {
		SQLiteDatabase db = getDB(context, false);
		SQLiteStatement stmt = 
			db.compileStatement("DELETE from " + TABLE_NAME + " where " + COLUMN_SONG_ID + "=?");
		try {
			stmt.bindString(1, songId);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
	
	/** Returns list of PreviewInfos for the given store. */
	public static List<DBPreviewInfo> getPreviewInfoList(Context context, String storeName) throws SQLiteException {
		ArrayList<DBPreviewInfo> result = new ArrayList<DBPreviewInfo>();
		SQLiteDatabase db = getDB(context, true);
		// Rows come newest first because the query orders by timestamp descending.
		Cursor cursor = getPreviewInfoCursor(db, storeName);
		try {
			while (cursor.moveToNext()) {
				DBPreviewInfo info = readPreviewInfo(cursor);
				// Stops at the first row that fails to parse, so later valid rows are dropped from
				// the result.
				if (null == info)
					break;
				result.add(info);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	/** Returns cursor that fetches all preview info records for the given store. */
	public static Cursor getPreviewInfoCursor(SQLiteDatabase db, String storeName) throws SQLiteException {
		// storeName is bound as an argument, so a null storeName would not match rows with a null
		// store.
		final Cursor cursor = db.rawQuery(
		      "SELECT * from " + TABLE_NAME +
		      " where " + COLUMN_STORE_NAME + "=?" + 
		      " order by " + COLUMN_TIMESTAMP + " desc",
		      new String[] {storeName});
		return cursor;
	}
	
	/** Returns DBPreviewInfo for the given id or null if one wasn't found. */
	public static DBPreviewInfo getPreviewInfo(Context context, long id) throws SQLiteException {
		SQLiteDatabase db = getDB(context, true);
		Cursor cursor = db.rawQuery(
		      "SELECT * from " + TABLE_NAME +
		      " where " + COLUMN_ID + "=?",
		      new String[] {String.valueOf(id)});
		try {
			if (cursor.moveToFirst()) {
				return readPreviewInfo(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/** Returns the PreviewInfo for the given store's songId or null if one wasn't found. */
	public static DBPreviewInfo getPreviewInfoBySongId(Context context, String songId) throws SQLiteException {
		SQLiteDatabase db = getDB(context, true);
		Cursor cursor = db.rawQuery(
		      "SELECT * from " + TABLE_NAME +
		      " where " + COLUMN_SONG_ID + "=?",
		      new String[] {songId});
		try {
			if (cursor.moveToFirst()) {
				return readPreviewInfo(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/** Returns a DBPreviewInfo parsed from the cursor location or null if failed. */
	public static DBPreviewInfo readPreviewInfo(Cursor cursor) throws SQLiteException {
		// Guards against a cursor not positioned on a row, which would otherwise throw in getLong.
		if (cursor.isBeforeFirst() || cursor.isAfterLast())
			return null;
		try {
			// getColumnIndexOrThrow failures and type errors are caught below and turned into a
			// null result.
			DBPreviewInfo info = new DBPreviewInfo(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
			info.mStoreName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STORE_NAME));
			info.mSongId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SONG_ID));
			info.mArtist = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ARTIST));
			info.mAlbum = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM));
			info.mSongTitle = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SONG));
			info.mAlbumArtUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ALBUM_ART));
			info.mTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP));
			return info;
		} catch (Exception e) {
			Log.e("Failed to read preview info", e);
			return null;
		}
	}
	
	/**
	 * Container for preview information.
	 */
	public static class PreviewInfo {
		public String mStoreName = null;
		public String mSongId = null;
		public String mArtist = null;
		public String mAlbum = null;
		public String mSongTitle = null;
		public String mAlbumArtUrl = null;
		/**
		 * Defaults to creation time, so a new info sorts as newest unless the caller overrides it.
		 */
		public long mTimestamp = System.currentTimeMillis();
		
		public PreviewInfo() {
		}
		
		public PreviewInfo(PreviewInfo source) {
			mStoreName = source.mStoreName;
			mSongId = source.mSongId;
			mArtist = source.mArtist;
			mAlbum = source.mAlbum;
			mSongTitle = source.mSongTitle;
			mAlbumArtUrl = source.mAlbumArtUrl;
			mTimestamp = source.mTimestamp;
		}
		
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put(COLUMN_STORE_NAME, mStoreName);
			values.put(COLUMN_SONG_ID, mSongId);
			values.put(COLUMN_ARTIST, mArtist);
			values.put(COLUMN_ALBUM, mAlbum);
			values.put(COLUMN_SONG, mSongTitle);
			values.put(COLUMN_ALBUM_ART, mAlbumArtUrl);
			values.put(COLUMN_TIMESTAMP, mTimestamp);
			return values;
		}
		
		public Song toSong() {
			Song song = new Song();
			song.artist = mArtist;
			song.album = mAlbum;
			song.title = mSongTitle;
			return song;
		}
	}
	
	/**
	 * Container for PreviewInfo read from the preview history database table.
	 */
	public static class DBPreviewInfo extends PreviewInfo {
		/**
		 * Row id from the table; -1 when built from a failed replace.
		 */
		public final long mId;
		
		public DBPreviewInfo(long id) {
			mId = id;
		}
		
		public DBPreviewInfo(long id, PreviewInfo source) {
			super(source);
			mId = id;
		}
	}
}
