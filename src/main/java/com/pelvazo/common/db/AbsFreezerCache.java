/*
 * Persists serialized objects as rows of a single SQLite table, each tagged by a DataType code,
 * with subclasses supplying the conversion to bytes and back. storeCacheData freezes an object and
 * inserts it, optionally deleting the earlier rows of that type first. getCachedData reads the
 * rows of a type newest first and thaws them, and clearCache deletes all rows of a type. Each call
 * opens its own database through DatabaseManager and closes it before returning. The schema comes
 * from the create script DatabaseManager loads for this database name, so it must define the _id,
 * type, data, created_at and updated_at columns used here.
 */
package com.pelvazo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Freezer cache implementation. Classes needing to use this should subclass this class and
 * implement abstract freezing methods. 
 * @param <T>
 */
public abstract class AbsFreezerCache<T extends Serializable> {

    /**
     * Serializes one object to bytes for the data column. storeCacheData catches and logs any
     * exception thrown here.
     */
    protected abstract byte[] getFrozenObject(T object) throws IOException;
    /**
     * Rebuilds an object from a stored blob. If this fails, getCachedData deletes that row.
     */
    protected abstract T getThawedObject(byte[] data) throws IOException, ClassNotFoundException;

    /** 
     * Container cache entry refers to 
     */
    public enum DataType {
        /**
         * The int stored in the type column. getSelectionArgs passes it as a string for the "type
         * = ?" clauses.
         */
        HOMESCREEN (1),
        SONGIDHISTORY (2);
        private int mConstant;
        private DataType(int res) { mConstant = res; }
        public String[] getSelectionArgs() { return new String[] { String.valueOf(mConstant)}; }
        public int getValue() { return mConstant; }
    }

    /**
     * This name is also the prefix DatabaseManager uses to find scripts, for example
     * serializable_cache_create.sql.
     */
    private static final String DATABASE_NAME = "serializable_cache";
    private static final int DATABASE_VERSION = 1;    
    private static final String TABLE_NAME = "serializable_cache_table";
    private static final Object LOCK_OBJECT = new Object();

