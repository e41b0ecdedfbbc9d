/*
 * Keeps a history of identified songs in SQLite. Each row stores title, artist, album, an insert
 * timestamp and the whole Song as a frozen blob. Every access builds a new DatabaseManager and
 * closes the database when done, or, for the song list, when the returned cursor is closed.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.model.Song;

import java.io.IOException;

public class SongIdHistoryDB
{
  private static final String DATABASE_NAME = "songid_history";

  private static final int DATABASE_VERSION = 2;


  /**
   * A new manager is built on each call, and the caller must close the returned database.
   */
  private static SQLiteDatabase getDB(Context ctx, boolean ro)
  {
    DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION, new ResRawDBManagerHelper(ctx));
    SQLiteDatabase db;
    if (ro)
      db = dbMgmt.getReadableDatabase();
    else
      db = dbMgmt.getWritableDatabase();

    return db;
  }

  public static boolean addSong(Context ctx, Song song)
  {
    boolean res = false;
    SQLiteDatabase db = getDB(ctx, false);

    if(db != null)
    {
      Log.v(" --- FREEZING SONG....");
      Freezer<Song> fs = new Freezer<Song>();
      ContentValues data = new ContentValues();

      try
      {
        data.put("title", song.title);
        data.put("artist", song.artist);
        data.put("album", song.album);
        data.put("timestamp", System.currentTimeMillis());
        data.put("data", fs.freeze(song));

        // The table has the same name as the database. A row id of 0 or less, including -1 on
        // failure, leaves res false and song.song_id unchanged. The id is narrowed to int before
        // it is stored.
        int id = (int) db.insert(DATABASE_NAME, null, data);
        if (id > 0)
        {
          song.song_id = id;
          res = true;
        }
      }
      catch (IOException e)
      {
      }
      finally
      {
        // Runs even when freezing throws; the IOException is swallowed and shows only as a false
        // result.
        db.close();
      }
      Log.v(" --- ADD SONG.. success? " + res);
    }

    return res;
  }

  public static Cursor getAllSongs(Context ctx)
  {
    final SQLiteDatabase db = getDB(ctx, true);
    Cursor c = null;
    try
    {
      // Closing the returned cursor also closes its database.
      c = new CursorWrapper(db.rawQuery("SELECT song_id as _id, title, artist, album, timestamp, data " +
                      "from songid_history order by _id DESC", null)) {
        @Override
        public void close() {
          super.close();
          db.close();
        }
      };
      // getCount forces the query to run here, so a query failure is caught below and does not
      // surface on the caller's first read.
      Log.v(" --- GET ALL SONGS returning: " + c.getCount());

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The database stays open while the returned cursor is in use and closes with it; it is
      // closed here only when no cursor is returned (on an exception, c is null).
      if (c == null)
        db.close();
    }
    return c;
  }
}
