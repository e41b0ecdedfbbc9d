package com.pelvazo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A generic multi-use cache instance. This creates a SQLite record cache of
 * implied database instances for the purpose of retaining assorted data between
 * application start (up to the maximum time period specified by the cache clean up
 * mechanism). <br /><br /><b>Important:</b> this cache uses cheap serialization
 * (pickling) techniques to store any serializable object. As a result it is an
 * expensive implementation of caching and should be avoided unless really necessary
 *
 * Only ONE instance of the cache can be created for each store.
 * But it is possible to started to use different store names to get access to another cache.
 * Storing data into one cache from another is never going to work
 */
public class MusicStoreCache
{
    public static final int REC_TYPE_ALBUM = 0;
    public static final int REC_TYPE_TRACK = 1;
	// database and versioning details
    private static final String DATABASE_NAME = "music_store_cache";
    private static final int DATABASE_VERSION = 2;

    // how long cached records stay valid (sqlite date modifier)
    private static String CACHE_VALID_PERIOD = "-21 days";

    // controls whether cache does work or not
    private static boolean ENABLED = true;
    private static boolean DEBUG = true;

    // table ids and values
    private static final String TABLE_NAME = "music_cache";

    // guards the cache list and database access
    private static final Object LOCK_OBJECT = new Object();

    /**
     * One cache object per store name, looked up by exact string match, so repeated getInstance
     * calls with the same name share an instance. Entries are never removed from this list.
     */
    private static final List<MusicStoreCache> CACHES = new ArrayList<MusicStoreCache>();

    // private members
    private final Context mContext;
    private final String mStore;

    /** Create a cache instance with specified context
     * @param context (raise exception if null)
     * @param store store name (index)
     */
    private MusicStoreCache(Context context, String store)
    {
    	if (context == null)
    		throw new IllegalArgumentException("Context is null");
    	
    	if (TextUtils.isEmpty(store))
    		throw new IllegalArgumentException("Store name is empty");
    	
        // The application context is kept instead of the caller's so a cached instance outlives
        // the activity that created it.
        mContext = context.getApplicationContext();
        mStore = store;
    }
    
    /**
     * Lookup and creation happen under the same lock so two threads asking for the same new store
     * name cannot each add an instance to the list.
     */
    public static MusicStoreCache getInstance(Context context, String storeName)
    {
    	synchronized (LOCK_OBJECT) {
			MusicStoreCache cache = findCache(storeName);
    		if(cache == null){
    			cache = new MusicStoreCache(context, storeName);
    			CACHES.add(cache);
    		}    		
    		return cache;
		}    	
    }
    
    /**
     * Must be called with LOCK_OBJECT held; the list is not otherwise synchronized.
     */
    private static MusicStoreCache findCache(String storeName){
    	for (MusicStoreCache cache : CACHES) {
			if(cache.mStore.equals(storeName)){
				return cache;
			}
		}
    	return null;
    }

    /**
     * Stores album information to the cache
     * @param data Albums list that should be cached
     * @param info Requested album information
     */
    public void storeAlbums(List<AlbumInfo> data, AlbumInfo info)
    {
        storeAlbums(data, info.artist, info.album);
    }

    /**
     * Stores albums information to the cache
     * @param data Albums list that should be cached
     * @param artist Requested artist name
     */
    public void storeAlbums(List<AlbumInfo> data, String artist)
    {
        storeAlbums(data,artist, "");
    }

