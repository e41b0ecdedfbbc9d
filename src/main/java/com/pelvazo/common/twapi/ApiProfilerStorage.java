/*
 * Writes each profiling report to logcat and, when external storage is mounted, appends it to a
 * text file there named from the session timestamp, so every write from one instance goes to the
 * same file.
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

/**
 * A class responsible for storing the profiling log
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ApiProfilerStorage {

	private long sessionTimestamp;
	
	public ApiProfilerStorage(long sessionTimestamp) {
		this.sessionTimestamp = sessionTimestamp;
	}
	
	/**
	 * Writes to logcat and appends to the log file on the SD card
	 * 
	 * @param log Log text
	 */
	public synchronized void write(String log) {
		// at minimum write to logcat
		Log.i(log);
		
		if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
			Log.e("---- UNABLE TO CREATE PROFILING LOG FILE. SD CARD IS NOT PRESENT OR AVAILABLE code: " + Environment.getExternalStorageState() +" -----");
 		} else {
 			// The name is formatted in the local time zone and is the same for every call, since
 			// sessionTimestamp is set only in the constructor.
 			String tstamp = new SimpleDateFormat("yMMdd_HHmmss").format(new Date(sessionTimestamp));
 			String fileName = "twdebug_" + tstamp + ".txt";
 			
 			File sdCardDir = Environment.getExternalStorageDirectory();
 			File logFile = new File(sdCardDir, fileName);
 			
 			try {
 				// An existing file is reused, and the writer opens in append mode, so each report
 				// is added after the earlier ones.
 				if (logFile.exists() || logFile.createNewFile()) {
 					FileWriter writer = new FileWriter(logFile, true);
 					
 					try {
 						writer.write(log);
 					} finally {
 						// Closing in finally releases the file even when write throws; that
 						// IOException then reaches the catch below.
 						writer.close();
 					}
 				} else {
 					Log.e("---- UNABLE TO CREATE PROFILING LOG FILE: " + logFile.getPath() + "/" + logFile.getName() + " -----");
 				}
 			} catch (IOException e) {
 				Log.e("--- ERROR WRITING PROFILING LOG FILE TO " + logFile.getPath() + "/" + logFile.getName() + " -----", e);
 			}
 		}
	}
}
