/*
 * Stands in for the media provider with a ContentProvider backed by an in-memory SQLite database.
 * install registers it under the media authority, and onCreate maps the audio URI paths to codes
 * and creates tables for audio, playlists and playlist membership, plus views that group audio
 * rows into albums and artists. Tests seed it with addSong and look up album ids with albumIdOf,
 * while app code uses the ContentResolver. There, query, insert, update and delete pick a table by
 * URI code, narrow by the id in the path and notify observers of changes. Each operation accepts
 * only some codes: query returns null for the others, and the rest throw.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests (Robolectric has none): audio rows in SQLite, with albums,
 * artists and playlists (and their members) as the media provider shows them.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * These are the match codes for the URI shapes; onCreate registers them with the same numbers
     * written as strings, so the two lists must stay in step.
     */
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, ARTIST_ALBUMS = 7, PLAYLISTS = 8, PLAYLIST_ID = 9, MEMBERS = 10,
            MEMBER_ID = 11;
    /**
     * NO_MATCH makes unknown URIs match as -1, which falls to the default branches.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Shared by every operation and created in onCreate, so nothing may use it before the provider
     * is created.
     */
    SQLiteDatabase db;

    /** Registers a new, empty media store under the "media" authority. */
    public static MediaStoreStandIn install() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        String[][] paths = { {"audio/media", "1"}, {"audio/media/#", "2"}, {"audio/albums", "3"},
                {"audio/albums/#", "4"}, {"audio/artists", "5"}, {"audio/artists/#", "6"},
                {"audio/artists/#/albums", "7"}, {"audio/playlists", "8"}, {"audio/playlists/#", "9"},
                {"audio/playlists/#/members", "10"}, {"audio/playlists/#/members/#", "11"} };
        for (String[] p : paths) {
            matcher.addURI("media", "*/" + p[0], Integer.parseInt(p[1]));
        }
        // create(null) opens an in-memory database, so each installed store starts empty and keeps
        // its rows only while it lives.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                + " artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, _data TEXT,"
                + " _display_name TEXT, duration INTEGER, track INTEGER, year INTEGER, mime_type TEXT,"
                + " date_added INTEGER, is_music INTEGER DEFAULT 1, is_alarm INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_podcast INTEGER DEFAULT 0, composer TEXT, bookmark INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        // Albums are not stored but grouped from audio by album_id; numsongs and
        // numsongs_by_artist both count every row of the album, and album_art takes the largest
        // non-null value.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                + " COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear,"
                + " MAX(year) AS maxyear, MAX(album_art) AS album_art FROM audio GROUP BY album_id");
        // Artists are grouped from audio in the same way by artist_id, counting distinct album ids
        // and all tracks.
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        return true;
    }

    /** Adds a song; artist and album ids follow from their names. Returns the song's id. */
    public long addSong(String title, String artist, String album, String path) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        v.put("artist", artist);
        v.put("artist_key", artist.toLowerCase());
        // Keeps the id in 1..10000: hashCode % 10000 lies in -9999..9999, abs maps it to 0..9999,
        // and +1 avoids 0, so every song of one artist name shares an id.
        v.put("artist_id", Math.abs(artist.hashCode() % 10000) + 1);
        v.put("album", album);
        v.put("album_key", album.toLowerCase());
        // Hashes the artist and album together, so one album title by two artists gets separate
        // ids, e.g. artist "A" and album "B" hash "AB".
        v.put("album_id", Math.abs((artist + album).hashCode() % 10000) + 1);
        v.put("_data", path);
        v.put("_display_name", title);
        // Every added song gets a fixed 180000 ms duration (three minutes) and the MP3 type, while
        // is_music takes its table default of 1.
        v.put("duration", 180000);
        v.put("mime_type", "audio/mpeg");
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and nothing is notified
        // here, unlike an insert made through the resolver.
        return db.insert("audio", null, v);
    }

    /** The album id the store gave the song. */
    public long albumIdOf(long songId) {
        // longForQuery needs a result row, so an unknown song id throws instead of returning a
        // value.
        return android.database.DatabaseUtils.longForQuery(db,
                "SELECT album_id FROM audio WHERE _id = ?", new String[] {String.valueOf(songId)});
    }

    private String where(Uri uri, String selection, String column, int segment) {
        // Parsing the segment as a long keeps the clause numeric, and a segment that is not a
        // number throws NumberFormatException; for example, .../audio/media/7 at segment 3 gives
        // "_id = 7".
        String clause = column + " = " + Long.parseLong(uri.getPathSegments().get(segment));
        // The caller's selection is wrapped in parentheses before the AND, so an OR inside it
        // cannot widen the match; a null or empty selection leaves the id clause alone.
        return selection == null || selection.length() == 0 ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table;
        switch (matcher.match(uri)) {
            case MEDIA: table = "audio"; break;
            case MEDIA_ID: table = "audio"; selection = where(uri, selection, "_id", 3); break;
            case ALBUMS: table = "albums"; break;
            case ALBUM_ID: table = "albums"; selection = where(uri, selection, "_id", 3); break;
            case ARTISTS: table = "artists"; break;
            case ARTIST_ID: table = "artists"; selection = where(uri, selection, "_id", 3); break;
            // An artist's albums are the album rows whose artist_id is the id in the path, e.g.
            // .../audio/artists/12/albums gives artist_id = 12.
            case ARTIST_ALBUMS: table = "albums"; selection = where(uri, selection, "artist_id", 3); break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST_ID: table = "playlists"; selection = where(uri, selection, "_id", 3); break;
            // Joins membership to audio so that each member row carries the song's columns, with
            // segment 3 giving the playlist id; a column found in both tables, such as _id, must
            // be written with its table name in a projection or selection.
            case MEMBERS: table = "audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id"; selection = where(uri, selection, "playlist_id", 3); break;
            // Unmatched URIs, MEMBER_ID among them, give a null cursor here instead of an
            // exception.
            default: return null;
        }
        Cursor c = db.query(table, projection, selection, args, null, null, sort);
        // The cursor watches the URI it was queried with, so a notifyChange from a later write
        // tells its observers to requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (matcher.match(uri)) {
            case MEDIA: id = db.insert("audio", null, values); break;
            case PLAYLISTS: id = db.insert("playlists", null, values); break;
            case MEMBERS:
                // Copies the values before adding playlist_id, so the caller's ContentValues stay
                // unchanged; the id from segment 3 overrides any playlist_id the caller gave.
                values = new ContentValues(values);
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("audio_playlists_map", null, values);
                break;
            default: throw new UnsupportedOperationException("insert " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI appends the new row id to the one asked, so a failed insert yields an
        // id of -1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Sends each row through insert, so each row notifies separately.
        for (ContentValues v : values) {
            insert(uri, v);
        }
        // Returns the number of rows given, whether or not each insert stored one.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n;
        switch (matcher.match(uri)) {
            case MEDIA: n = db.update("audio", values, selection, args); break;
            case MEDIA_ID: n = db.update("audio", values, where(uri, selection, "_id", 3), args); break;
            case PLAYLISTS: n = db.update("playlists", values, selection, args); break;
            case PLAYLIST_ID: n = db.update("playlists", values, where(uri, selection, "_id", 3), args); break;
            // A member update narrows only by playlist, so the selection must pick the rows within
            // that playlist.
            case MEMBERS: n = db.update("audio_playlists_map", values, where(uri, selection, "playlist_id", 3), args); break;
            default: throw new UnsupportedOperationException("update " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n;
        switch (matcher.match(uri)) {
            case MEDIA: n = db.delete("audio", selection, args); break;
            case MEDIA_ID: n = db.delete("audio", where(uri, selection, "_id", 3), args); break;
            case PLAYLISTS: n = db.delete("playlists", selection, args); break;
            case PLAYLIST_ID: n = db.delete("playlists", where(uri, selection, "_id", 3), args); break;
            case MEMBERS: n = db.delete("audio_playlists_map", where(uri, selection, "playlist_id", 3), args); break;
            // Deletes a single member by its map row id at segment 5, e.g.
            // .../audio/playlists/4/members/9 deletes _id = 9, without checking the playlist id.
            case MEMBER_ID: n = db.delete("audio_playlists_map", where(uri, selection, "_id", 5), args); break;
            default: throw new UnsupportedOperationException("delete " + uri);
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI.
        return null;
    }
}
