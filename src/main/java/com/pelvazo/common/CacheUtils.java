/*
 * Where cached files (downloaded images, fonts, edited pictures) are kept: folders under one root
 * on the external storage.
 */
package com.pelvazo.common;

import android.os.Environment;

import java.io.File;

public final class CacheUtils {

    /** The root of the cache folders, ending with a separator. */
    public static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/pelvazo/cache/";

    /** The folder of that name under the root, made when it is missing. */
    public static File getCacheFolder(String name) throws java.io.IOException {
        File folder = new File(CACHE_ROOT + name);
        // mkdirs also fails when another thread has just made the folder, so that counts as made.
        if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
            Log.w("CacheUtils: cannot make " + folder);
            throw new java.io.IOException("cannot make " + folder);
        }
        return folder;
    }
}
