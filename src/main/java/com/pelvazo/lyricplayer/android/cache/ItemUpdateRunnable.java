/*
 * Rewrites one stored item of an array cache. It serializes the item and updates the value column
 * of the row whose key column equals the given key in the cache's table.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.Serializer;

import java.io.IOException;
import java.io.Serializable;

final class ItemUpdateRunnable implements Runnable {

    final BaseCacheArrayItem cache;

    private final Serializable item;
    private final String key;

    ItemUpdateRunnable(BaseCacheArrayItem cache, Serializable item, String key) {
        this.cache = cache;
        this.item = item;
        this.key = key;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = cache.getDbHelper().getWritableDatabase();
        // Without a writable database the update is skipped and only a verbose log line is
        // written.
        if (db == null) {
            Log.verbose("BaseArrayCacheItem.updateItem no write db");
            return;
        }
        String tableName = cache.getTableName();

        ContentValues vals = new ContentValues();
        Serializer ser = new Serializer();
        try {
            byte[] jsData = ser.serialize(item);
            vals.put("value", jsData);
        } catch (IOException err) {
            // the update is skipped when serialization fails
            Log.verbose("BaseArrayCacheItem.updateItem serialize failed");
            db.close();
            return;
        }

        String where = "key = ?";
        // The key is bound as a query argument rather than joined into the where text.
        String[] args = new String[] { key };
        
        db.update(tableName, vals, where, args);
        db.close();
    }
}
