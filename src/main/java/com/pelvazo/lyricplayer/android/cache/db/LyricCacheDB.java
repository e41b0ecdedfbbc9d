/*
 * Caches downloaded lyrics in SQLite, one row per artist, title, album and language code, with the
 * lyric lines serialized by Freezer into a blob column. storeLyrics deletes any row with the same
 * four-part key before it inserts, so storing the same key again replaces the row instead of
 * adding one. getLyric reads the first matching row, rebuilds a Lyric and stamps last_used with
 * the current epoch seconds, and cleanLyrics drops rows whose last_used is more than 21 days old.
 * Each method opens its own handle from BaseDB and closes it in a finally block.
 */
package com.pelvazo.lyricplayer.android.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.lyricplayer.android.cache.lyric.LyricKey;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handle interfacing with the DB storage for lyrics
 */
public class LyricCacheDB extends BaseDB {

  //Database related fields
  private static final String DATABASE_NAME = "lyrics_cache";
  private static final int DATABASE_VERSION = 10; //Should increase when db is changed
  private static final String TABLE_NAME = "lyrics";
  private static final String FIELD_ARTIST = "artist";
  private static final String FIELD_TITLE = "title";
  private static final String FIELD_ALBUM = "album";
  private static final String FIELD_LANG_CODE = "lang_code";
  private static final String FIELD_VERSION = "version";
  private static final String FIELD_GROUP_ID = "group_id";
  private static final String FIELD_LOCKED_CODE = "locked_code";
  private static final String FIELD_DATA = "data";
  
  /**
   * Holds Unix epoch seconds: storeLyrics writes currentTimeMillis()/1000, and getLyric and
   * cleanLyrics compare against strftime('%s', ...), so every writer and reader has to stay in
   * seconds.
   */
  private static final String FIELD_LAST_USED = "last_used";

  public LyricCacheDB(Context ctx) {
    super(ctx, DATABASE_NAME, DATABASE_VERSION);
  }

  /**
   * Flush All lyrics
   */
  public void emptyCache() {
    // Deletes every row of the lyrics table with no where clause; if BaseDB cannot open a write
    // handle, nothing happens.
    clearTable(TABLE_NAME);
  }

  /**
   * Get lyrics for the key from the DB
   * @param lyricKey - key to find the record
   * @return downloaded lyrics
   */
  public Lyric getLyric(LyricKey lyricKey) {
    // A write handle is taken even for a lookup because a hit also updates last_used on this same
    // connection before it is closed.
    final SQLiteDatabase db = getWriteDB();
    Lyric lyrics = null;
    if(db != null) {
      final ContextSong contextSong = lyricKey.getContextSong();
      // storeLyrics builds the same clause, and lookups only match rows that clause produced.
      final String where_clause = FIELD_ARTIST + "=? and " + FIELD_TITLE + "=? and "
                                  + FIELD_ALBUM + "=? and " + FIELD_LANG_CODE + "=?";
      // The values are bound by position, so their order has to match the four placeholders in
      // where_clause.
      final String [] w_values = { contextSong.getArtistText(), contextSong.getTitleText(),
                                   contextSong.getAlbumText(),
                                   String.valueOf(lyricKey.getLanguageCode()) }; 
      try {
        // Typed to LyricLine[] because storeLyrics freezes the lines as an array; the thawed array
        // is turned back into an ArrayList for the Lyric constructor.
        final Freezer< LyricLine [] > freezer = new Freezer< LyricLine[] >();
        
        Log.d("looking for lyric = " + where_clause);
        //Query for all fields below
        Cursor c = db.rawQuery("SELECT " + FIELD_VERSION + ", " +
                                           FIELD_GROUP_ID + ", " +
                                           FIELD_LOCKED_CODE + ", " +
                                           FIELD_DATA + " from " +
                        TABLE_NAME + " where " + where_clause, w_values );
        if (c != null) {
          // Only the first matching row is read; with no match, lyrics stays null and the method
          // returns null.
          if (c.moveToFirst()) {
            try {
              int version = c.getInt(0);
              int groupId = c.getInt(1);
              int lockedCode = c.getInt(2); 
              ArrayList<LyricLine> lines = 
                        AndroidUtils.toArrayList(freezer.thaw(c.getBlob(3)));
              lyrics = new Lyric(version, groupId, lockedCode, lines);
              Log.d("found lyric for " + where_clause);
            } catch (Exception e){
              Log.e("error thawing lyrics from db");
            }
          }
        }
        c.close();
        // Only hits refresh last_used, so a lyric read at least once every 21 days survives
        // cleanLyrics.
        if(lyrics != null) {
          //update the last_use time
          db.execSQL("update "+ TABLE_NAME + " set " + FIELD_LAST_USED + " = "
                  + "strftime('%s', 'now') where " + where_clause, w_values);
        }
      } finally {
        db.close();
      }
    }
    return lyrics;
  }

