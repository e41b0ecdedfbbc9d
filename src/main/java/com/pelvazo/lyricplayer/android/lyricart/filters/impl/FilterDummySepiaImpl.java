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
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

///////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * A dummy image filter (applies sepia).
 */
public class FilterDummySepiaImpl
    implements Filter
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Filter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Returns the type of this filter.
    @Override
    public FilterType getType()
    {
        return FilterType.SEPIA;
    }

    // Executes the filter using the source bitmap. Returns the source if filtering fails.
    @Override
    public Bitmap execute(Bitmap source, Bundle control)
    {
        // Stays null until the output bitmap exists, so the catch only recycles a bitmap this call
        // created.
        Bitmap out = null;
        try {
            // bitmap valid?
            Point size = new Point();
            if (FilterImplUtils.validateBitmap(source, size) == false) {
                Log.d("FilterDummySepiaImpl::execute: invalid source");
                return source;
            }

            // create out image and canvas
            out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // The rect covers the whole bitmap, so source and destination match and the image is
            // copied 1:1 with no scaling.
            Rect rect = new Rect(0, 0, size.x, size.y);
            Paint paint = new Paint();

            // color filter to apply sepia
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0
            })));

            // render using sepia color filter
            Canvas canvas = new Canvas(out);
            // The color matrix maps each output channel from the input RGB and keeps alpha; values
            // above 255 are clamped, so bright pixels saturate toward white.
            canvas.drawBitmap(source, rect, rect, paint);
        }
        catch (Throwable exception) {
            Log.e("FilterDummySepiaImpl::execute: failed", exception);
            // A half-drawn output is recycled so a failure never returns it; the caller then gets
            // the untouched source.
            if (out != null) {
                out.recycle();
                out = null;
            }
        }

        // success?
        if (out == null) {
            // return source
            return source;
        }

        // success
        return out;
    }

    // Generates a square thumbnail of the given size: a white-to-black diagonal gradient with
    // this filter applied. Returns null on failure.
    @Override
    public Bitmap generateThumbnail(int size)
    {
        Bitmap out = null;
        try {
            // valid size?
            if (size <= 0) {
                Log.d("FilterDummySepiaImpl::generateThumbnail: invalid size");
                return out;
            }

            // create out image and canvas
            out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Rect rect = new Rect(0, 0, size, size);
            Paint paint = new Paint();

            // shader to fill in the rect
            Shader shader = new LinearGradient(0, 0, size, size, Color.WHITE, Color.BLACK, Shader.TileMode.REPEAT);
            paint.setShader(shader);

            // fill rect
            Canvas canvas = new Canvas(out);
            canvas.drawRect(rect, paint);

            // apply filter
            out = execute(out, null);
        }
        catch (Throwable exception) {
            Log.e("FilterDummySepiaImpl::generateThumbnail: failed", exception);
            // If execute returned its input unchanged, out is still the gradient bitmap and is
            // recycled here; a new filtered bitmap would also be recycled, while the gradient it
            // came from is left to the garbage collector.
            if (out != null) {
                out.recycle();
                out = null;
            }
        }

        // done
        return out;
    }

    // Applies this filter to the given image and returns the thumbnail that represents this filter.
    // The thumbnail is supposed to show the characteristics/type of the effect that this filter has.
    @Override
    public Bitmap generateThumbnail(Bitmap source)
    {
        // The source is returned as is when it is null, recycled or empty, so the caller must not
        // assume a new bitmap.
        return execute(source, null);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
