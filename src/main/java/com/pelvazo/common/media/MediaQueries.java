/*
 * The media store queries the screens and the player ask for, answered by MediaCursorFetcher:
 * songs of an album, artist or playlist, one song or album by id, a song by file path or by title
 * and artist, playlists, recently added songs and the library counts. Every cursor is the caller's
 * to close.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvazo.common.model.Song;

public final class MediaQueries {

    /** Songs of an album and/or artist and/or playlist (0 = any), optionally filtered by a text. */
    public static Cursor query(Context context, int albumId, int artistId, int playlistId, String filter) {
        return MediaCursorFetcher.getSongs(context, albumId, artistId, playlistId, filter);
    }

    public static Cursor querySongs(Context context, int albumId, int artistId, int playlistId, String filter) {
        return query(context, albumId, artistId, playlistId, filter);
    }

    public static Cursor querySongs(Context context, String artist, String title) {
        return MediaCursorFetcher.getSongByTitleOrArtist(context, title, artist);
    }

    public static Cursor queryItemSongs(Context context, int songId) {
        return MediaCursorFetcher.getSongById(context, songId);
    }

    public static Cursor queryAlbum(Context context, int albumId) {
        return MediaCursorFetcher.getAlbumById(context, albumId);
    }

    public static Cursor queryByPath(Context context, String path) {
        return MediaCursorFetcher.getSongByFilePath(context, path);
    }

    public static Cursor queryPlaylists(Context context, String filter) {
        return MediaCursorFetcher.getPlaylists(context, filter);
    }

    public static Cursor queryPlaylist(Context context, int albumId, int artistId, int playlistId, String playlistName) {
        return query(context, albumId, artistId, playlistId, null);
    }

    public static Cursor queryRecentlyAdded(Context context, String playlistName) {
        return MediaCursorFetcher.getRecentlyAdded(context, null);
    }

    /** The media store ids of the local songs among the given ones. */
    public static int[] getContentUris(Context context, Song[] songs) {
        return MediaCursorFetcher.getNativeSongIds(context, songs);
    }

    public static String getAlbumArtPath(Context context, int albumId) {
        return MediaCursorFetcher.getAlbumArtFileName(context, albumId);
    }

    public static int getAlbumCount(Context context) {
        return MediaCursorFetcher.getAlbumsCount(context, 0, null);
    }

    public static int getArtistCount(Context context) {
        return MediaCursorFetcher.getArtistsCount(context, null);
    }

    public static long getLocalVideoCount(Context context) {
        return MediaCursorFetcher.getLocalVideosCount(context, null);
    }

    /** The id of the first song of the library, or -1 when it has none. */
    public static int getFirstSongId(Context context) {
        Cursor c = query(context, 0, 0, 0, null);
        try {
            return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
