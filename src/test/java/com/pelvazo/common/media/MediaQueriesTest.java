/*
 * Serves the media store from an in-memory SQLite table registered under MediaStore's authority,
 * so the selection and sort order that MediaQueries builds run as real SQL. Rows go straight into
 * the provider's static database. The tests check album filtering and track order, that non-music
 * rows are left out, the text filter and the first song id. They also check a sort that skips
 * leading articles, which is set through a static setting.
 */
package com.pelvazo.common.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library queries the screens run, against a media store that answers with real SQL. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {

    /** The device's audio table, queried with the selection and order the app sends. */
    public static class SqlMediaProvider extends ContentProvider {
        /**
         * Static so song() can insert rows; it is replaced each time onCreate runs, so each test
         * starts with an empty table.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path opens a database that lives only in memory.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT,"
                    + " album TEXT, artist TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER,"
                    + " track INTEGER, is_music INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored and every query goes to the one table, with the app's projection,
            // selection, arguments and order passed through unchanged.
            return db.query("audio", projection, selection, args, null, null, sort);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;

    /**
     * music is stored as is_music, 1 or 0; _data becomes /music/<id>.mp3 and title_key is left
     * unset.
     */
    private static void song(int id, String title, String artist, int artistId, String album, int albumId, int track, int music) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("artist", artist);
        v.put("artist_id", artistId);
        v.put("album", album);
        v.put("album_id", albumId);
        v.put("track", track);
        v.put("is_music", music);
        v.put("_data", "/music/" + id + ".mp3");
        SqlMediaProvider.db.insert("audio", null, v);
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SqlMediaProvider.class, MediaStore.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Joins the titles in cursor order, each followed by ';', and closes the cursor.
     */
    private static String titles(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void albumSongsComeInTrackOrderAndOnlyMusicCounts() {
        song(1, "Zebra", "Band", 7, "First", 70, 2, 1);
        song(2, "Apple", "Band", 7, "First", 70, 1, 1);
        song(3, "Ringtone", "Phone", 8, "Tones", 80, 1, 0);
        song(4, "Mango", "Other", 9, "Second", 90, 1, 1);

        // Album 70 gives Apple (track 1) then Zebra (track 2); Ringtone has is_music 0 and shows
        // up in no result.
        assertEquals("Apple;Zebra;", titles(MediaQueries.querySongs(context, 70, 0, 0, null)));
        assertEquals("Apple;Mango;Zebra;", titles(MediaQueries.query(context, 0, 0, 0, null)));
        // Only Mango matches; its artist is "Other".
        assertEquals("Mango;", titles(MediaQueries.query(context, 0, 0, 0, "other")));
        assertEquals(2, MediaQueries.getFirstSongId(context)); // "Apple" sorts first
    }

    @Test
    public void anEmptyLibraryHasNoFirstSong() {
        assertEquals(-1, MediaQueries.getFirstSongId(context));
    }

    @Test
    public void leadingArticlesAreLeftOutOfTheSortOrder() {
        String[] library = { "Theory", "The Wall", "Apple", "A Band" };
        for (int i = 0; i < library.length; i++) {
            song(i + 1, library[i], "Band", 7, "First", 70, i + 1, 1);
        }

        // Trace: "The Wall" sorts as Wall and "A Band" as Band, while Theory and Apple are not cut
        // although they begin with a prefix's letters. That gives Apple, Band, Theory, Wall.
        MediaCursorFetcher.setSortPrefixes("the;a");
        try {
            assertEquals("Apple;A Band;Theory;The Wall;", titles(MediaQueries.query(context, 0, 0, 0, null)));
        } finally {
            // Reset in finally because the setting is static and would reorder the results of
            // later tests.
            MediaCursorFetcher.setSortPrefixes(null);
        }
    }
}
