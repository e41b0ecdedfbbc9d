package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.pelvazo.common.Log;

///////////////////////////////////////////////////////////////////////////////////////////////////

/*
 FilterImplUtils
 Image Filter support functions.

 OK for internal use only.
 */

/* package */ class FilterImplUtils
{
    // Checks that the bitmap exists, is not recycled and has a positive size. The size is
    // written to the given point if any (0, 0 when invalid).
    public static boolean validateBitmap(Bitmap value, Point size)
    {
        boolean out = false;

        // be clean
        int x = 0;
        int y = 0;

        // The do-while(false) lets each failed check break out to the shared size update below.
        do { // check
            if (value == null) {
                Log.d("FilterImplUtils::validateBitmap: no bitmap");
                break;
            }
            // Reading size or pixels of a recycled bitmap throws, so this is checked before width
            // and height.
            if (value.isRecycled()) {
                Log.d("FilterImplUtils::validateBitmap: bitmap recycled");
                break;
            }
            int w = value.getWidth();
            if (w <= 0) {
                Log.d("FilterImplUtils::validateBitmap: invalid w=" + w);
                break;
            }
            int h = value.getHeight();
            if (h <= 0) {
                Log.d("FilterImplUtils::validateBitmap: invalid h=" + h);
                break;
            }
            // success
            x = w;
            y = h;
            out = true;
        }
        while (false);

        // update size if desired
        if (size != null) {
            // Always written, so a caller can rely on (0, 0) after failure rather than stale
            // values.
            size.set(x, y);
        }

        // done
        return out;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Helper class to get/set bitmap pixel (array) data.
    public static class BitmapPixels
    {
        public int[] mPixels;
        public final int mWidth;
        public final int mHeight;

        // Sets up the pixels (array) from the given bitmap.
        public BitmapPixels(Bitmap image)
        {
            mWidth = image.getWidth();
            mHeight = image.getHeight();
            // Width times height ints, e.g. 1000x800 gives 800000 ints (about 3.2 MB); large
            // images can throw OutOfMemoryError, which execute catches.
            mPixels = new int[mWidth * mHeight];

            // Stride equals width, so row y starts at index y * width with no padding.
            image.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        }

        // Converts the pixels to a bitmap.
        public Bitmap toBitmap()
        {
            // Always ARGB_8888 regardless of the source config.
            return Bitmap.createBitmap(mPixels, 0, mWidth, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
