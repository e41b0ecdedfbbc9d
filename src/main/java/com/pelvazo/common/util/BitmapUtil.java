/*
 * Bitmap helpers that decode a file to RGB_565, pad album art with a faded mirror image to reach a
 * screen's aspect ratio, and load a resource rotated a quarter turn. Each method makes new bitmaps
 * and never recycles its input.
 */
package com.pelvazo.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvazo.common.Log;

public final class BitmapUtil {

    /**
     * Decodes an image file without dithering or scaling.
     * @param imagePath The path of the image to decode to RGB_565
     * @return The decoded image in RGB_565 format
     */
    public static Bitmap decodeFileRgb565(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so callers must
        // handle a null bitmap.
        Bitmap original = BitmapFactory.decodeFile(imagePath, options);

        return original;
    }

    /**
     * Creates the reflection of the passed in bitmap.
     * The result holds the original bitmap, a gap and a mirrored, fading copy of the lower part
     * of the original, so that it fits the aspect ratio of the given screen size.
     * If there is no room for a reflection, the original is cropped to that aspect ratio instead.
     *
     * @param originalBm Bitmap to create reflection on
     * @param screenWidth the width of the device 'screen'
     * @param screenHeight the height of the device 'screen'
     * @return a new bitmap with a reflection
     */
    public static Bitmap createReflection(Bitmap originalBm, int screenWidth, int screenHeight) {
        // The gap we want between the reflection and the original image
        final int REFLECTION_GAP = 2;

        Log.debugTagged("LyricsApp", "Reflecting Album Art - THIS IS A LOT OF BLITTING, cache the results");

        if (originalBm == null) {
            return null;
        }

        int width = originalBm.getWidth();
        int height = originalBm.getHeight();
        // The height left for the reflection once the original and the gap are placed
        int heightOfReflectedImage = (int) ((float) screenHeight * width / screenWidth) - height - REFLECTION_GAP;

        // No room for a reflection: crop the original to the screen's aspect ratio instead
        if (heightOfReflectedImage <= 0) {
            // For a 300x400 bitmap on a 480x480 screen the reflection height is 300 - 400 - 2 =
            // -102, so the bitmap is cropped to its top 300 rows. The min keeps the crop inside
            // the bitmap when the target is taller than the bitmap by less than the gap.
            int adjustedHeight = (int) ((float) screenHeight * width / screenWidth);
            adjustedHeight = Math.min(height, adjustedHeight);

            Log.debug("BitmapUtil - Reflection height <= 0. Cropping: w:" + width + " h:" + adjustedHeight);
            try {
                return Bitmap.createBitmap(originalBm, 0, 0, width, adjustedHeight);
            } catch (OutOfMemoryError e) {
                Log.v("LyricsApp", "exception was caught", e);
                return null;
            }
        }

        // setup our invert matrix for the reflection of the bitmap
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);

        // create the mirrored bitmap of the lower part and the resulting bitmap
        Bitmap mirroredBitmap;
        Bitmap bitmapWithReflection;
        try {
            // The matrix flips the image vertically, so in the example the bottom 198 rows come
            // out upside down, with the original's last row first.
            mirroredBitmap = Bitmap.createBitmap(originalBm, 0, height - heightOfReflectedImage, width, heightOfReflectedImage, matrix, false);
            // ARGB_8888 is needed because the gradient later writes per-pixel alpha into the
            // reflection.
            bitmapWithReflection = Bitmap.createBitmap(width, height + REFLECTION_GAP + heightOfReflectedImage, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.v("LyricsApp", "exception was caught", e);
            return null;
        }

        Canvas canvas = new Canvas(bitmapWithReflection);

        // put the first image in
        canvas.drawBitmap(originalBm, 0, 0, null);

        // Draw line between original and reflection
        Paint diagPaint = new Paint();
        // A default Paint draws opaque black, which fills the two-row gap.
        canvas.drawRect(0, height, width, height + 2, diagPaint);

        // put the reflection in
        canvas.drawBitmap(mirroredBitmap, 0, height + 2, null);

        // draw our alpha gradient over the reflection
        Paint paint = new Paint();

        LinearGradient gradient = new LinearGradient(0, originalBm.getHeight(), 0,
                bitmapWithReflection.getHeight() + 2, 0x70FFFFFF, 0x00FFFFFF,
                Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        // DST_IN keeps what is already drawn and multiplies its alpha by the gradient's, so the
        // reflection fades from alpha 0x70 at the top to fully transparent at the bottom. The
        // rectangle starts at height, so the gap line is faded too.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 2, paint);

        return bitmapWithReflection;
    }

    /**
     * Loads a drawable resource rotated by 90 degrees counterclockwise.
     *
     * @return a BitmapDrawable of a rotated version of the image
     */
    public static Drawable loadRotatedDrawable(Resources r, int id) {

        Bitmap bitmap = BitmapFactory.decodeResource(r, id);

        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        // The filtered createBitmap swaps the dimensions, so a 100x50 resource becomes a 50x100
        // bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        BitmapDrawable bitmapDr = new BitmapDrawable(r, bitmap);

        return bitmapDr;
    }

    // Names the callers use for the helpers above, and the decode and compare helpers they call.

    public static Bitmap decode565(String imagePath) {
        return decodeFileRgb565(imagePath);
    }

    /** Options for a first, bounds-only pass of an RGB_565 decode. */
    public static BitmapFactory.Options getDecode565Options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** Sets the largest power-of-two sample that keeps the decoded bounds at least width x height. */
    public static void calcSampleSize(BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
    }

    /** Decodes to RGB_565 at about width x height or more (a power-of-two sample), then scales to fit. */
    public static Bitmap decode565AndScale(String imagePath, int width, int height) {
        BitmapFactory.Options options = getDecode565Options();
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        calcSampleSize(options, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The picture cut to the proportions of width x height, keeping its full width and the middle
     * of its height, and scaled to width x height; unchanged while no size is known.
     */
    public static Bitmap getVerticallyCroppedBitmap(Bitmap original, int width, int height) {
        if (original == null || width <= 0 || height <= 0) {
            return original;
        }
        int cropHeight = Math.max(1, Math.min(original.getHeight(), Math.round(original.getWidth() * (float) height / width)));
        Bitmap cropped = Bitmap.createBitmap(original, 0, (original.getHeight() - cropHeight) / 2, original.getWidth(), cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    public static Bitmap getReflectedBitmap(Bitmap original, int screenWidth, int screenHeight) {
        return createReflection(original, screenWidth, screenHeight);
    }

    /** A reflection half as tall as the picture. */
    public static Bitmap getReflectedBitmap(Bitmap original) {
        return original == null ? null
                : createReflection(original, original.getWidth(), original.getHeight() * 3 / 2 + 2);
    }

    /** Whether two decode settings give the same bitmap (null equals null). */
    public static boolean optionsEquals(BitmapFactory.Options a, BitmapFactory.Options b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.inSampleSize == b.inSampleSize && a.inPreferredConfig == b.inPreferredConfig
                && a.inDither == b.inDither && a.inScaled == b.inScaled && a.inDensity == b.inDensity
                && a.inTargetDensity == b.inTargetDensity;
    }
}
