/*
 * Stores a video library in SQLite, one row per Video holding its title and a frozen copy of the
 * object. Writers open and close the database themselves. getAllVideos reads from a database the
 * caller supplies, and getVideoArrayFrom turns that cursor back into Video objects.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.FreezerE;
import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoLibraryDB
{
  private static final String DATABASE_NAME = "video_library";

  private static final int DATABASE_VERSION = 1;

  /**
   * Builds a new DatabaseManager on every call, and the caller must close the returned database.
   */
  public static SQLiteDatabase getDB(Context ctx, boolean ro)
  {
    DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION, new ResRawDBManagerHelper(ctx));
    SQLiteDatabase db;
    if (ro)
      db = dbMgmt.getReadableDatabase();
    else
      db = dbMgmt.getWritableDatabase();

    return db;
  }

  // add a video to library
  public static boolean addVideo(Context ctx, Video vid)
  {
    boolean res = false;
    SQLiteDatabase db = getDB(ctx, false);

    if(db != null)
    {
      FreezerE<Video> fs = new FreezerE<Video>();
      ContentValues data = new ContentValues();

      try
      {
        data.put("title", vid.video_title);
        data.put("data", fs.freeze(vid));

        // A positive row id becomes vid.mylibrary_id. A -1 from a failed insert, or an IOException
        // while freezing, leaves res false, and the database closes in every case.
        int id = (int) db.insert(DATABASE_NAME, null, data);

        if (id > 0)
        {
          vid.mylibrary_id = id;
          res = true;
        }
      }
      catch (IOException e)
      {
      }
      finally
      {
        db.close();
      }
    }

    return res;
  }

  public static void deleteVideo(Context ctx, int vid) {
    SQLiteDatabase db = getDB(ctx, false);
    String whereClause = "video_id = " + vid;
		db.delete(DATABASE_NAME, whereClause, null);
    db.close();

  }

  /**
   * Column 0 is video_id aliased as _id and column 1 is the blob; getVideoArrayFrom reads them by
   * these positions. The caller owns both db and the cursor.
   */
  public static Cursor getAllVideos(SQLiteDatabase db) {
    Cursor c = db.rawQuery("SELECT video_id as _id, data " +
                           "from " + DATABASE_NAME + " order by title DESC", null);

    return c;
  }

  // get number of videos in video library
  public static long getAllVideosCount(Context context) {
    SQLiteDatabase db = getDB(context, true);
    Cursor cursor = null;
    long count = 0;
    try {
      cursor = db.rawQuery("SELECT COUNT(*) from " + DATABASE_NAME, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // COUNT(*) yields a single row. On any failure count stays 0, so a result of 0 can mean
          // either an empty library or an error.
          count = cursor.getLong(0);
        }
      }
    } catch (Exception e) {
      Log.e("VideoLibraryDB, getAllVideosCount", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
    return count;
  }

  public static Video[] getVideoArrayFrom(Cursor cursor) {
    final FreezerE<Video> fv = new FreezerE<Video>();
    final List<Video> vids = new ArrayList<Video>();
    // Starts from the first row whatever the cursor's position and leaves the cursor open. Rows
    // that thaw to null are skipped, and rows that throw are logged and skipped.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      try {
        
        Video v = fv.thaw(cursor.getBlob(1));
        if (v != null) {
          v.mylibrary_id = cursor.getInt(0);
          vids.add(v);
        }
      } catch (Exception e) {
        Log.e("PelvaZo", "Error thawing video", e);
      }
      cursor.moveToNext();
    }
    // An empty result, including a cursor with no rows, returns null rather than an empty array.
    return (vids.size() == 0) ? null : vids.toArray(new Video[vids.size()]);
  }
}
