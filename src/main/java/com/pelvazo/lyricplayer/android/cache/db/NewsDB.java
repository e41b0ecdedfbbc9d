/*
 * Opens the "news_cache" database at version 15 through BaseDB, using its inherited helpers
 * unchanged.
 */
package com.pelvazo.lyricplayer.android.cache.db;

import android.content.Context;

public class NewsDB extends BaseDB {
  private static final String DATABASE_NAME = "news_cache";
  private static final int DATABASE_VERSION = 15; // Should increase when db is changed

  public NewsDB(Context ctx) {
    super(ctx, DATABASE_NAME, DATABASE_VERSION);
  }
}
