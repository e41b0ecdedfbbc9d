package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;

///////////////////////////////////////////////////////////////////////////////////////////////////

/* package */
abstract class FilterJHLabsBase
    implements Filter
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Filter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Executes the filter using the source bitmap. Returns the source if filtering fails.
    public Bitmap execute(Bitmap source, Bundle control)
    {
        Bitmap out = null;
        try {
            // bitmap valid?
            if (FilterImplUtils.validateBitmap(source, null) == false) {
                Log.d("FilterJHLabsBase::[" + getType() + "]::execute: invalid source");
                return source;
            }

            // get pixels of source image
            FilterImplUtils.BitmapPixels p = new FilterImplUtils.BitmapPixels(source);

            // filter
            p.mPixels = doFilter(p.mPixels, p.mWidth, p.mHeight);
            // A null result keeps the source, matching the contract that failure returns the
            // source.
            if (p.mPixels == null) {
                Log.d("FilterJHLabsBase::[" + getType() + "]::execute: doFilter failed");
                return source;
            }

            // create bitmap from the filtered pixels
            out = p.toBitmap();
        }
        catch (Throwable exception) {
            // Catching Throwable also covers OutOfMemoryError from large pixel arrays.
            Log.e("FilterJHLabsBase::[" + getType() + "]::execute: failed", exception);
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

        // done
        return out;
    }

    // Generates a thumbnail of this filter; the size is ignored.
    public Bitmap generateThumbnail(int size)
    {
        // placeholder: a 1x1 black bitmap
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Size is ignored: the thumbnail is always 1x1 black for every JHLabs filter.
        out.eraseColor(Color.BLACK);
        return out;
    }

    // Applies this filter to the given image and returns the thumbnail that represents this filter.
    // The thumbnail is supposed to show the characteristics/type of the effect that this filter has.
    public Bitmap generateThumbnail(Bitmap source)
    {
        return execute(source, null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Interface
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Applies the filter operation to the pixel array; returns null on failure.
    protected abstract int[] doFilter(int[] pixels, int width, int height);

}

///////////////////////////////////////////////////////////////////////////////////////////////////
