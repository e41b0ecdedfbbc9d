/*
 * Caches music store search results in a local SQLite table, music_cache. Rows are keyed by store
 * name, record type 1, artist, album and track title, and hold the serialized track list as a
 * blob. getInstance hands out one instance per store name. storeTracks replaces any row with the
 * same key. getTracks and getTrack read through queryCache, which first purges rows older than
 * cacheMaxAge, then deserializes the first match and stamps its last_used time. Schema and
 * migrations come from ScriptDatabaseHelper with raw-resource scripts for music_store_cache at
 * version 1.
 */
package com.pelvazo.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.Serializer;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MusicStoreCache
{
    /**
     * Database records max age
     */
    private static String cacheMaxAge = "-21 days";
    
    /**
     * Cache enabled
     */
    private static boolean cacheEnabled = true;
    
    /**
     * Debug music store cache commands
     */
    private static boolean DEBUG = true;
    
    /**
     * Application context
     */
    private final Context appContext;

    /**
     * Store name
     */
    private final String storeName;

    /**
     * Synchronization locker
     */
    private static final Object lock = new Object();
    
    /**
     * Instances cache
     */
    private static final List<MusicStoreCache> instances = new ArrayList<MusicStoreCache>();

    /**
     * Private constructor
     * @param context - Android context
     * @param storeName - store name 
     */
    private MusicStoreCache(Context context, String storeName)
    {
        // The store name is rejected when null or empty because it is both the getInstance lookup
        // key and the store_name value in every query.
        if (context == null)
            throw new IllegalArgumentException("Context is null");

        if (android.text.TextUtils.isEmpty(storeName))
            throw new IllegalArgumentException("Store name is empty");

        // Only the application context is kept, so a cached instance does not hold on to the
        // caller's activity or service context.
        this.appContext = context.getApplicationContext();
        this.storeName = storeName;
    }
    
    /**
     * Get instance of the music store
     * @param context - Android context
     * @param storeName - name of the music store instance
     * @return cached or newly created instance
     */
    public static MusicStoreCache getInstance(Context context, String storeName)
    {
        // Lookup is a linear scan under the shared lock with case-sensitive equals, so "Store" and
        // "store" get separate instances. A null name matches nothing and then fails in the
        // constructor.
        synchronized (lock)
        {
            // Search in cached MusicStore's
            MusicStoreCache musicStoreCache = null;
            for(Iterator<MusicStoreCache> iter = instances.iterator(); iter.hasNext();)
            {
                musicStoreCache = iter.next();
                if (musicStoreCache.storeName.equals(storeName))
                    break;

                // Resetting on each miss leaves the variable non-null after the loop only on a
                // real match.
                musicStoreCache = null;
            }

            // The context argument is used only when creating; later calls for the same name
            // return the existing instance whatever context they pass.
            if (musicStoreCache == null)
            {
                musicStoreCache = new MusicStoreCache(context, storeName);
                instances.add(musicStoreCache);
            }
            
            return musicStoreCache;
        }
    }
    
    /**
     * Store tracks in the cache
     * @param tracks list of founded tracks 
     * @param artistName artist name
     * @param albumName album name
     * @param songTitle song title
     */
    @SuppressWarnings("unchecked")
    public final void storeTracks(List<SongInfo> tracks, String artistName, String albumName, String songTitle)
    {
        // The list is serialized as it stands, so it must itself be Serializable, as ArrayList is;
        // a List that is not Serializable raises AssertionError.
        if (!(tracks instanceof Serializable))
            throw new AssertionError();

        // Storing needs an artist or an album, and a title alone is refused. getTracks, by
        // contrast, accepts any one of the three.
        if (android.text.TextUtils.isEmpty(artistName) && android.text.TextUtils.isEmpty(albumName))
        {
            Log.error("MusicStoreCache:storeTracks: artist and album are empty - don't cache tracks");
            return;
        }

        // Null artist, album and title become "" so the stored columns match the "" that
        // replaceNulls puts into query arguments.
        if (artistName == null)
            artistName = "";

        if (albumName == null) 
            albumName = "";

        if (songTitle == null)
            songTitle = "";

        // A serialization failure is logged and returns before the database is touched.
        final Serializer<Serializable> t = new Serializer<Serializable>();
        ContentValues cv = new ContentValues();
        try
        {
            cv.put("store_name", storeName);
            cv.put("rec_type", 1);
            cv.put("artist", artistName);
            cv.put("album", albumName);
            cv.put("track", songTitle);
            cv.put("data", t.serialize((Serializable) tracks));
        }
        catch (IOException ex)
        {
            Log.verboseWithThrowable("Unable to serialize data", ex);
            return;
        }

        final String whereClause = "store_name = ? AND rec_type = ? AND artist = ? AND album = ? AND track = ?";
        final String[] whereArgs = replaceNulls( new String[] {storeName, "1", artistName, albumName, songTitle} );

        // When the static cacheEnabled flag is false, nothing is written, even though the values
        // were already prepared.
        if (!cacheEnabled)
        {
            if (DEBUG)
                Log.warning("MusicStoreCache:storeMusicCacheData: Music store cache is disabled. Nothing to do.");

            return;
        }

        // Two storeTracks calls run their delete and insert one after the other, so the same key
        // cannot be inserted twice by racing threads.
        synchronized (lock)
        {
            SQLiteDatabase db = openDatabase(appContext, false);
            if (db == null)
            {
                if (DEBUG)
                {
                    Log.warning("MusicStoreCache:storeMusicCacheData: db is null.");
                }
                return;
            }
            // Delete record(s) with the same keys from the cache if it exists
            try
            {
                // Deleting the old row first makes the insert a replacement. If the delete throws,
                // the insert is skipped and only a log line remains.
                db.delete("music_cache", whereClause, whereArgs);

                // Insert record into the cache
                try
                {
                    // Times are stored in Unix seconds, for example 1,700,000,000,000 ms becomes
                    // 1,700,000,000. queryCache compares updated_at against strftime('%s', ...),
                    // so this must stay in seconds.
                    cv.put("updated_at", System.currentTimeMillis() / 1000);
                    cv.put("last_used", System.currentTimeMillis() / 1000);
                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so row is
                    // only logged here.
                    long row = db.insert("music_cache", null, cv);
                    if (DEBUG)
                    {
                        Log.warning("MusicStoreCache:storeMusicCacheData: Values: " + cv);
                        Log.warning("MusicStoreCache:storeMusicCacheData: Inserted record with id " + row);
                    }
                } catch (Exception ex)
                {
                    Log.verboseWithThrowable("db insert exception", ex);
                }
            } 
            catch (Exception ex) 
            {
                Log.verboseWithThrowable("Could not delete record from a table: music_cache", ex);
            }
            finally
            {
                db.close();
            }
        }
    }
    
    /**
     * Get list of cached tracks.
     * @param artistName Artist name
     * @param albumName Album name
     * @param songTitle Song name
     * 
     * @return List of tracks or null, if no tracks.
     */
    @SuppressWarnings("unchecked")
    public final List<SongInfo> getTracks(String artistName, String albumName, String songTitle)
    {
        if (DEBUG)
            Log.warning("MusicStoreCache:getTracks: looking cached tracks for artist: " + artistName + ", " +     albumName + ", " + songTitle);

        // Null is returned without querying only when all three values are empty. Otherwise nulls
        // become "", so artist "X" with a null album and title matches a row stored with album ""
        // and track "".
        if (android.text.TextUtils.isEmpty(artistName) && android.text.TextUtils.isEmpty(albumName) && android.text.TextUtils.isEmpty(songTitle))
        {
            Log.error("MusicStoreCache:getTracks: artist, album and title are null. Did not make real search");
            return null;
        }

        final String where = "store_name = ? AND rec_type = ? AND artist = ? AND album = ? AND track = ?";
        final String[] args = replaceNulls( new String[] {storeName, "1", artistName, albumName, songTitle} );
        // The unchecked cast trusts that the blob holds the list stored by storeTracks; a
        // different type would surface as a ClassCastException at the caller's use.
        return (List<SongInfo>) queryCache(where, args);
    }

    /**
     * Get specific track record based on track id value.
     * @param trackId track identifier
     * @return track
     */
    @SuppressWarnings("unchecked")
    public final SongInfo getTrack(String trackId)
    {
        if (DEBUG)
            Log.warning("MusicStoreCache:getTrack: looking cached track for id: " + trackId);

        // An empty id returns null without opening the database.
        if (android.text.TextUtils.isEmpty(trackId))
        {
            Log.error("MusicStoreCache:getTrack: track id are empty. Did not make real search");
            return null;
        }

        // This matches on the track_id column, not on the artist/album/track key used by
        // getTracks.
        final String where = "store_name = ? AND rec_type = ? AND track_id = ?";
        final String[] args = replaceNulls(new String[] {storeName, "1", trackId});
        return (SongInfo) queryCache(where, args);
    }
    
    /**
     * Open database
     * @param context Android application context
     * @param readOnly should we open database in read only mode
     * 
     * @return Database or null
     */
    private SQLiteDatabase openDatabase(Context context, boolean readOnly) {
        // Each call builds a fresh helper; the create script is looked up as raw resource
        // music_store_cache_create.
        final ScriptDatabaseHelper helper = new ScriptDatabaseHelper(appContext, "music_store_cache", 1, new RawResourceScriptProvider(context));
        try {
            // A null return means the cache is unavailable, and every caller in this class skips
            // its work when it gets one.
            return readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
        } catch (Exception ex1) {
            // if we tried to open readable database first time, try to open writable
            if (readOnly) {
                try {
                    return helper.getWritableDatabase();
                } catch (Exception ex2) {
                    Log.verboseWithThrowable("unable to create database instance", ex2);
                    return null;
                }
            } else {
                Log.verboseWithThrowable("unable to create database instance", ex1);
                return null;
            }
        }    
    }
    
    /**
     * Query music store cache
     * @param whereClause SQL where clause
     * @param whereArgs SQL where args
     * 
     * @return Serializable object
     */
    @SuppressWarnings("unchecked")
    private <T> T queryCache(String whereClause, String[] whereArgs)
    {
        // The flag is checked before anything is opened, so a disabled cache neither reads nor
        // purges.
        if (!cacheEnabled)
        {
            if (DEBUG)
                Log.error("MusicStoreCache:getStoreCacheData: music store cache is disabled. Nothing to do.");

            return null;
        }
        
        // The lookup holds the lock that storeTracks writes under; the purge below uses a second
        // connection.
        synchronized (lock)
        {
        SQLiteDatabase db = openDatabase(appContext, true);
        if(db == null)
            return null;

        // clean mobile cache
        if (DEBUG)
            Log.info("MusicStoreCache:cleanStoreCache: cleaning store cache.");

        synchronized (lock)
        {
            final SQLiteDatabase cleanDb = openDatabase(appContext, true);
            if (cleanDb != null)
            {
                try {
                    // strftime('%s','now','-21 days') gives the Unix seconds of 21 days ago, so a
                    // row updated 30 days ago is deleted before the lookup. The purge runs on
                    // every query and covers all stores, not just this one. getReadableDatabase
                    // usually yields a writable database; if it does not, the delete throws and is
                    // only logged.
                    int deleted = cleanDb.delete("music_cache", "updated_at < strftime('%s', 'now', ? )", new String[] { cacheMaxAge } );
                    if (DEBUG)
                        Log.warning("MusicStoreCache:cleanStoreCache: Removed from music_cache: [" + deleted + "]");
                } catch (Exception ex) {
                    Log.verboseWithThrowable("Can not clean store cache", ex);
                }
                finally
                {
                    cleanDb.close();
                }
            } else {
                Log.verbose("MusicStoreCache:cleanStoreCache:  Cannot clean store cache");
            }
        }
        
        // Get store data by criteria
        Object data = null;
        try
        {
            final Serializer<Serializable> serializer = new Serializer<Serializable>();

            Cursor cursor = null;
            // -1 marks that no row id has been read, which gates both the delete of a bad row and
            // the last_used update.
            int pkId = -1;
            
            if (DEBUG)
                Log.info("MusicStoreCache:getStoreCacheData: Looking for: " + whereClause + " " + StringUtils.join(whereArgs, " "));

            // add cached entry to the cursor
            cursor = db.query("music_cache", new String[] {"_id", "data"}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                if (DEBUG)
                    Log.debug("MusicStoreCache:getStoreCacheData: found entry in music_cache");

                try
                {
                    // The id is read before deserializing, so a row whose blob cannot be thawed
                    // can still be identified and removed.
                    pkId  = cursor.getInt(cursor.getColumnIndex("_id"));
                    data = serializer.deserialize(cursor.getBlob(cursor.getColumnIndex("data")));
                }
                catch (Exception ex)
                {
                    Log.verboseWithThrowable("error thawing data from db", ex);
                    // if id is set -> cache entry is wrong -> delete it
                    if (pkId != -1)
                    {
                        Log.debug("MusicStoreCache:getStoreCacheData: Removing record due to data deserialization error.");

                        try
                        {
                            db.delete("music_cache", "_id = ?", new String[] {String.valueOf(pkId)});
                        }
                        catch (Exception ex2) 
                        {
                            // Ignore
                        }
                    }
                    // A failed row yields null, the same result as a cache miss.
                    data = null;
                }
            }
            else
            {
                // Cache was not found
                if (DEBUG)
                    Log.info("MusicStoreCache:getStoreCacheData: No one entry found.");
            }

            // Close cursor
            if (cursor != null)
                cursor.close();

            // Update last access time
            if(pkId != -1)
            {
                // This also runs after a bad row was deleted, and then the update matches no rows.
                // last_used uses seconds, as in storeTracks.
                final ContentValues cv = new ContentValues();
                cv.put("last_used", System.currentTimeMillis() / 1000);
                db.update("music_cache", cv, "_id = ?", new String[] {String.valueOf(pkId)});
            }
            
            // The finally block still closes db after this return.
            return (T)data;
        }
        catch (Exception ex)
        {
            // Failures from query or update land here. The method then returns whatever data
            // holds, so an update failure after a successful deserialize still returns the cached
            // object.
            Log.verboseWithThrowable("Error while getting store cache", ex);
        }
        finally
        {
            db.close();
        }

        return (T)data;
        }
    }
    
    /**
     * Replace nulls with empty strings in the array
     * @param arr Array of strings
     * 
     * @return Array of strings with replaced nulls
     */
    private String[] replaceNulls(String[] arr)
    {
        // The array is modified in place and the same array is returned, so callers pass freshly
        // built arrays.
        for (int i = 0; i < arr.length; i++)
        {
            if (arr[i] == null)
                arr[i] = "";
        }

        return arr;
    }
}
