package com.pelvazo.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Utility class to create the files in an app-private directory on the SD
 * card if available.
 * 
 *
 */
public final class AppStorage {
    
    /**
     * Base directory for files...
     */
    public static final String APP_DIR_PATH = 
    	Environment.getExternalStorageDirectory().getAbsolutePath() +"/PelvaZo/";
    
    /**
     * Return the given directory below the base directory, creating it if needed.
     * 
     * @return
     * @exception IOException thrown if the folder could not be created
     */
    public static File getAppDir(String appDir) throws IOException {
        final String dirPath = APP_DIR_PATH + appDir;
        final File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs() failed on " + dirPath);
        }
        return dir;
    }
}
