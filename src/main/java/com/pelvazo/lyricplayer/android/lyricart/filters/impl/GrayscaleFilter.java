/*
 * Removes colour by drawing the source through a zero-saturation colour matrix onto a new
 * ARGB_8888 bitmap of the same size; on invalid input or any failure the source is returned
 * unchanged. Thumbnails are a vertical white-to-black gradient square rather than a filtered
 * image.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.ImageFilter;

final class GrayscaleFilter implements ImageFilter
{
  public GrayscaleFilter()
  {
  }

  @Override
  public final FilterType getType()
  {
    return FilterType.GRAYSCALE;
  }

  @Override
  public final Bitmap execute(Bitmap source, Bundle params)
  {
    Bitmap outBmp = null;
    
    try
    {
      Point outSize = new Point(); 
      // validateBitmap fills outSize with the dimensions used for the draw bounds.
      if (FilterImplUtils.validateBitmap(source, outSize) == false)
      {
        Log.d("FilterDummyGrayscaleImpl::execute: invalid source");
        return source;
      }

      outBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

      // The same rect serves as source and destination, so the image is copied one to one without
      // scaling.
      final Rect bounds = new Rect(0, 0, outSize.x, outSize.y);

      final Paint paint = new Paint();
      ColorMatrix colorMatrix = new ColorMatrix();
      // Saturation 0 leaves only luminance, giving equal R, G and B in each pixel.
      colorMatrix.setSaturation(0);
      ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
      paint.setColorFilter(f);

      final Canvas canvas = new Canvas(outBmp);
      canvas.drawBitmap(source, bounds, bounds, paint);
    }
    catch (Throwable tr)
    {
      Log.e("FilterDummyGrayscaleImpl::execute: failed", tr);
      // The partly drawn bitmap is recycled so that only the source is returned on failure.
      if (outBmp != null)
      {
        outBmp.recycle();
        outBmp = null;
      }
    }

    if (outBmp != null)
      source = outBmp;
    
    return source;
  }

  @Override
  public final Bitmap generateThumbnail(int size)
  {
    Bitmap outBmp = null;
    
    try
    {
      if (size <= 0)
      {
        Log.d("FilterDummyGrayscaleImpl::generateThumbnail: invalid size");
        return null;
      }
      
      outBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      
      final Rect bounds = new Rect(0, 0, size, size);

      final Paint paint = new Paint();
      // The gradient runs from white at the top to black at the bottom across the full size;
      // because the rect spans exactly one gradient length, REPEAT makes no visible difference.
      final Shader gradShader = new LinearGradient(0, 0, 0, size, Color.WHITE, Color.BLACK, Shader.TileMode.REPEAT);
      paint.setShader(gradShader);

      final Canvas canvas = new Canvas(outBmp);
      canvas.drawRect(bounds, paint);
    }
    catch (Throwable tr)
    {
      Log.e("FilterDummyGrayscaleImpl::generateThumbnail: failed", tr);
      if (outBmp != null)
      {
        outBmp.recycle();
        outBmp = null;
      }
    }
    
    return outBmp;
  }

  @Override
  public final Bitmap applyFilter(Bitmap source)
  {
    return execute(source, null);
  }

}
