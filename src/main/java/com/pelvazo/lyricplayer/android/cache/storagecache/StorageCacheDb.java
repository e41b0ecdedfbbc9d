/*
 * Keeps the index of an on-disk cache in a SQLite file under the app's external cache directory:
 * one row per cached item, with that item's stream rows and key/value extra rows tied to it by the
 * item id. getDir resolves and caches the directory, and getDb lazily builds a DatabaseManager on
 * the index file in that directory; every public read or write goes through getDb first and turns
 * a failure into a CompletionCode or CallResult instead of throwing. Items are read whole by uri
 * and written as a header row followed by stream deletion and a full rewrite of extras.
 * Maintenance queries mark expired items, list non-normal items and choose least recently used
 * items once the stored total passes a limit. close drops the cached manager and directory so the
 * next call reopens both.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.DatabaseManager.Helper;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.lyricplayer.android.cache.storagecache.ItemHeadDataImpl.Status;
import com.pelvazo.lyricplayer.android.cache.storagecache.ItemHeadDataImpl.StreamHeadData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Exceptions inside the public methods are logged and mapped to codes such as DB_READ_FAILED or
 * DB_WRITE_FAILED, so callers test the returned code or data rather than catching.
 */
class StorageCacheDb {

	//--------------------------------------------------------------------------------------------------------------------------
	// DB constants
	//--------------------------------------------------------------------------------------------------------------------------

	private static final String DATABASE_SCRIPT_BASE_NAME = "storage_cache";
	/**
	 * The index file is created inside the directory from getDir, so it sits next to the cached
	 * files themselves.
	 */
	private static final String DATABASE_FILE_NAME = "index.db";
	/**
	 * Passed to DatabaseManager together with the helper and DATABASE_SCRIPT_BASE_NAME when the
	 * database is first opened.
	 */
	private static final int DATABASE_VERSION = 1;


	/**
	 * Item header rows; COL_ITEMS_ID is the key that stream and extra rows point at.
	 */
	private static final String TABLE_ITEMS = "tableItems";
	private static final String COL_ITEMS_ID = "colItemId";
	private static final String COL_ITEMS_URI = "colItemUri";
	private static final String COL_ITEMS_STATUS = "colItemStatus";
	private static final String COL_ITEMS_TIME_EXPIRE = "colItemTimeExpire";
	private static final String COL_ITEMS_TIME_LAST_ACCESS = "colItemTimeLastAccess";

	/**
	 * Stream rows per item; a null or empty stream uri is stored as "" and read back as null.
	 */
	private static final String TABLE_STREAMS = "tableStreams";
	private static final String COL_STREAMS_ITEM_ID = "colStreamItemId";
	private static final String COL_STREAMS_URI = "colStreamUri";
	private static final String COL_STREAMS_FILE = "colStreamFile";
	private static final String COL_STREAMS_SIZE = "colStreamSize";


	/**
	 * Free-form key/value pairs per item; empty keys or values are stored as SQL NULL.
	 */
	private static final String TABLE_EXTRAS = "tableExtras";
	private static final String COL_EXTRAS_ITEM_ID = "colExtraItemId";
	private static final String COL_EXTRAS_KEY = "colExtraKey";
	private static final String COL_EXTRAS_VALUE = "colExtraValue";

	

	//--------------------------------------------------------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------------------------------------------------------

	private final Context mContext;
	/**
	 * Name of the subdirectory created under the external cache directory.
	 */
	private final String mDirName;
	/**
	 * Built once in the constructor and reused each time getDb creates a new DatabaseManager after
	 * close.
	 */
	private final Helper mDbMgrHelper;

	/**
	 * Read by getDir and getDb; while false both return STORAGE_DISABLED, but an already open
	 * manager is not closed.
	 */
	private boolean mEnabled;
	/**
	 * Created lazily by getDb and cleared by close; null means the database must be reopened.
	 */
	private DatabaseManager mDbMgr;
	/**
	 * Cached result of getDir so the storage checks and mkdirs run only until one call succeeds.
	 */
	private File mDir;


	
	//--------------------------------------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------------------------------------
	