    /**
     * Stores album information to the cache
     * @param data Albums list that should be cached
     * @param artist Requested artist name
     * @param album Requested album name
     */
    public void storeAlbums(List<AlbumInfo> data, String artist, String album)
    {
        // Only the list type is checked here; the list is copied to an array before freezing, so
        // the stored blob is an AlbumInfo[] whatever List class was passed.
        if (data instanceof Serializable == false) throw new AssertionError();

        // do not store anything if artist is empty
        if (TextUtils.isEmpty(artist))
        {
            Log.w("MusicStoreCache:storeAlbums: artist is empty - don't cache albums");
            return;
        }

        // A null album is stored as "" so the row can match later lookups, which also turn null
        // arguments into "" through prepareWhereArgs.
        if (album == null)
            album = "";
        Freezer<AlbumInfo[]> f = new Freezer<AlbumInfo[]>();
        final ContentValues values = new ContentValues();
        try
        {
            values.put("store_name", mStore);
            values.put("rec_type", REC_TYPE_ALBUM);
            values.put("artist", artist);
            values.put("album", album);
            values.put("data",  f.freeze(data.toArray(new AlbumInfo[0])));
        }
        catch (IOException e)
        {
            Log.e("Unable to serialize data", e);
            return;
        }
        final String where = "store_name = ? AND rec_type = ? AND artist = ? AND album = ?";
        // The key columns in the where clause must match the values put above, otherwise the
        // delete in storeMusicCacheData would not remove the previous copy and duplicates would
        // build up.
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_ALBUM), artist, album });
        storeMusicCacheData(where, whereArgs, values);
    }

    /**
     * Stores album information to the cache
     * @param data AlbumInfo that should be cached
     * @param albumId Requested album id
     */
    public void storeAlbum(AlbumInfo data, String albumId)
    {
        // do not store anything if album id is empty
        if (TextUtils.isEmpty(albumId))
        {
            Log.w("MusicStoreCache:storeAlbum: album_id is empty - don't cache album");
            return;
        }

        // Single albums keyed by id are stored as one frozen AlbumInfo, not an array; getAlbum
        // relies on this when it casts the thawed blob.
        Freezer<AlbumInfo> f = new Freezer<AlbumInfo>();
        final ContentValues values = new ContentValues();
        try
        {
            values.put("store_name", mStore);
            values.put("rec_type", REC_TYPE_ALBUM);
            values.put("album_id", albumId);
            values.put("data",  f.freeze(data));
        }
        catch (IOException e)
        {
            Log.e("Unable to serialize data", e);
            return;
        }
        final String where = "store_name = ? AND rec_type = ? AND album_id = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_ALBUM), albumId });
        storeMusicCacheData(where, whereArgs, values);
    }

    /**
     * Stores tracks information to the cache
     * @param data Track list that should be cached
     * @param artist Requested artist name
     * @param album Requested album name
     * @param title Requested track title
     */
    public void storeTracks(List<SongInfo> data, String artist, String album, String title)
    {
        if (data instanceof Serializable == false) throw new AssertionError();

        // do not store anything if artist and album are empty
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album))
        {
            Log.w("MusicStoreCache:storeTracks: artist and album are empty - don't cache tracks");
            return;
        }

        if (album == null)
            album = "";
        if (artist == null)
            artist = "";
        if (title == null)
            title = "";
        Freezer<SongInfo[]> f = new Freezer<SongInfo[]>();
        final ContentValues values = new ContentValues();
        try
        {
            values.put("store_name", mStore);
            values.put("rec_type", REC_TYPE_TRACK);
            values.put("artist", artist);
            values.put("album", album);
            values.put("track", title);
            // Stored as SongInfo[], the array type that getTracks thaws back and converts to a
            // list.
            values.put("data",  f.freeze(data.toArray(new SongInfo[0])));
        }
        catch (IOException e)
        {
            Log.e("Unable to serialize data", e);
            return;
        }
        final String where = "store_name = ? AND rec_type = ? AND artist = ? AND album = ? AND track = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_TRACK), artist, album, title});
        storeMusicCacheData(where, whereArgs, values);
    }

    /**
     * Stores track information to the cache
     * @param data Track that should be cached
     * @param trackId Requested track id
     */
    public void storeTrack(SongInfo data, String trackId)
    {
        // do not store anything if track id is empty
        if (TextUtils.isEmpty(trackId))
        {
            Log.w("MusicStoreCache:storeTracks: track id is empty - don't cache track");
            return;
        }

        Freezer<SongInfo> f = new Freezer<SongInfo>();
        final ContentValues values = new ContentValues();
        try
        {
            values.put("store_name", mStore);
            values.put("rec_type", REC_TYPE_TRACK);
            values.put("track_id", trackId);
            values.put("data",  f.freeze(data));
        }
        catch (IOException e)
        {
            Log.e("Unable to serialize data", e);
            return;
        }
        final String where = "store_name = ? AND rec_type = ? AND track_id = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_TRACK), trackId });
        storeMusicCacheData(where, whereArgs, values);
    }

    /**
     * Retrieve album information from the cache
     * @param artist Specific request
     * @param album Specific request
     * @return List of identified albums for the specific request
     */
    public List<AlbumInfo> getAlbums(String artist, String album)
    {
        // anything in the store?
        if (DEBUG)
        {
            Log.i("MusicStoreCache:getAlbums: looking cached albums for " + artist + ", " + album);
        }

        // Returns null, not an empty list, when both keys are empty; callers must handle null as
        // well as a missing entry.
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)){
        	Log.w("MusicStoreCache:getAlbums: artist and album are null. Did not make real search");
        	return null;
        }
        final String where = "store_name = ? AND rec_type = ? AND artist = ? AND album = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_ALBUM), artist, album });
        // A miss yields a null array, which is passed on to toArrayList as it is.
        final AlbumInfo[] data = getStoredCacheData(where, whereArgs);
        return AndroidUtils.toArrayList(data);
    }
    
    /**
     * Retrieve album information from the cache
     * @param albumId Specific request
     * @return AlbumInfo for the specific request
     */
    public AlbumInfo getAlbum(String albumId)
    {
        // anything in the store?
        if (DEBUG)
            Log.i("MusicStoreCache:getAlbum: looking cached album for id: " + albumId);

        if (TextUtils.isEmpty(albumId)){
        	Log.w("MusicStoreCache:getAlbum: album id are empty. Did not make real search");
        	return null;
        }
        final String where = "store_name = ? AND rec_type = ? AND album_id = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_ALBUM), albumId });
        return getStoredCacheData(where, whereArgs);
    }

    /**
     * Retrieve track information from the cache by passed artist, album and/or title
     * @param artist Specific request
     * @param album Specific request
     * @param title Specific request (could be null if looking for album)
     * @return List of identified songs for the specific request
     */
    @SuppressWarnings("unchecked")
    public List<SongInfo> getTracks(String artist, String album, String title)
    {
        // anything in the store?
        if (DEBUG)
            Log.i("MusicStoreCache:getTracks: looking cached tracks for artist: " + artist + ", " + album + ", " + title);
        // Title alone is enough to run the query, even though storeTracks refuses to store a row
        // without artist or album.
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album) && TextUtils.isEmpty(title)){
        	Log.w("MusicStoreCache:getTracks: artist, album and title are null. Did not make real search");
        	return null;
        }
        final String where = "store_name = ? AND rec_type = ? AND artist = ? AND album = ? AND track = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_TRACK), artist, album, title });
        final SongInfo[] data = getStoredCacheData(where, whereArgs);
        return AndroidUtils.toArrayList(data);
    }
    
    /**
     * Retrieve track information from the cache by passed track id
     * @param trackId Specific request
     * @return SongInfo for the specific request
     */
    public SongInfo getTrack(String trackId)
    {
        // anything in the store?
        if (DEBUG)
            Log.i("MusicStoreCache:getTrack: looking cached track for id: " + trackId);
        if (TextUtils.isEmpty(trackId)){
        	Log.w("MusicStoreCache:getTrack: track id are empty. Did not make real search");
        	return null;
        }
        final String where = "store_name = ? AND rec_type = ? AND track_id = ?";
        final String[] whereArgs = prepareWhereArgs(new String[]{mStore, String.valueOf(REC_TYPE_TRACK), trackId });
        return getStoredCacheData(where, whereArgs);
    }

    /**
     * Each call opens a new DatabaseManager and database; callers close the returned database
     * themselves. Returns null if neither open succeeds.
     */
    private SQLiteDatabase getDB(final Context appContext, final boolean readOnly)
    {
        SQLiteDatabase db = null;
        final DatabaseManager dbm = new DatabaseManager(mContext, DATABASE_NAME, null, DATABASE_VERSION, new ResRawDBManagerHelper(appContext));
        try { db = (readOnly ? dbm.getReadableDatabase() : dbm.getWritableDatabase()); }
        catch (Exception e)
        {
            // Only a read-only request gets a second try; a failed writable request returns null.
            if (readOnly)
            {
                // fall back to a writable database
                try { db = dbm.getWritableDatabase(); }
                catch (Exception e2) { Log.e("unable to create database instance", e2); }
            }
            else
            {
                Log.e("unable to create database instance", e);
            }
        }
        return db;
    }

    /** Store the data associated with the given key and delete previous value if needed
     * @param where SQL WHERE clause for music_cache table
     * @param values values to put to music_cache table
     */

    private void storeMusicCacheData(final String where, final String[] whereArgs, final ContentValues values)
    {
        // When disabled, writes are silently dropped.
        if (ENABLED == false)
        {
            if (DEBUG) Log.i("MusicStoreCache:storeMusicCacheData: Music store cache is disabled. Nothing to do.");
            return;
        }

        synchronized (LOCK_OBJECT)
        {
            final SQLiteDatabase db = getDB(mContext, false);
            if (db == null)
            {
                if (DEBUG) Log.i("MusicStoreCache:storeMusicCacheData: db is null.");
                return;
            }

            try {
                // Delete-then-insert keeps at most one row per key. If the delete throws, the
                // insert is skipped, and the outer catch logs the failure.
                db.delete(TABLE_NAME, where, whereArgs);

                /** Write new value **/
                try {
                    // Timestamps are in Unix seconds so they compare directly with SQLite
                    // strftime('%s', ...) in cleanStoreCache.
                    values.put("updated_at", System.currentTimeMillis() / 1000);
                    values.put("last_used", System.currentTimeMillis() / 1000);

                    long inserted_id = db.insert(TABLE_NAME, null, values);
                    if (DEBUG)
                    {
                      Log.i("MusicStoreCache:storeMusicCacheData: Values: " + values);
                      Log.i("MusicStoreCache:storeMusicCacheData: Inserted record with id " + inserted_id);
                    }
                }
                catch (Exception e)
                {
                    Log.e("db insert exception", e);
                }
            }
            catch (Exception e)
            {
                Log.e("Could not delete record from a table: " + TABLE_NAME, e);
            }
            finally {
                // The database is opened per call, so it is closed here on every path.
                db.close();
            }
        }
    }

    /**
     * Clean store cache
     */
    public void cleanStoreCache()
    {
        if (DEBUG) Log.v("MusicStoreCache:cleanStoreCache: cleaning store cache.");
        synchronized (LOCK_OBJECT)
        {
            // Opened through the read-only path, which can fall back to writable; the delete below
            // needs a writable handle.
            final SQLiteDatabase db = getDB(mContext, true);
            if (db == null)
            {
                Log.e("MusicStoreCache:cleanStoreCache:  Cannot clean store cache");
                return;
            }

            try {
                // Removes rows whose updated_at is older than now shifted by CACHE_VALID_PERIOD,
                // e.g. "-21 days" drops rows written more than 1,814,400 seconds ago. This clears
                // every store, not only mStore. The age is measured from updated_at, so reads that
                // refresh last_used do not keep a row alive.
                int c = db.delete(TABLE_NAME, "updated_at < strftime('%s', 'now', ? )", new String[] { CACHE_VALID_PERIOD });
                if (DEBUG) Log.i("MusicStoreCache:cleanStoreCache: Removed from music_cache: [" + c + "]");
            } catch (Exception e) {
                Log.e("Can not clean store cache", e);
            }
            finally {
                db.close();
            }
        }
    }

    /** This execute a query and updates
     * the last_used entries respectively **/
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getStoredCacheData(final String where, final String[] whereArgs)
    {
        T result = null;

        if (ENABLED == false)
        {
            if (DEBUG) Log.w("MusicStoreCache:getStoreCacheData: music store cache is disabled. Nothing to do.");
            return null;
        }

        synchronized (LOCK_OBJECT)
        {
        final SQLiteDatabase db = getDB(mContext, true);
        // The handle is opened before cleanStoreCache runs, and cleanStoreCache opens and closes
        // its own separate handle.
        if (db == null) return null;

        // clean up cache of old stuff first
        cleanStoreCache();

        try {
            final Freezer<T> f = new Freezer<T>();
            int rowId = -1;

            if (DEBUG) Log.v("MusicStoreCache:getStoreCacheData: Looking for: " + where + " " + StringUtils.implode(whereArgs, " "));
            final Cursor cursor = db.query(TABLE_NAME, new String[] { "_id", "data" }, where, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                if (DEBUG) Log.d("MusicStoreCache:getStoreCacheData: found entry in music_cache");
                try {
                    // get the key here so we can delete any malformed data
                    rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Only the first matching row is read. The thaw is unchecked, so a blob of a
                    // different type fails later in the caller, not here.
                    result = f.thaw(cursor.getBlob(cursor.getColumnIndex("data")));
                  }
                catch (Exception e)
                {  // delete the row if its data cannot be deserialized
                    Log.e("error thawing data from db", e);
                    // delete the record
                    if (rowId != -1)
                    {
                        Log.d("MusicStoreCache:getStoreCacheData: Removing record due to data deserialization error.");
                        // A row whose blob cannot be thawed is removed so it does not fail again
                        // on every lookup. The result stays null.
                        try { db.delete(TABLE_NAME, "_id = ?", new String[] { String.valueOf(rowId) }); }
                        catch (Exception ee) { /* probably nothing to do here */}
                    }
                }
            }
            else
            {
                if (DEBUG) Log.v("MusicStoreCache:getStoreCacheData: No one entry found.");
            }

            // clean up the cursor is necessary
            if (cursor != null) cursor.close();

            // update last_used (hit cache) if needed
            if (rowId != -1)
            {
                ContentValues values = new ContentValues();
                values.put("last_used", System.currentTimeMillis() / 1000);
                // The update runs even when the thaw failed and the row was just deleted; it then
                // matches no rows.
                db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(rowId)});
            }
        }
        catch (Exception e)
        {
            Log.e("Error while getting store cache", e);
        }
        finally
        {
            db.close();
        }
        return result;
        }
    }
    
	/**
	 * Changes the passed array in place and returns it, turning null entries into "" so they bind
	 * as empty strings and match rows stored with "".
	 */
	private String[] prepareWhereArgs(String[] dataArray) {
		for (int i = 0; i < dataArray.length; i++) {
			if (dataArray[i] == null)
				dataArray[i] = "";
		}
		return dataArray;
	}
}
