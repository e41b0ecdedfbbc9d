/*
 * Opens the "song_box_cache" database at version 11 through BaseDB, which provides every query
 * helper this class offers.
 */
package com.pelvazo.lyricplayer.android.cache.db;

import android.content.Context;

public class SongBoxDB extends BaseDB {
  private static final String DATABASE_NAME = "song_box_cache";
  private static final int DATABASE_VERSION = 11; // Should increase when db is changed

  public SongBoxDB(Context ctx) {
    super(ctx, DATABASE_NAME, DATABASE_VERSION);
  }
}