  /**
   * Method just for debugging printing all of the lyrics in the db
   */
  private void dumpLyrics() {
    // This is a debug-only dump, so a read handle is enough; BaseDB falls back to a write handle
    // if read access fails.
    SQLiteDatabase db = getReadDB();
    if(db == null) {
      Log.e("Can not dump lyrics");
    } else {
      Log.d("dumping lyrics");
      try {
        Cursor c = db.rawQuery("SELECT " + FIELD_ARTIST + ", "
                                          + FIELD_TITLE + ", "
                                          + FIELD_LANG_CODE + ", "
                                          + FIELD_LAST_USED
                + " from " + TABLE_NAME, null);
        if (c != null) {
          while (c.moveToNext()) {
            Log.d(String.format("hash " + c.getString(0) + "  " + c.getString(1) + "  " + c.getLong(2)));
          }
        }
        c.close();
      } finally {
        db.close();
      }
    }
  }

  /**
   * Remove all unused lyrics older then three weeks (21 days)
   */
  public void cleanLyrics() {
    SQLiteDatabase db = getWriteDB();
    if(db == null) {
      Log.e("Can not remove old lyrics");
    } else {
      try {
        // The cutoff is now minus 21 days in seconds (1,814,400). For example, a row last used at
        // 1,000,000 is deleted once now passes 2,814,400, because its last_used is then below the
        // cutoff.
        db.delete(TABLE_NAME, FIELD_LAST_USED + " < "
                + "strftime('%s', 'now', '-21 day')", new String [0]);
      } catch (Exception e) {
        Log.e("Can not clean the lyrics table", e);
      } finally {
        db.close();
      }
    }
  }

  /**
   * Persist the current lyrics
   * @param lyricKey - key used to find the lyrics (make sure it is the same key used
   * to request lyrics)
   * @param lyrics - the lyrics structure
   */
  public void storeLyrics(LyricKey lyricKey, Lyric lyrics) {
    final SQLiteDatabase db = getWriteDB();
    if(db != null) {
      final ContextSong contextSong = lyricKey.getContextSong();
      final String where_clause = FIELD_ARTIST + "=? and " + FIELD_TITLE + "=? and "
                                  + FIELD_ALBUM + "=? and " + FIELD_LANG_CODE + "=?";
      final String [] w_values = { contextSong.getArtistText(), contextSong.getTitleText(),
                                   contextSong.getAlbumText(),
                                   String.valueOf(lyricKey.getLanguageCode()) }; 
      try {
        Log.d("save lyric " + where_clause);
        Log.v("Stored lyric version = " + lyrics.getVersion());
        
        // Removing any existing row for the key first keeps at most one row per artist, title,
        // album and language after the insert.
        db.delete(TABLE_NAME, where_clause, w_values);
        
        final Freezer< LyricLine [] > freezer = new Freezer< LyricLine[] >();
        
        ContentValues data = new ContentValues();
        try {
          //Common lyric info
          data.put(FIELD_ARTIST, contextSong.getArtistText());
          data.put(FIELD_TITLE, contextSong.getTitleText());
          data.put(FIELD_ALBUM, contextSong.getAlbumText());
          data.put(FIELD_LANG_CODE, lyricKey.getLanguageCode());
          
          //Lyric information
          data.put(FIELD_VERSION, lyrics.getVersion());
          data.put(FIELD_GROUP_ID, lyrics.getGroupId());
          data.put(FIELD_LOCKED_CODE, lyrics.getLockedCode());
          // The list is converted to a LyricLine[] so that the blob holds the same type that
          // getLyric's Freezer thaws.
          data.put(FIELD_DATA, freezer.freeze(lyrics.getLines().toArray(new LyricLine[0])));
          // Dividing by 1000 turns milliseconds into the epoch seconds that strftime('%s')
          // produces in the update and cleanup queries.
          data.put(FIELD_LAST_USED, System.currentTimeMillis()/1000);
          db.insert(TABLE_NAME, null, data);
        } catch (IOException e) {
        }
      } finally {
        db.close();
      }
    }
  }
}