    /**
     * With readableCheck set it tries a readable handle and then a writable one; otherwise it
     * tries only a writable one. When every attempt fails it logs the last exception and returns
     * null, so callers must check for null.
     */
    private static SQLiteDatabase getDB(Context ctx, boolean readableCheck) {
        DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION, new JarResDBManagerHelper());
        SQLiteDatabase db = null;
        Exception exception = null;
        if (readableCheck) {
            try { return (dbMgmt.getReadableDatabase()); } catch (Exception e) { exception = e; }
            try { return (dbMgmt.getWritableDatabase()); } catch (Exception e) { exception = e; }
        }
        else {
            try { return (dbMgmt.getWritableDatabase()); } catch (Exception e) { exception = e; }
        }
        Log.e("unable to create database instance", exception);
        return (db);
    }

    public void storeCacheData(Context ctx, T saveObject, DataType dataType, boolean clearOldValues) {
        // LOCK_OBJECT is static, so this serializes writers across all instances and subclasses.
        synchronized (LOCK_OBJECT) {
            SQLiteDatabase db = getDB(ctx, false);
            if (db != null) {
                try {
                    db.beginTransaction();
                    // With clearOldValues true, only the newly inserted row remains for the type,
                    // which lets getLastStoredCacheData read one current value.
                    if (clearOldValues) {
                        db.delete(TABLE_NAME, "type = ?", dataType.getSelectionArgs());
                    }
                    try {
                        ContentValues values = new ContentValues();
                        values.put("type", dataType.getValue());
                        values.put("data", getFrozenObject(saveObject));
                        // The timestamps are in Unix seconds. Because getCachedData orders by
                        // created_at, rows written within the same second have no defined order
                        // between them.
                        values.put("created_at", System.currentTimeMillis() / 1000);
                        values.put("updated_at", System.currentTimeMillis() / 1000);
                        long result = db.insert(TABLE_NAME, null, values);
                        if (result != -1) {
                            db.setTransactionSuccessful();
                        }
                        Log.i("Inserted record: " + result);                    
                    }
                    catch (Exception e) {
                        Log.e("db insert exception", e);
                    }
                }
                catch (Exception e) {
                    Log.e("Could not delete record from a table: " + TABLE_NAME, e);
                }
                finally {
                    // Runs after the delete and the insert, whether they succeeded or failed.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
    }

    /** 
     * Returns collection of objects generated based on the type of object. DataType changes the thawing
     * capabilities of this method, so make sure that all contained objects in the dataset are of the same
     * kind

     * @param ctx Context
     * @param dataType Type
     * @param maxCount maximum number of entries to return or &lt; 1 for all
     * @return List of entries sorted by descending order of creation time or null if there was an error
     */
    public List<T> getCachedData(Context ctx, DataType dataType, int maxCount) {
        SQLiteDatabase db = getDB(ctx, true);
        if (db == null) {
            return (null);
        }

        // A maxCount below 1 passes no LIMIT, so every row of the type is read.
        String limit = maxCount < 1 ? null : String.valueOf(maxCount);
        List<T> collection = new ArrayList<T>();
        try {   
            int id = -1;
            String [] projection = { "_id", "data" };
            Cursor c = db.query(TABLE_NAME, 
                    projection, 
                    "type = ?", 
                    dataType.getSelectionArgs(),
                    null, 
                    null, 
                    "created_at DESC",
                    limit);

            T result = null;
            if (c != null && c.moveToFirst()) {
                // The loop ends at the end of the cursor or once maxCount objects have been
                // thawed. Rows that fail to thaw don't count, but the SQL LIMIT already caps the
                // rows read: for example, maxCount 3 with one broken row among the 3 newest yields
                // 2 objects.
                do {
                    try {
                        Log.d("SerializableCache#getLastStoredCacheData: found entry in " + TABLE_NAME);  
                        // The id is read before thawing, so a row whose blob cannot be thawed can
                        // be deleted by _id in the catch block.
                        id = c.getInt(c.getColumnIndex("_id"));
                        byte [] data = c.getBlob(c.getColumnIndex("data"));
                        result = getThawedObject(data);   
                        collection.add(result);
                    } catch (Exception e) {
                        Log.e("error thawing data from db", e);

                        //try to remove the broken row
                        if (id != -1) {
                            Log.d("MusicStoreCache:getStoreCacheData: Removing record due to data deserialization error.");
                            try {
                                db.delete(TABLE_NAME, "_id = ?", new String [] { String.valueOf(id) });
                            } catch (Exception x) {
                                /* ignore it */
                            }
                        }
                    }
                } while (c.moveToNext() && (collection.size() < maxCount || maxCount < 1));
            } else {
                Log.v("SerializableCache#getLastStoredCacheData: No one entry found.");
            }
            if (c != null) {
                c.close();  
                c = null;
            }
        } catch (Exception e) {
            Log.e("Error while getting store cache", e);
        }    
        finally {
            db.close();
        }
        
        // Returns an empty list when no rows match or the query fails, and null only when the
        // database could not be opened.
        return (collection);
    }

    /** 
     * clears any relevant cached data for the given type
     * @param ctx Context
     * @param dataType
     */
    public void clearCache(Context ctx, DataType dataType) {
        SQLiteDatabase db = getDB(ctx, false);
        if (db != null) {
            db.delete(TABLE_NAME, "type = ?", dataType.getSelectionArgs());
            db.close();
        }
    }

    /** 
     * Returns last stored cache for the given type
     * @param ctx Context
     * @param dataType
     * @return stored cache for the given type or null if not found
     */
    @SuppressWarnings("unchecked")
    public T getLastStoredCacheData(Context ctx, DataType dataType) {
        // Asks for a single row, which the DESC order makes the newest by created_at.
        List<T> res = getCachedData(ctx, dataType, 1);
        return ((res == null || res.size() == 0) ? (null) : (res.get(0)));
    }

}
