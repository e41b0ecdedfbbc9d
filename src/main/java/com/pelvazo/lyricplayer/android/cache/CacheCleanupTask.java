/*
 * Deletes cached profile and lyrics rows whose last_used is more than 21 days old, then records
 * the time of this cleanup in the shared preferences. Each table is handled in its own try block,
 * so a failure or a missing database for one does not stop the other. The cleanup time is stored
 * in every case, even when both deletes failed or were skipped.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;

final class CacheCleanupTask implements Runnable {
    final CacheComponents cacheManager;

    CacheCleanupTask(final CacheComponents cacheComponents) {
        this.cacheManager = cacheComponents;
    }

    @Override
    public final void run() {
        final SQLiteDatabase db = this.cacheManager.getUserProfileCache().getWritableDatabase();
        if (db == null) {
            Log.verbose("Can not remove old profiles");
        } else {
            try {
                // strftime('%s', ...) yields Unix seconds, so last_used has to hold seconds for
                // this comparison to select the right rows. The empty argument array matches a
                // clause with no placeholders.
                db.delete("profiles", "last_used < strftime('%s', 'now', '-21 day')", new String[0]);
            } catch (final Exception e) {
                Log.verboseWithThrowable("Can not clean profiles", e);
            } finally {
                // Closed in finally so the handle is released whether the delete succeeded or
                // threw.
                db.close();
            }
        }

        final SQLiteDatabase lyricsDb = this.cacheManager.getLyricsCache().getWritableDatabase();
        if (lyricsDb == null) {
            Log.verbose("Can not remove old lyrics");
        } else {
            try {
                lyricsDb.delete("lyrics", "last_used < strftime('%s', 'now', '-21 day')", new String[0]);
            } catch (final Exception e) {
                Log.verboseWithThrowable("Can not clean the lyrics table", e);
            } finally {
                lyricsDb.close();
            }
        }

        this.cacheManager.preferences.setLastCleanupTime(System.currentTimeMillis());
    }
}
