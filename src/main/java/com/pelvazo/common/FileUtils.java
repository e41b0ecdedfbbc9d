/*
 * File helpers: the local paths a file: uri names, and pictures loaded from a file scaled so that
 * their longer side is at most a given size (optionally turned upright by the stored orientation).
 */
package com.pelvazo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.pelvazo.common.media.MediaStoreUtils;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileUtils {

    /** The path of a file: uri, or null when the uri names no local file. */
    public static String[] getUnixPathsFromURI(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        return new String[] { uri.getPath() };
    }

    public static Bitmap getScaledBitmap(float maxSize, String path) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    public static Bitmap getScaledBitmapAtZeroOrientation(float maxSize, MediaStoreUtils.BitmapInfo info)
            throws FileNotFoundException {
        Bitmap bitmap = getScaledBitmap(maxSize, info.strPath);
        if (info.iOrientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(info.iOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
