/*
 * Identity filter: execute and applyFilter return the very bitmap they were given, so the result
 * is the same object as the input and not a copy.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.ImageFilter;

final class AsIsFilter implements ImageFilter
{
  public AsIsFilter()
  {
  }

  @Override
  public final FilterType getType()
  {
    return FilterType.ASIS;
  }

  @Override
  public final Bitmap execute(Bitmap source, Bundle params)
  {
    // just return the same bitmap
    return source;
  }

  @Override
  public final Bitmap generateThumbnail(int size)
  {
    // The requested size is ignored; the thumbnail is always a single black pixel.
    Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.BLACK);
    return b;
  }

  @Override
  public final Bitmap applyFilter(Bitmap source)
  {
    return source;
  }

}
