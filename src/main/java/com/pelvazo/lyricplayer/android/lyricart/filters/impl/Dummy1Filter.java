/*
 * Brightens or darkens each pixel by a factor that depends on its distance from a point a quarter
 * of the way into the image, giving a bright spot that fades to darker edges. Images 16 pixels or
 * less on their shorter side get a uniform brightening from a prebuilt colour matrix instead.
 * Thumbnails apply the same per-pixel formula to a plain gray square. Both paths build new
 * ARGB_8888 bitmaps; on any failure execute falls back to the source and generateThumbnail returns
 * null.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.ImageFilter;

final class Dummy1Filter implements ImageFilter
{
  public Dummy1Filter()
  {
    this.colorFilter = createColorFilter();
  }

  @Override
  public final FilterType getType()
  {
    return FilterType.DUMMY1;
  }
  
  /**
   * The factor is clamped to -1..1: a negative factor scales channels toward black, a positive one
   * blends them toward white, and alpha is kept. Red 100 with factor 0.5 gives 100*0.5 + 127.5 =
   * 177.5, rounded to 178; with -0.75 it gives 100*0.25 = 25.
   */
  private static int adjustPixel(int color, float brightnessFactor)
  {
    // returns an adjusted color
    if (brightnessFactor == 0)
      return color;
    
    float sourceColor[] = new float[]{Color.red(color), Color.green(color), Color.blue(color)};
    
    final float v = Math.min(Math.max(-1.0f, brightnessFactor), 1.0f);

    if (v <= 0)
    {
      float k = 1 + v;
      for (int rgb = 0; rgb < 3; rgb++) 
        sourceColor[rgb] *= k;
    }
    else
    {
      float k = 1 - v;
      float offset = 255 * v;
      for (int rgb = 0; rgb < 3; rgb++) 
        sourceColor[rgb] = sourceColor[rgb] * k + offset;
    }
    
    final int r = clampToByte(sourceColor[0]);
    final int g = clampToByte(sourceColor[1]);
    final int b = clampToByte(sourceColor[2]);
    final int alpha = Color.alpha(color);

    return Color.argb(alpha, r, g, b);
  }
  
  /**
   * Rounds the value and clamps it to 0..255.
   */
  private static int clampToByte(float v)
  {
    final int colorDepth = 255;
    int r = Math.round(Math.min(Math.max(0, v), colorDepth));
    return r;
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
        Log.d("FilterDummy1Impl::execute: invalid source");
        return source;
      }

      outBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

      // this example runs per-pixel variable brightness
      
      if (Math.min(outSize.x, outSize.y) <= 16)
      {
        // for 16x16 or smaller: just use the color matrix
        final Rect bounds = new Rect(0, 0, outSize.x, outSize.y);
        // The colour filter built in the constructor brightens uniformly by the fixed factor 0.5.
        final Paint paint = new Paint();
        paint.setColorFilter(this.colorFilter);
        final Canvas canvas = new Canvas(outBmp);
        canvas.drawBitmap(source, bounds, bounds, paint);
      }
      else
      {
        float outerRadRatio = 3f / 4f;
        float limitOffset = 0.75f;
  
        float centerX = outSize.x * 1/4f;
        float centerY = outSize.y * 1/4f;
        // The radius is three quarters of the shorter side. innerRadRatio scales the factor so
        // that at the centre (scaledIn equal to radius) it is 1.25 - 0.75 = 0.5, and at any
        // distance of radius or more it is -0.75. For 100x100 the centre is (25,25) and the radius
        // 75, so (100,100), about 106 away, gets -0.75, which scales its channels by 0.25.
        float radius = Math.min(outSize.x, outSize.y) * outerRadRatio;
        float innerRadRatio = 1.25f / (radius * radius);
        
        for (int y = 0; y < outSize.y; y++)
        {
          for (int x = 0; x < outSize.x; x++)
          {
            // brighten the center
            final float relCenterX = x - centerX;
            final float relCenterY = y - centerY;
            final float distFromCenter = (float)Math.sqrt(relCenterX * relCenterX + relCenterY * relCenterY);
            final float scaledIn = Math.max(0, radius - distFromCenter);
            
            final float brightnessFactor = scaledIn * (innerRadRatio * scaledIn) + -limitOffset;
            
            final int color = source.getPixel(x, y);
            final int modColor = adjustPixel(color, brightnessFactor);
            outBmp.setPixel(x, y, modColor);
          }
        }
      }
    }
    catch (Throwable tr)
    {
      Log.e("FilterDummy1Impl::execute: failed", tr);
      if (outBmp != null)
      {
        outBmp.recycle();
        outBmp = null;
      }
    }
    
    // The new bitmap replaces the source only on success, so a result that is the same object as
    // the input means no filtering happened.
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
        Log.d("FilterDummy1Impl::generateThumbnail: invalid size");
        return null;
      }      
      
      outBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      
      float outerRadRatio = 3f / 4f;
      float limitOffset = 0.75f;

      float centerX = size * 1/4f;
      float centerY = size * 1/4f;
      float radius = size * outerRadRatio;
      float innerRadRatio = 1.25f / (radius * radius);
      
      for (int y = 0; y < size; y++)
      {
        for (int x = 0; x < size; x++)
        {
          // brighten the center
          final float relCenterX = x - centerX;
          final float relCenterY = y - centerY;
          final float distFromCenter = (float)Math.sqrt(relCenterX * relCenterX + relCenterY * relCenterY);
          final float scaledIn = Math.max(0, radius - distFromCenter);
          
          final float brightnessFactor = scaledIn * (innerRadRatio * scaledIn) + -limitOffset;
          
          // Gray is used as the base colour so that both the bright spot and the darkened edge
          // show.
          final int color = Color.GRAY;
          final int modColor = adjustPixel(color, brightnessFactor);
          outBmp.setPixel(x, y, modColor);
        }
      }
    }    
    catch (Throwable tr)
    {
      Log.e("FilterDummy1Impl::generateThumbnail: failed", tr);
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
  
  /**
   * Builds the 4x5 matrix for the fixed factor 0.5: R, G and B are each scaled by 0.5 and offset
   * by 127.5, and alpha passes through at index 18. This matches the positive branch of
   * adjustPixel, so channel 100 becomes 177.5.
   */
  private static ColorMatrixColorFilter createColorFilter()
  {
    final float matrix[] = new float[20]; // 4x5

    for (int i = 0; i < 20; i++)
      matrix[i] = 0;
    
    float brightnessFactor = 0.5f;
    
    final float v = Math.min(Math.max(-1.0f, brightnessFactor), 1.0f);

    if (v <= 0)
    {
      float k = 1 + v;
      
      matrix[0] = matrix[6] = matrix[12] = k;
    }
    else
    {
      float k = 1 - v;
      
      matrix[0] = matrix[6] = matrix[12] = k;
      matrix[4] = matrix[9] = matrix[14] = v * 255;
    }

    matrix[18] = 1;
    
    final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
    
    return colorFilter;
  }
  
  /**
   * Built once per instance and used only on the small-image path.
   */
  private ColorMatrixColorFilter colorFilter;

}
