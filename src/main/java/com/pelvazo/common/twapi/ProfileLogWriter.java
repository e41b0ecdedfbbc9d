/*
 * Echoes profiling text to the console and appends it to a text file in external storage. Each
 * instance writes to one file, whose name is built from the time passed to the constructor, so
 * repeated writes accumulate there. write is synchronized so that concurrent calls do not
 * interleave in that file.
 */
package com.pelvazo.common.twapi;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class ProfileLogWriter {

    private long startTime;

    public ProfileLogWriter(long time) {
        startTime = time;
    }

    /**
     * Write a string to the console and append it to a log file on the sdcard.
     */
    public final synchronized void write(String logText) {
        // output to console
        Log.warn(logText);

        // output to file
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted, the text still reaches the console; only the file write
            // is skipped.
            Log
                    .verbose("---- UNABLE TO CREATE PROFILING LOG FILE. SD CARD IS NOT PRESENT OR AVAILABLE code: "
                            + Environment.getExternalStorageState() + " -----");
        }
        else {
            // Formatted from startTime alone, so every call on this writer resolves to the same
            // file name.
            String filename = "twdebug_"
                    + new SimpleDateFormat("yMMdd_HHmmss").format(new Date(startTime)) + ".txt";
            File loc = Environment.getExternalStorageDirectory();
            File file = new File(loc, filename);

            try {
                // An existing file is appended to; a false result from createNewFile means the
                // file could not be made, and the text is dropped.
                if (!file.exists() && !file.createNewFile()) {
                    Log.verbose("---- UNABLE TO CREATE PROFILING LOG FILE: " + file.getPath()
                            + "/" + file.getName() + " -----");
                }
                else {
                    // append the string to the file
                    FileWriter writer = new FileWriter(file, true);
                    // Closing in finally releases the file even when write throws; the IOException
                    // then reaches the catch below and is logged.
                    try {
                        writer.write(logText);
                    } finally {
                        writer.close();
                    }
                }
            } catch (IOException e) {
                Log.verboseWithThrowable("--- ERROR WRITING PROFILING LOG FILE TO "
                        + file.getPath() + "/" + file.getName() + " -----", e);
            }
        }

    }
}
