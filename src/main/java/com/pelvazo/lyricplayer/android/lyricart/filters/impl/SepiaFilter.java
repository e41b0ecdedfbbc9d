/*
 * Tints images sepia by drawing the source through a fixed colour matrix onto a new ARGB_8888
 * bitmap of the same size; invalid input or a failure returns the source. The thumbnail is a
 * diagonal white-to-black gradient passed through execute, so it shows the same tint as real
 * images.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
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

public final class SepiaFilter implements ImageFilter
{
  @Override
  public final FilterType getType()
  {
    return FilterType.SEPIA;
  }

  @Override
  public final Bitmap execute(Bitmap source, Bundle params)
  {
    Bitmap outBmp = null;
    
    try
    {
      Point outSize = new Point(); 
      if (FilterImplUtils.validateBitmap(source, outSize) == false)
      {
        Log.d("FilterDummySepiaImpl::execute: invalid source");
        return source;
      }

      outBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

      final Rect bounds = new Rect(0, 0, outSize.x, outSize.y);

      final Paint paint = new Paint();
      // 4x5 matrix: one row per RGBA channel, the last column is a constant offset
      final float sepiaMatrix[] = 
      {
          0.393f, 0.769f, 0.189f, 0.0f, 0.0f,  
          0.349f, 0.686f, 0.168f, 0.0f, 0.0f,   
          0.272f, 0.534f, 0.131f, 0.0f, 0.0f,   
          0.0f, 0.0f, 0.0f, 1.0f, 0.0f
      };
      // Each output channel is a weighted sum of input R, G and B, and the red and green rows sum
      // above 1, so light pixels clip: white (255,255,255) gives red 255*1.351 ≈ 344, clamped to
      // 255, green 255*1.203 also clamped to 255, and blue 255*0.937 ≈ 239.
      final ColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix(sepiaMatrix));

      paint.setColorFilter(filter);
      
      final Canvas canvas = new Canvas(outBmp);
      canvas.drawBitmap(source, bounds, bounds, paint);
    }
    catch (Throwable tr)
    {
      Log.e("FilterDummySepiaImpl::execute: failed", tr);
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
        Log.d("FilterDummySepiaImpl::generateThumbnail: invalid size");
        return null;
      }
      
      outBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      
      final Rect bounds = new Rect(0, 0, size, size);

      final Paint paint = new Paint();
      // The gradient runs diagonally, from white at the top-left to black at the bottom-right.
      final Shader gradShader = new LinearGradient(0, 0, size, size, Color.WHITE, Color.BLACK, Shader.TileMode.REPEAT);
      paint.setShader(gradShader);

      final Canvas canvas = new Canvas(outBmp);
      canvas.drawRect(bounds, paint);
      
      // If execute fails it returns the gradient itself, so a thumbnail is still produced, just
      // without the tint.
      outBmp = execute(outBmp, null);
    }
    catch (Throwable tr)
    {
      // Only failures outside execute reach here, since execute catches its own.
      Log.e("FilterDummySepiaImpl::generateThumbnail: failed", tr);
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
