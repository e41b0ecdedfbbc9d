/*
 * Contract shared by all image filters: report the filter's type, filter a bitmap with or without
 * parameters, and draw a preview thumbnail.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface ImageFilter
{
  public abstract FilterType getType();

  /**
   * 
   * @param source Source bitmap
   * @param params Filter specific parameters
   * @return Filtered image. May be the source bitmap if the operation can be done in-place, or 
   * can simply be the source image.
   */
  public abstract Bitmap execute(Bitmap source, Bundle params);

  /**
   * size is the side length in pixels of the square thumbnail.
   */
  public abstract Bitmap generateThumbnail(int size);
  
  public abstract Bitmap applyFilter(Bitmap source);
}
