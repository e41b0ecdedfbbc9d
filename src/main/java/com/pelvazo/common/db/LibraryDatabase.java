/*
 * Gives access to the local music library database, opened through DatabaseHelper so that the
 * asset schema script runs when the database is first created. Each query aliases its key as _id
 * and left-outer-joins songs to artists and albums, so a song with no matching artist or album is
 * still returned, with null columns.
 */
package com.pelvazo.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class LibraryDatabase {
  private SQLiteDatabase database;

  public LibraryDatabase(Context context) {
    database = new DatabaseHelper(context, "pelvazo").getReadableDatabase();
  }

  public final void close() {
    if (database != null) {
      database.close();
    }
  }

  // JOINs the songs table with the artists and albums tables and only returns songs
  public final Cursor querySongs() {
    // formatted joins the artist and the quoted title: artist X with title Y gives X, "Y". A null
    // artist_name makes the whole concatenation null in SQLite.
    String query = "select song_id as _id, *, artist_name || ', \"' || title || '\"' as formatted"
        + " from songs left outer join artists on artists.artist_id = songs.artist_id"
        + " left outer join albums on albums.album_id = songs.album_id" + " WHERE song_type = 4"
        + " ORDER BY lower(artist_name), title";
    return database.rawQuery(query, null);
  }

  // user playlists
  public final Cursor queryPlaylists() {
    String query = "SELECT playlist_id as _id, * from playlists";
    query += " WHERE (playlist_type & 2) > 0";
    query += " ORDER BY lower(playlist_name)";
    return database.rawQuery(query, null);
  }

  // list songs in a local playlist
  public final Cursor querySongsInPlaylist(int playlist_id) {
    String query = "SELECT songs.song_id as _id, *"
        + " from songs left outer join artists on artists.artist_id = songs.artist_id"
        + " left outer join albums on albums.album_id = songs.album_id"
        + " left outer join playlist_songs ON playlist_songs.song_path = songs.file_path"
        + " WHERE playlist_songs.playlist_id=" + playlist_id;
    query += " ORDER BY playlist_song_id";
    return database.rawQuery(query, null);
  }

  public final int deleteUserPlaylists() {
    // Playlist songs are deleted first, while the playlist rows still exist for the subquery to
    // select from.
    String clause = "playlist_id in (SELECT playlist_id FROM playlists WHERE playlist_type & 2 > 0)";
    database.execSQL("DELETE FROM playlist_songs WHERE " + clause);
    return database.delete("playlists", "playlist_type & 2 > 0", null);
  }

  public final void dropTable(String table_name) {
    database.execSQL("DROP table " + table_name);
  }
}