    public StorageCacheDb(Context context, String dirName) {
    	mContext = context;
        mDirName = dirName;
        mDbMgrHelper = new ResRawDBManagerHelper(mContext);
        mEnabled = true;
    }


	
	//--------------------------------------------------------------------------------------------------------------------------
    // Enabling/Disabling
	//--------------------------------------------------------------------------------------------------------------------------

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean value) {
		mEnabled = value;
	}
	

	/**
	 * After this the next getDb or getDir call resolves the directory again and opens a fresh
	 * DatabaseManager.
	 */
	public synchronized void close() {
		if (mDbMgr != null)
			mDbMgr.close();
		mDbMgr = null;
		mDir = null;
	}
	
	
	/**
	 * Checks run in order: disabled, cached directory, storage availability, external cache dir,
	 * then create the subdirectory if absent; only a success is cached in mDir, so failures are
	 * retried on the next call.
	 */
	public synchronized CallResult<File> getDir() {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
		CallResult<File> out = CallResult.forCode(code);
		
		if (!mEnabled) {
			Log.d("StorageCacheDb::getDb: storage disiabled");
			out = CallResult.forCode(CompletionCode.STORAGE_DISABLED);
		} else if (mDir != null) {
			out = CallResult.forData(mDir);
		} else if (!AndroidUtils.hasStorage(true)) {
			Log.d("StorageCacheDb::getDb: storage not available");
			out = CallResult.forCode(CompletionCode.STORAGE_NOT_AVAILABLE);
		} else {
	        File rootDir = mContext.getExternalCacheDir();
	        if (rootDir == null) {
				Log.d("StorageCacheDb::getDb: getExternalCacheDir failed");
				out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
	        } else {
		        File myDir = new File(rootDir, mDirName);
		        if (myDir.exists()) {
		        	mDir = myDir;
		        	out = CallResult.forData(mDir);
		        } else if (!myDir.mkdirs()) {
					Log.d("StorageCacheDb::getDb: mkdirs failed[" + myDir.getAbsolutePath() + "]");
					out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		        } else {
		        	mDir = myDir;
		        	out = CallResult.forData(mDir);
		        }
	        }
		}

		return out;
	}
	
	
	/**
	 * Synchronized so two threads cannot each create a DatabaseManager; the nested getDir call is
	 * allowed because Java monitors are reentrant.
	 */
	private synchronized CallResult<SQLiteDatabase> getDb() {
		CallResult<SQLiteDatabase> out = null;
        try {
			if (!mEnabled) {
				Log.d("StorageCacheDb::getDb: disabled");
				out = CallResult.forCode(CompletionCode.STORAGE_DISABLED);
			} else {
	    		// The manager is built only once per open cycle; if getDir fails, out already
	    		// holds that failure and the open step below is skipped because mDbMgr stays null.
	    		if (mDbMgr == null) {
	    			CallResult<File> dir = getDir();
	    			if (CallResult.isNoData(dir)) {
	    				Log.d("StorageCacheDb::getDb: getDir failed");
	    				out = CallResult.forFailure(dir);
	    			} else {
	    				File dbFile = new File(dir.mData, DATABASE_FILE_NAME);
	    				mDbMgr = new DatabaseManager(mContext, dbFile.getAbsolutePath(), null, DATABASE_VERSION, mDbMgrHelper, DATABASE_SCRIPT_BASE_NAME);
	    			}
	    		}
	    		if (mDbMgr != null) {
	    			// Any exception while opening is caught below and reported as
	    			// DB_COULD_NOT_OPEN, the same code as a null database.
	    			SQLiteDatabase db = mDbMgr.getWritableDatabase();
	    			if (db == null) {
						Log.d("StorageCacheDb::getDb: couldn't open db");
						out = CallResult.forCode(CompletionCode.DB_COULD_NOT_OPEN);
	    			} else {
	    				out = CallResult.forData(db);
	    			}
	    		}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::getDb: failed", exception);
			out = CallResult.forCode(CompletionCode.DB_COULD_NOT_OPEN);
        }
		return out;
	}


	
	/**
	 * An empty uri returns code OK with no item, and a uri with no matching row returns data null,
	 * so both cases differ from the failure codes a caller gets when the database cannot be read.
	 */
	public CallResult<ItemHeadDataImpl> getItemByUri(String uri) {
		CallResult<ItemHeadDataImpl> out = null;
        try {
			if (TextUtils.isEmpty(uri)) {
				Log.d("StorageCacheDb::getItemByUri: no uri");
				out = CallResult.forCode(CompletionCode.OK);
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::getItemByUri: getDb failed:" + db);
					out = CallResult.forFailure(db);
				} else {
					String[] cols = {COL_ITEMS_ID, COL_ITEMS_STATUS, COL_ITEMS_TIME_EXPIRE, COL_ITEMS_TIME_LAST_ACCESS};
					Cursor c = null;
					try {
						// Column order in cols fixes the indexes 0 to 3 read below.
						c = db.mData.query(TABLE_ITEMS, cols, COL_ITEMS_URI + "=?", new String[] { uri }, null, null, null);
						if (c == null) {
							out = CallResult.forData(null);
						} else if (!c.moveToFirst()) {
							out = CallResult.forData(null);
						} else {
							ItemHeadDataImpl item = new ItemHeadDataImpl();
							item.mUri = uri;
							item.mDbItemId = c.getLong(0);
							// Status ints not matching any Status map to UNKNOWN rather than
							// failing the read.
							item.mStatus = intToItemStatus(c.getInt(1));
							item.mTimeExpire = c.getLong(2);
							item.mTimeLastAccess = c.getLong(3);

							String[] selectionArgs = { Long.toString(item.mDbItemId) };
							cols = new String[] { COL_STREAMS_URI, COL_STREAMS_FILE, COL_STREAMS_SIZE };
							// The item cursor is closed before the stream query reuses the
							// variable; the outer finally closes it only when an exception hits
							// before this point.
							c.close();
							c = null;
							try {
								c = db.mData.query(TABLE_STREAMS, cols, COL_STREAMS_ITEM_ID + "=?", selectionArgs, null, null, null);
								boolean run = c != null && c.moveToFirst();
								while (run) {
									ItemHeadDataImpl.StreamHeadData streamData = new ItemHeadDataImpl.StreamHeadData();
									streamData.mUri = c.getString(0);
									// updateItemStream stores a null uri as "", so this restores
									// null and the map key matches the caller's original null key.
									if (TextUtils.isEmpty(streamData.mUri))
										streamData.mUri = null;
									streamData.mFileName = c.getString(1);
									streamData.mSize = c.getLong(2);
									// Streams are keyed by uri, so the item holds at most one
									// entry per uri.
									item.mStreamHeads.put(streamData.mUri, streamData);
									run = c.moveToNext();
								}
							} finally {
								if (c != null)
									c.close();
							}

							cols = new String[] {COL_EXTRAS_KEY, COL_EXTRAS_VALUE};
							c = null;
							try {
								// Reuses selectionArgs, the item id as text, for the extras
								// lookup.
								c = db.mData.query(TABLE_EXTRAS, cols, COL_EXTRAS_ITEM_ID + "=?", selectionArgs, null, null, null);
								boolean run = c != null && c.moveToFirst();
								while (run) {
									item.mExtras.put(c.getString(0), c.getString(1));
									run = c.moveToNext();
								}
							} finally {
								if (c != null)
									c.close();
							}

							out = CallResult.forData(item);
						}
					} finally {
						if (c != null)
							c.close();
					}
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::getItemByUri: failed:" + exception);
			out = CallResult.forCode(CompletionCode.DB_READ_FAILED);
        }
		return out;
	}


	/**
	 * A null item returns OK, unlike insertItem which returns INVALID_ARGUMENT; the item must
	 * already carry an id from insertItem or getItemByUri.
	 */
	public CompletionCode updateItem(ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;

        try {
			if (item == null) {
				Log.d("StorageCacheDb::updateItem: no item");
				code = CompletionCode.OK;
			} else if (item.mDbItemId < 0) {
				Log.d("StorageCacheDb::updateItem: invalid db id=" + item.mDbItemId);
				code = CompletionCode.DB_INVALID_ID;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::updateItem: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_ITEMS_STATUS, itemStatusToInt(item.mStatus));
					values.put(COL_ITEMS_TIME_EXPIRE, item.mTimeExpire);
					values.put(COL_ITEMS_TIME_LAST_ACCESS, item.mTimeLastAccess);
					// The affected row count is not checked, so an id with no row still goes on to
					// the stream and extras steps.
					db.mData.update(TABLE_ITEMS, values, COL_ITEMS_ID + "=?", new String[] { Long.toString(item.mDbItemId) });

					// Updating an item removes all its stream rows; streams must be written again
					// with updateItemStream afterwards.
					doDeleteStreams(db.mData, item.mDbItemId);
					
					// The header update and stream deletion are separate statements, so if
					// rewriting extras fails those earlier writes remain.
					code = doUpdateItemExtras(db.mData, item);
					if (code != CompletionCode.OK) {
						Log.d("StorageCacheDb::updateItem: doUpdateItemExtras failed:" + code);
						code = CompletionCode.ensureFailure(code);
					} else {
						code = CompletionCode.OK;
					}
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::updateItem: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }

		return code;
	}


	/**
	 * Writes the item row and stores the new row id back into item.mDbItemId, which later calls
	 * need.
	 */
	public CompletionCode insertItem(ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (item == null) {
				Log.d("StorageCacheDb::insertItem: no item");
				code = CompletionCode.INVALID_ARGUMENT;
			} else if (TextUtils.isEmpty(item.mUri)) {
				Log.d("StorageCacheDb::insertItem: no uri");
				code = CompletionCode.INVALID_ARGUMENT;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::insertItem: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_ITEMS_URI, item.mUri);
					values.put(COL_ITEMS_STATUS, itemStatusToInt(item.mStatus));
					values.put(COL_ITEMS_TIME_EXPIRE, item.mTimeExpire);
					values.put(COL_ITEMS_TIME_LAST_ACCESS, item.mTimeLastAccess);
					// With CONFLICT_REPLACE, a row clashing with a table constraint is deleted and
					// a new one inserted, so the returned id may differ from the old row's id; -1
					// means the insert failed.
					item.mDbItemId = db.mData.insertWithOnConflict(TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					if (item.mDbItemId < 0) {
						Log.d("StorageCacheDb::insertItem: insert failed: " + item.mDbItemId);
						code = CompletionCode.DB_WRITE_FAILED;
					} else {
						// Clears streams under the new id so a reused id cannot carry rows from an
						// earlier item.
						doDeleteStreams(db.mData, item.mDbItemId);
						code = doUpdateItemExtras(db.mData, item);
						if (code != CompletionCode.OK) {
							Log.d("StorageCacheDb::insertItem: doUpdateItemExtras failed:" + code);
							code = CompletionCode.ensureFailure(code);
						} else {
							code = CompletionCode.OK;
						}
					}
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::insertItem: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }
		return code;
	}
	

	/**
	 * Adds or replaces one stream row for item id; CONFLICT_REPLACE lets the same call both insert
	 * and overwrite, depending on the table's constraints.
	 */
	public CompletionCode updateItemStream(long id, StreamHeadData stream) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (id < 0) {
				Log.d("StorageCacheDb::updateItemStream: invalid db id=" + id);
				code = CompletionCode.DB_INVALID_ID;
			} else if (stream == null) {
				Log.d("StorageCacheDb::updateItemStream: no stream");
				code = CompletionCode.INVALID_ARGUMENT;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::updateItemStream: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_STREAMS_ITEM_ID, id);
					// Null is written as "", which getItemByUri turns back into null and
					// deleteItemStream matches when called with no uri.
					values.put(COL_STREAMS_URI, !TextUtils.isEmpty(stream.mUri) ? stream.mUri : "");
					values.put(COL_STREAMS_FILE, !TextUtils.isEmpty(stream.mFileName) ? stream.mFileName : "");
					values.put(COL_STREAMS_SIZE, stream.mSize);
					long dbErr = db.mData.insertWithOnConflict(TABLE_STREAMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					if (dbErr < 0) {
						Log.d("StorageCacheDb::updateItemStream: insertWithOnConflict failed: " + dbErr);
						code = CompletionCode.DB_WRITE_FAILED;
					} else {
						code = CompletionCode.OK;
					}
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::updateItemStream: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }
	
		return code;
	}


	public CompletionCode deleteItemStream(long id, String uri) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (id < 0) {
				Log.d("StorageCacheDb::deleteItemStream: invalid db id=" + id);
				code = CompletionCode.DB_INVALID_ID;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::deleteItemStream: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					String where;
					String[] whereArgs;
					// With no uri this matches empty or NULL stream uris. Rows written by
					// updateItemStream hold "" in place of null.
					if (!TextUtils.isEmpty(uri)) {
						where = COL_STREAMS_ITEM_ID + "=? AND " + COL_STREAMS_URI + " = ?";
						whereArgs = new String[] { Long.toString(id), uri };
					} else {
						where = COL_STREAMS_ITEM_ID + "=? AND (" + COL_STREAMS_URI + " IS NULL OR " + COL_STREAMS_URI + " = '')";
						whereArgs = new String[] { Long.toString(id) };
					}
					// The deleted row count is ignored, so deleting a stream that does not exist
					// still returns OK.
					db.mData.delete(TABLE_STREAMS, where, whereArgs);
					
					code = CompletionCode.OK;
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::deleteItemStream: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }
	
		return code;
	}


	/**
	 * Writes only the status column; timestamps and the uri are left unchanged.
	 */
	public CompletionCode updateItemStatus(ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (item == null) {
				Log.d("StorageCacheDb::updateItemStatus: no item");
				code = CompletionCode.INVALID_ARGUMENT;
			} else if (item.mDbItemId < 0) {
				Log.d("StorageCacheDb::updateItemStatus: invalid db id=" + item.mDbItemId);
				code = CompletionCode.DB_INVALID_ID;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::updateItemStatus: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_ITEMS_STATUS, itemStatusToInt(item.mStatus));
					// As in the other partial updates, a missing row is not detected and the call
					// still returns OK.
					db.mData.update(TABLE_ITEMS, values, COL_ITEMS_ID + "=?", new String[] { Long.toString(item.mDbItemId) });
					code = CompletionCode.OK;
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::updateItemStatus: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }

		return code;
	}



	/**
	 * Writes only the last-access time, which getExcessiveItems uses to rank items from newest to
	 * oldest.
	 */
	public CompletionCode updateItemTimeLastAccess(ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (item == null) {
				Log.d("StorageCacheDb::updateItemTimeLastAccess: no item");
				code = CompletionCode.INVALID_ARGUMENT;
			} else if (item.mDbItemId < 0) {
				Log.d("StorageCacheDb::updateItemTimeLastAccess: invalid db id=" + item.mDbItemId);
				code = CompletionCode.DB_INVALID_ID;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::updateItemTimeLastAccess: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_ITEMS_TIME_LAST_ACCESS, item.mTimeLastAccess);
					db.mData.update(TABLE_ITEMS, values, COL_ITEMS_ID + "=?", new String[] { Long.toString(item.mDbItemId) });
					code = CompletionCode.OK;
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::updateItemTimeLastAccess: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }

		return code;
	}


	/**
	 * Writes status and last-access time in one UPDATE, so both change together or neither does.
	 */
	public CompletionCode updateItemStatusAndTimeLastAccess(ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			if (item == null) {
				Log.d("StorageCacheDb::updateItemStatusAndTimeLastAccess: no item");
				code = CompletionCode.INVALID_ARGUMENT;
			} else if (item.mDbItemId < 0) {
				Log.d("StorageCacheDb::updateItemStatusAndTimeLastAccess: invalid db id=" + item.mDbItemId);
				code = CompletionCode.DB_INVALID_ID;
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::updateItemStatusAndTimeLastAccess: getDb failed:" + db);
					code = CallResult.getFailure(db);
				} else {
					ContentValues values = new ContentValues();
					values.put(COL_ITEMS_TIME_LAST_ACCESS, item.mTimeLastAccess);
					values.put(COL_ITEMS_STATUS, itemStatusToInt(item.mStatus));
					db.mData.update(TABLE_ITEMS, values, COL_ITEMS_ID + "=?", new String[] { Long.toString(item.mDbItemId) });
					code = CompletionCode.OK;
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::updateItemStatusAndTimeLastAccess: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }

		return code;
	}


	/**
	 * Replaces all extras of the item: existing rows are deleted first, then one row is inserted
	 * per map entry; an empty map leaves the item with no extras.
	 */
	private static CompletionCode doUpdateItemExtras(SQLiteDatabase db, ItemHeadDataImpl item) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			doDeleteExtras(db, item.mDbItemId);
			code = CompletionCode.OK;
			for (Map.Entry<String, String> entry : item.mExtras.entrySet()) {
				ContentValues values = new ContentValues();
				values.put(COL_EXTRAS_ITEM_ID, item.mDbItemId);
				String key = entry.getKey();
				// TextUtils.isEmpty treats null and "" alike, so both become SQL NULL in the
				// table.
				if (!TextUtils.isEmpty(key))
					values.put(COL_EXTRAS_KEY, key);
				else
					values.putNull(COL_EXTRAS_KEY);
				String val = entry.getValue();
				if (!TextUtils.isEmpty(val))
					values.put(COL_EXTRAS_VALUE, val);
				else
					values.putNull(COL_EXTRAS_VALUE);

				// Inserts done before a failure stay in place; the loop stops at the first failed
				// insert and returns DB_WRITE_FAILED.
				long dbErr = db.insert(TABLE_EXTRAS, null, values);
				if (dbErr < 0) {
					Log.d("StorageCacheDb::doUpdateItemExtras: insert failed: " + dbErr);
					code = CompletionCode.DB_WRITE_FAILED;
					break;
				}
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::doUpdateItemExtras: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }		
		return code;
	}


	/**
	 * Child stream and extra rows are removed before the item row; the id is not range-checked, so
	 * an unknown id simply deletes nothing and returns OK.
	 */
	public CompletionCode deleteItemById(long id) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
        try {
			CallResult<SQLiteDatabase> db = getDb();
			if (CallResult.isNoData(db)) {
				Log.d("StorageCacheDb::deleteItemById: getDb failed:" + db);
				code = CallResult.getFailure(db);
			} else {
				doDeleteStreams(db.mData, id);
				doDeleteExtras(db.mData, id);
				db.mData.delete(TABLE_ITEMS, COL_ITEMS_ID + "=?", new String[] { Long.toString(id) } );					
				code = CompletionCode.OK;
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::deleteItemById: failed:" + exception);
			code = CompletionCode.DB_WRITE_FAILED;
        }
		return code;
	}


	/**
	 * Removes every stream row for the item id; shared by updateItem, insertItem and
	 * deleteItemById.
	 */
	private static void doDeleteStreams(SQLiteDatabase db, long id) {
		db.delete(TABLE_STREAMS, COL_STREAMS_ITEM_ID + "=?", new String[] { Long.toString(id) });
	}


	/**
	 * Removes every extra row for the item id; doUpdateItemExtras calls it before inserting the
	 * new set.
	 */
	private static void doDeleteExtras(SQLiteDatabase db, long id) {
		db.delete(TABLE_EXTRAS, COL_EXTRAS_ITEM_ID + "=?", new String[] { Long.toString(id) });
	}


	/**
	 * Scans Status.values() for a matching mId and falls back to UNKNOWN, so an int from the
	 * database never produces null.
	 */
	private static Status intToItemStatus(int value) {
		Status out = null;

		for (Status cur : Status.values()) {
			if (cur.mId == value) {
				out = cur;
				break;
			}
		}
		
		if (out == null)
			out = Status.UNKNOWN;
		
		return out;
	}


	/**
	 * A null status is stored as UNKNOWN's id, so the status column always receives a defined
	 * value.
	 */
	private static int itemStatusToInt(Status value) {
		if (value == null)
			value = Status.UNKNOWN;
		
		return value.mId;
	}
	
	
	
	/**
	 * Switches NORMAL items to EXPIRED when their expire time is set and below limit, and returns
	 * how many rows changed; e.g. with limit 1000, expire times 500, 0 and 1500 give one marked
	 * item, because 0 means no expiry.
	 */
	public CallResult<Integer> markExpiredItems(long limit) {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
		CallResult<Integer> out = CallResult.forCode(code);

        try {
			CallResult<SQLiteDatabase> db = getDb();
			if (CallResult.isNoData(db)) {
				Log.d("StorageCacheDb::markExpiredItems: getDb failed:" + db);
				out = CallResult.forFailure(db);
			} else {
				int cnt;
				ContentValues values = new ContentValues();
				values.put(COL_ITEMS_STATUS, itemStatusToInt(Status.EXPIRED));
				// Both arguments are bound as text, in the same order as the two placeholders in
				// the WHERE clause.
				String[] filter = new String[] { Integer.toString(itemStatusToInt(Status.NORMAL)), Long.toString(limit) };
				cnt = db.mData.update(TABLE_ITEMS, values, COL_ITEMS_STATUS + "=? AND " + COL_ITEMS_TIME_EXPIRE + " > 0 AND " + COL_ITEMS_TIME_EXPIRE + "<?", filter);
				cnt = Math.max(0, cnt);
				out = CallResult.forData(cnt);
	        }
        } catch (Exception exception) {
			Log.e("StorageCacheDb::markExpiredItems: failed:" + exception);
			out = CallResult.forCode(CompletionCode.DB_WRITE_FAILED);
        }
		return out;
	}


	/**
	 * Returns the uris of every item whose status is not NORMAL, such as those marked by
	 * markExpiredItems; an empty list means none were found.
	 */
	public CallResult<ArrayList<String>> getInvalidItemUris() {
		CompletionCode code = CompletionCode.GENERIC_FAILURE;
		CallResult<ArrayList<String>> out = CallResult.forCode(code);

        try {
			CallResult<SQLiteDatabase> db = getDb();
			if (CallResult.isNoData(db)) {
				Log.d("StorageCacheDb::markExpiredItems: getDb failed:" + db);
				out = CallResult.forFailure(db);
			} else {
				ArrayList<String> list = new ArrayList<String>();

				String[] cols;
				Cursor c = null;
				try {
					cols = new String[] { COL_ITEMS_URI };
					c = db.mData.query(TABLE_ITEMS, cols, COL_ITEMS_STATUS + "<>?", new String[] { Integer.toString(itemStatusToInt(Status.NORMAL)) }, null, null, null);
					if (c != null) {
						boolean run;
						// Sizing the list to the row count up front avoids growing it during the
						// loop.
						list.ensureCapacity(c.getCount());

				   		run = c.moveToFirst();
						while (run) {
							list.add(c.getString(0));
							run = c.moveToNext();							
						}
						
					}
				} finally {
					if (c != null)
						c.close();
				}

				out = CallResult.forData(list);
	        }
        } catch (Exception exception) {
			Log.e("StorageCacheDb::getInvalidItemUris: failed:" + exception);
			out = CallResult.forCode(CompletionCode.DB_READ_FAILED);
        }
		return out;
	}


	/**
	 * Picks least recently used NORMAL items to remove once the total stream size reaches
	 * limitAllow, keeping the newest items up to limitCut; both limits must satisfy 0 < limitCut <
	 * limitAllow or INVALID_ARGUMENT is returned.
	 */
	public CallResult<ArrayList<ItemHeadDataImpl>> getExcessiveItems(long limitAllow, long limitCut) {
		Log.d("StorageCacheDb::getExcessiveItems: allow=" + limitAllow + " cut=" + limitCut);

		CompletionCode code = CompletionCode.GENERIC_FAILURE;
		CallResult<ArrayList<ItemHeadDataImpl>> out = CallResult.forCode(code);

        try {
			if (limitCut <= 0 || limitAllow <= limitCut) {
				Log.d("StorageCacheDb::getExcessiveItems: invalid limits: al=" + limitAllow + " cut=" + limitCut);
				out = CallResult.forCode(CompletionCode.INVALID_ARGUMENT);
			} else {
				CallResult<SQLiteDatabase> db = getDb();
				if (CallResult.isNoData(db)) {
					Log.d("StorageCacheDb::getExcessiveItems: getDb failed:" + db);
					out = CallResult.forFailure(db);
				} else {
					ArrayList<ItemHeadDataImpl> list = new ArrayList<ItemHeadDataImpl>();

					Cursor c = null;
					try {
						String[] args = new String[] { Integer.toString(itemStatusToInt(Status.NORMAL)) };
						// LEFT JOIN keeps items that have no streams, and GROUP BY gives one row
						// per item with the sum of its stream sizes.
						c = db.mData.rawQuery(
								"SELECT " +
									COL_ITEMS_URI + ", " +
									COL_ITEMS_TIME_LAST_ACCESS + ", " +
									"SUM( " + COL_STREAMS_SIZE + " ) " +
								"FROM " + TABLE_ITEMS +
								" LEFT JOIN " + TABLE_STREAMS + " ON " + TABLE_ITEMS + "." + COL_ITEMS_ID + "=" + TABLE_STREAMS + "." + COL_STREAMS_ITEM_ID +
								" WHERE " + COL_ITEMS_STATUS + " = ? " +
								"GROUP BY " + COL_ITEMS_ID +
								" ORDER BY " + COL_ITEMS_TIME_LAST_ACCESS + " DESC" // [most recent..least recent]
						, args);
						if (c != null) {
							boolean run;
							boolean toDelete;
					   		long totalSz = 0;

							// Returned items carry only uri and last-access time; their ids,
							// status and streams are not filled in.
							list.ensureCapacity(c.getCount());

							toDelete = false;
					   		run = c.moveToFirst();
							while (run) {
								// Items are added only after the running total has reached
								// limitCut, so the item that crosses the limit is kept; e.g. sizes
								// 40, 30, 20, 10 with cut 60 keep the first two and list the last
								// two.
								if (toDelete) {
									ItemHeadDataImpl item = new ItemHeadDataImpl();
									item.mUri = c.getString(0);
									item.mTimeLastAccess = c.getLong(1);
									list.add(item);
								}

								// Math.max keeps a negative sum from lowering the running total.
								totalSz += Math.max(0, c.getLong(2));
								if (!toDelete && totalSz >= limitCut)
									toDelete = true;

								run = c.moveToNext();							
							}

							Log.d("StorageCacheDb::getExcessiveItems: totalSz=" + totalSz);
							// Continuing the example with sizes 40, 30, 20, 10: the total is 100,
							// so with limitAllow 90 the two oldest items are returned, but with
							// limitAllow 120 the list is cleared and nothing is removed.
							if (totalSz < limitAllow) {
								Log.d("StorageCacheDb::getExcessiveItems: not this time (ts=" + totalSz + ", al=" + limitAllow + ")");
								list.clear(); //not yet
							} else {
								list.trimToSize();
							}
						}
					} finally {
						if (c != null)
							c.close();
					}

					out = CallResult.forData(list);
		        }
			}
        } catch (Exception exception) {
			Log.e("StorageCacheDb::getExcessiveItems: failed:" + exception);
			out = CallResult.forCode(CompletionCode.DB_READ_FAILED);
        }
		return out;
	}



}
