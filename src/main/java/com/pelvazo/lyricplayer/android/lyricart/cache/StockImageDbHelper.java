/*
 * Names the table and columns that store the stock image list, and builds the database helper for
 * it by passing the table name and schema version 2 to the shared cache helper base, along with a
 * link back to the owning cache.
 */
package com.pelvazo.lyricplayer.android.lyricart.cache;

import android.content.Context;

import com.pelvazo.lyricplayer.android.cache.database.CacheDbHelper;

final class StockImageDbHelper extends CacheDbHelper
{
  public StockImageDbHelper(StockImageCache owner, Context context)
  {
    super(context, TABLE_CACHE_LYRIC_ART_STOCKIMAGES, 2);
    this.owner = owner;
  }

  final StockImageCache owner;
  
  public static final String TABLE_CACHE_LYRIC_ART_STOCKIMAGES  = "cache_lyricart_stockimages";
  
  public static final String COLUMN_ORIGINAL_URI     = "col_original_uri";
  public static final String COLUMN_ORIGINAL_WIDTH      = "col_original_width";
  public static final String COLUMN_ORIGINAL_HEIGHT      = "col_original_height";

  public static final String COLUMN_THUMBNAIL_URI     = "col_thumbnail_uri";
  public static final String COLUMN_THUMBNAIL_WIDTH      = "col_thumbnail_width";
  public static final String COLUMN_THUMBNAIL_HEIGHT      = "col_thumbnail_height";
  
  /**
   * Zero-based position of each image in the saved list; queries sort on it to restore the
   * original sequence.
   */
  public static final String COLUMN_ORDER   = "col_order";

}
