/*
 * Caches each song's lyric lines in an SQLite table, keyed by a hash built from the video id, the
 * file path or the song id. Each public method except dumpLyricsHashes holds a static lock, opens
 * its own database through DatabaseManager and closes it before returning. Lines are stored as a
 * Freezer-serialized blob. A read refreshes the row's last_used, and getLyrics ends with
 * cleanLyrics, which deletes rows unused for 21 days. storeLyrics deletes any row with the same
 * hash before inserting, keeping one row per hash.
 */
package com.pelvazo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.model.Song;

import java.io.IOException;
import java.util.ArrayList;

public class LyricsCache
{
    private static final String   DATABASE_NAME     = "lyrics_cache";

    /**
     * Passed, with the name and a JarResDBManagerHelper, to a new DatabaseManager on every open.
     */
    private static final int      DATABASE_VERSION  = 6;

    /**
     * Serializes emptyCache, getLyrics, cleanLyrics and storeLyrics across threads.
     * dumpLyricsHashes does not take it.
     */
    private static final Object   LOCK_OBJECT       = new Object();

    /**
     * Returns null on failure, and callers treat null as nothing to do.
     */
    private static SQLiteDatabase getDB(Context ctx, boolean readonly)
    {
        DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION,
                                                     new JarResDBManagerHelper());
        try
        {
            return readonly ? dbMgmt.getReadableDatabase() : dbMgmt.getWritableDatabase();
        } catch (Exception e)
        {
            // only a failed read-only open falls back to a writable one
            if (!readonly)
                return null;
            try
            {
                return dbMgmt.getWritableDatabase();
            } catch (Exception ee)
            {
                return null;
            }
        }
    }

    /**
     * The video id wins over the path, and the path over song_id. A song with both a video id and
     * a path is keyed "youtube-" plus the md5 of the id. An exception from md5String is swallowed
     * and leads to the "old-" key.
     */
    private static String getLyricsHash(Song song)
    {
        String hash = null;

        try
        {
            if (StringUtils.hasChars(song.youtubeVideoId))
            {
                hash = "youtube-" + StringUtils.md5String(song.youtubeVideoId);
            }
            else if (StringUtils.hasChars(song.path))
            {
                hash = "path-" + StringUtils.md5String(song.path);
            }
        }
        catch (Exception e)
        {
        }

        if (hash == null)
        {
            hash = "old-" + song.song_id;
        }

        return hash;
    }

    public static void emptyCache(Context ctx)
    {
        synchronized (LOCK_OBJECT)
        {
            SQLiteDatabase db = getDB(ctx, true);

            if (db != null)
                try
                {
                    db.delete("lyrics", null, null);
                } finally
                {
                    db.close();
                }
        }
    }

    /**
     * Returns null if the database cannot open, no row matches or the blob fails to thaw.
     * cleanLyrics at the end takes LOCK_OBJECT again; Java monitors are reentrant, so the same
     * thread proceeds.
     */
    public static ArrayList<LyricLine> getLyrics(Context ctx, Song s)
    {
        synchronized (LOCK_OBJECT)
        {
            SQLiteDatabase db = getDB(ctx, true);
            if (db == null)
                return null;

            ArrayList<LyricLine> ret = null;
            try
            {
                // we'll place results into the song
                // but use a hash for finding it in the db

                final String song_hash = getLyricsHash(s);

                Freezer<ArrayList<LyricLine>> f = new Freezer<ArrayList<LyricLine>>();

                int lyricsId = -1; // will be set if we find a record for this
                                   // data & need to update last updated

                Log.d("", "looking for hash = '" + song_hash);
                Cursor c = db.rawQuery("SELECT _id, version, group_id, data from lyrics where hash='" + song_hash + "'", null);
                if (c != null && c.moveToFirst())
                {
                    try
                    {
                        Log.d("LyricsCache", String.format("found lyr for hash [%1$s]", song_hash));

                        // The id is taken before thawing, so last_used is refreshed even when the
                        // blob cannot be thawed. The version and group id are written into s in
                        // that case too.
                        lyricsId = c.getInt(0); // get the record id

                        // start with the version & group id
                        s.current_db_lyric_version = c.getInt(1);
                        s.lyrics_groupId = c.getInt(2);

                        ret = f.thaw(c.getBlob(3));
                    } catch (Exception ae)
                    {
                        // invalid data thawed; can not return it
                        Log.e("PelvaZo", "error thawing lyrics from db");
                    }
                }
                c.close();

                // we can check for this since _id will never be < 0
                if (-1 != lyricsId)
                {
                    // need to update time
                    db.execSQL("update lyrics set last_used = strftime('%s', 'now') where _id = ?",
                               new Integer[] { lyricsId });
                }
            } finally
            {
                db.close();
            }

            // lastly, clean up old cached items
            cleanLyrics(ctx);

            return ret;
        }
    }

    /**
     * A logging aid that lists every hash with its last_used seconds.
     */
    protected static void dumpLyricsHashes(Context ctx, String when)
    {
        SQLiteDatabase db = getDB(ctx, true);
        if (db == null)
        {
            Log.e("PelvaZo", "Can not dump lyrics");
            return;
        }

        Log.d("PelvaZo", "dumping lyrics cache hashes for " + when);

        try
        {
            Cursor c = db.rawQuery("SELECT hash, last_used from lyrics", null);

            if (c != null)
                while (c.moveToNext())
                {
                    Log.d("LyricsCache", String.format("hash " + c.getString(0) + "  "
                            + c.getLong(1)));
                }
            c.close();
        } finally
        {
            db.close();
        }
    }

    public static void cleanLyrics(Context ctx)
    {
        synchronized (LOCK_OBJECT)
        {
            SQLiteDatabase db = getDB(ctx, true);
            if (db == null)
            {
                Log.e("PelvaZo", "Can not remove old lyrics");
                return;
            }

            try
            {
                // keep 3 weeks worth of data
                db.delete("lyrics", "last_used < strftime('%s', 'now', '-21 day')", new String[] {});
            } catch (Exception e)
            {
                Log.e("PelvaZo", "Can not clean the lyrics table", e);
            } finally
            {
                db.close();
            }
        }
    }

    /**
     * Needs a writable database; if none opens, nothing is stored.
     */
    public static void storeLyrics(Context ctx, Song song, ArrayList<LyricLine> lyrics, int version)
    {
        synchronized (LOCK_OBJECT)
        {
            SQLiteDatabase db = getDB(ctx, false);
            if (db == null)
                return;

            try
            {
                final String song_hash = getLyricsHash(song);

                // only store 1 set of lyrics for the given data
                Log.d("LyricsCache", String.format("save lyr for hash [%1$s]", song_hash));
                // After this delete, if freezing throws IOException, nothing is inserted and the
                // song has no cached lyrics.
                db.delete("lyrics", "hash = '" + song_hash + "'", null);

                Freezer<ArrayList<LyricLine>> f = new Freezer<ArrayList<LyricLine>>();

                ContentValues data = new ContentValues();
                try
                {
                    data.put("hash", song_hash);
                    data.put("version", version);
                    data.put("group_id", song.lyrics_groupId);
                    data.put("data", f.freeze(lyrics));
                    // Seconds, not milliseconds, so the value lines up with the strftime('%s')
                    // comparisons.
                    data.put("last_used", System.currentTimeMillis() / 1000); // now
                    db.insert("lyrics", null, data);
                } catch (IOException e)
                {
                }
            } finally
            {
                db.close();
            }
        }
    }
}
