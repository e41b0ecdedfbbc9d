/*
 * Abstract SQLite cache of SongboxListItemInfo items kept in a songbox_feed table, each item
 * serialized by a Freezer into the data blob alongside owner, timestamp and playback_id columns.
 * Subclasses choose the database name and how an item becomes a row, and every public operation
 * opens its own connection through getDb and closes it when done. Writes go through insertItems,
 * whose failed inserts fall back to replaceElements, and the replace paths first delete rows older
 * than a week. Reads thaw the blobs back into items and drop the whole cache when it belongs to
 * another user.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.JarResDBManagerHelper;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SongboxCache {
	
	private static final String LOG_PREFIX = "SongboxCache - ";
	/**
	 * Passed as the schema version to every DatabaseManager created in getDb.
	 */
	public static final int DB_VERSION = 3;

	protected abstract ContentValues createContentValues(SongboxListItemInfo d, String ownerUuid, boolean isNew, Freezer<SongboxListItemInfo> reuse) throws IOException;
	protected abstract String getDbName();
	protected abstract String getDbSizeLimit();
	
	public SQLiteDatabase getDb(Context ctx, boolean readonly) {
		DatabaseManager dbMgmt = new DatabaseManager(ctx, getDbName(), null, DB_VERSION, new JarResDBManagerHelper());
		
		SQLiteDatabase db = null;
		
		Exception lastException = null;
		
		// Read-only callers fall back to a writable database if opening for reading fails; a null
		// return means both attempts failed, and callers must check for it.
		if (readonly) {
			try {
				db = dbMgmt.getReadableDatabase();
			} catch (Exception e) {
				lastException = e;
				try {
					db = dbMgmt.getWritableDatabase();
				} catch (Exception e2) {
					lastException = e2;
				}
			}
		} else {
			try {
				db = dbMgmt.getWritableDatabase();
			} catch (Exception e) {
				lastException = e;
			}
		}
		if (null == db && lastException != null) {
			Log.e("unable to create database instance", lastException);
		}
		return db;	
	}
	
	/**
	 * Default projection for getElementsCursor and getLastSeen; subclasses that write extra
	 * columns override it.
	 */
	protected String[] getColumns() {
		String[] cols = {
				"_id", 
			    "data", 
			    "is_new",
			    "owner",
			    "timestamp",
			    "playback_id"
				};
		return cols;
	}
	
	public boolean insertItems(Context ctx, List<SongboxListItemInfo> data, boolean isNew) throws IOException {
		
		SQLiteDatabase db = null;
		
		try {
			String userId = User.getInstance(ctx).getUuid();
			
			db = getDb(ctx, false);
			if (null == db) {
				Log.e(LOG_PREFIX + "Could not open database for inserting new items.");
				return false;
			}
			
			long rowId;
			
			Freezer<SongboxListItemInfo> freezer = new Freezer<SongboxListItemInfo>();
			
			List<SongboxListItemInfo> tmp = new ArrayList<SongboxListItemInfo>();
			for (SongboxListItemInfo d : data) {
				ContentValues values = createContentValues(d, userId, isNew, freezer);
				rowId = db.insert("songbox_feed", null, values);
				Log.d(LOG_PREFIX + "Inserted element to Row ID" + rowId);
				// SQLiteDatabase.insert returns -1 on failure, such as a constraint conflict, and
				// those items are collected for the replace pass.
				if (rowId < 0) {
					tmp.add(d);
				}
			}
			
			// rows that could not be inserted are written again with replace
			replaceElements(ctx, tmp, isNew);
		} finally {
			if (db != null) 
				db.close();
		}
		
		return true;
	}
	
	public List<SongboxListItemInfo> getPage(int pageNumber, int pageSize) {
		
		List<SongboxListItemInfo> ret = new ArrayList<SongboxListItemInfo>();
		
		return ret;
	}
	
	public Cursor getElementsCursor(
			SQLiteDatabase db,
			String selection,
			String[] selectionArgs,
			String sortOrder,
			String limit
			) {
		Cursor ret = null;
		String[] cols = getColumns();
		
		if (null != db) {
			// The caller owns the returned cursor and must close it; it is null only when db is
			// null.
			ret = db.query("songbox_feed", cols, selection, selectionArgs, null, null, sortOrder, limit);
		}
		
		return ret;
	}
	
	
	public Cursor getElementsCursor(
			SQLiteDatabase db,
			String sqlQuery,
			String[] selectionArgs
			) {
		Cursor ret = null;
		
		if (null != db) {
			ret = db.rawQuery(sqlQuery, selectionArgs);
		}
		
		return ret;
	}
	
	public String getLastSeen(Context context) {
		String ret = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDb(context, true);
			
			if (null != db) {
				// Fetches the newest row by timestamp, limited to one; the result is null when the
				// table is empty or the database could not be opened.
				c = getElementsCursor(db, null, null, "timestamp DESC", "1");
			
				if (c.moveToFirst()) {
					// What playback_id holds depends on the subclass: the item's id in
					// ActiveSongboxCache, its history_id in SongboxFeedCache.
					ret = c.getString(c.getColumnIndex("playback_id"));
				}
			}
		} finally {
			if (null != db) db.close();
			if (null != c) c.close();
		}
		
		return ret;
	}
	
	public List<SongboxListItemInfo> getElements(Context ctx, String sortOrder, String limit) {
		List<SongboxListItemInfo> ret = new ArrayList<SongboxListItemInfo>();
		SQLiteDatabase db = getDb(ctx, true);
		
		if (null == db) {
			Log.e(LOG_PREFIX + "Could not open database for old items");
			return ret;
		}
		
		String[] cols = {
				"_id", 
			    "data", 
			    "is_new",
			    "owner"
				};
		
		Cursor c = null;
		try {
			c = db.query("songbox_feed", cols, null, null, null, null, sortOrder, limit);
			
			if (c.moveToFirst()) {
				Freezer<SongboxListItemInfo> freezer = new Freezer<SongboxListItemInfo>();
				
				String currentUserId = User.getInstance(ctx).getUuid();
				// Only the first row's owner is checked, on the assumption that all cached rows
				// were written for one user.
				String cachedUserId = c.getString(c.getColumnIndex("owner"));
				
				if ( StringUtils.compare(currentUserId, cachedUserId) != 0 ) {
					Log.d(LOG_PREFIX + "Songbox is for a different user.  Clearing the cache");
					// On a mismatch the cache is emptied and an empty list is returned rather than
					// another user's items.
					clearCache(ctx);
			
				} else {
					do  {
						ret.add(freezer.thaw(c.getBlob(c.getColumnIndex("data"))));
					} while (c.moveToNext());
				}
			}
		} catch (ClassNotFoundException e) {
			// A blob that fails to thaw ends the loop; items thawed before it are still returned.
			Log.e("Could not get songbox list item data", e);
		} catch (IOException e) {
			Log.e("Could not get songbox list item data", e);
		} finally {
			if (null != c) {
				c.close();
			}
			db.close();
		}
		
		return ret;
	}
	
	public List<SongboxListItemInfo> getAllElements(Context ctx, String order) {
		return getElements(ctx, order, null);
	}
	
	public boolean clearCache(SQLiteDatabase db) {
		int cnt;
		boolean success = false;
		if (null != db) {
			// A where clause of 1 deletes every row while still returning the count, so false
			// means either no open database or an already empty table.
			cnt = db.delete("songbox_feed", "1", null);
			if (cnt > 0) {
				success = true;
			} else {
				success = false;
			}
		}
		return success;
	}
	
	public boolean clearCache(Context ctx) {
		SQLiteDatabase db = getDb(ctx, false);
		
		boolean success;
		try {
			success = clearCache(db);
		} finally {
			if (null != db) db.close();
		}
		return success;
	}
	
	public List<SongboxListItemInfo> getAllElements(Context ctx) {
		return getAllElements(ctx, "timestamp DESC");
	}
	
	public boolean cleanOldItems(SQLiteDatabase db, Context ctx) {
		int cnt;
		
		if (null == db) {
			db = getDb(ctx, false);
		}
		
		boolean success = false;
		
		if (null != db) {
			try {
				long timestamp = System.currentTimeMillis()/1000;
				// drop entries older than one week (timestamps are in seconds)
				cnt = db.delete("songbox_feed", "timestamp < ?" , new String[] { "" + (timestamp - (7*24*60*60*1000/1000)) });
				Log.d("removed [" + cnt + "] follow user records");
				if (cnt > 0) {
					success = true;
				} else {
					success = false;
				}
			} catch (Exception e) {
				// Failures are logged and reported as false, so a cleanup error never stops the
				// replace that follows.
				Log.e("Couldn't clean old items");
			}
		}
		return success;
	}
	
	public boolean replaceElement(Context ctx, SongboxListItemInfo data, boolean isNew) throws IOException {
		
		if (null == data) return false;
		
		SQLiteDatabase db = null;
		
		try {
			String userId = User.getInstance(ctx).getUuid();
			
			db = getDb(ctx, false);
			if (null == db) {
				Log.e(LOG_PREFIX + "Could not open database for inserting new items.");
				return false;
			}
			
			long rowId;
			
			Freezer<SongboxListItemInfo> freezer = new Freezer<SongboxListItemInfo>();
			
			// Old rows are purged on the same connection before the new row is written.
			cleanOldItems(db, ctx);
			
			ContentValues values = createContentValues(data, userId, isNew, freezer);
			// replace inserts the row or, if it conflicts with an existing one on a unique key,
			// replaces that row.
			rowId = db.replace("songbox_feed", null, values);
			Log.d(LOG_PREFIX + "Replaced element to Row ID" + rowId);
			
		} finally {
			if (null != db) db.close();
		}
		
		return true;
	}
	
	public boolean replaceElements(Context ctx, List<SongboxListItemInfo> data, boolean isNew) throws IOException {
		
		// A null list returns false; an empty list still opens the database, purges old rows and
		// returns true.
		if (null == data) return false;
		
		SQLiteDatabase db = null;
		
		try {
			String userId = User.getInstance(ctx).getUuid();
			
			db = getDb(ctx, false);
			if (null == db) {
				Log.e(LOG_PREFIX + "Could not open database for inserting new items.");
				return false;
			}
			
			long rowId;
			
			Freezer<SongboxListItemInfo> freezer = new Freezer<SongboxListItemInfo>();
			
			cleanOldItems(db, ctx);
			
			for (SongboxListItemInfo d : data) {
				ContentValues values = createContentValues(d, userId, isNew, freezer);
				rowId = db.replace("songbox_feed", null, values);
				Log.d(LOG_PREFIX + "Replaced element to Row ID" + rowId);
			}
			
		} finally {
			if (null != db) db.close();
		}
		
		return true;
	}

	
}
