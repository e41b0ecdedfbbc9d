/*
 * Records one API call at a time into a text buffer and, on endProfiling, logs it and appends it
 * to an external-storage file named from the session timestamp. Calls must come in order:
 * startProfiling creates the buffer and enables the event methods, which do nothing before that;
 * eventStartParsing and eventEndParsing must precede eventEndRequest, which writes the performance
 * figures; endProfiling closes the entry and writes it. Without startProfiling nothing is written.
 */
package com.pelvazo.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pelvazo.common.ApplicationBridge;
import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

/**
 * API Profiler. This class writes API call details (request, response and performance stats)
 * to a text file on the external storage. Use this to profile the total
 * amount of time an API call takes w/ network traffic and parsing included.
 * 
 * All API calls profiled with the same session timestamp are appended to the same file.
 */
public class ApiProfiler {

	private String mUrl;
	private StringBuffer mBuffer; 
	/**
	 * Profilers built with the same value write to the same file.
	 */
	private long sessionTimestamp;
	private boolean started;
	
	private long mStartRequest;
	private long mMarkResponseTime;
	private long mMarkStartDownloadTime;
	private long mEndRequest;
	private long mStartParsing;
	private long mEndParsing;
	
	public ApiProfiler(long sessionTimestamp) {
		this.sessionTimestamp = sessionTimestamp;
	}

	public void startProfiling(String url) {
		startProfiling(url, null);
	}

	public void startProfiling(String url, List<NameValuePair> post) {
		mUrl = url;
		mMarkResponseTime = 0;
		mStartParsing = 0;
		mEndParsing = 0;
		mBuffer = new StringBuffer();
		// The active network's type and subtype names go into the header as type/subtype.
		ConnectivityManager cm = (ConnectivityManager) ApplicationBridge.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String conn = info == null ? "NONE" : info.getTypeName() + "/" + info.getSubtypeName();
		
		mBuffer.append("================================================================").append("\n");
		mBuffer.append("BEGIN API REQUEST:       ").append(url).append("\n");
		mBuffer.append("TIME:                    ").append(nowTime()).append("\n");
		mBuffer.append("CONNECTION TYPE:         ").append(conn).append("\n");
		if (post != null) {
			mBuffer.append("POST VARS:               ");
			// Post variables are written raw as name=value pairs, each followed by &.
			for (NameValuePair arg : post) {
				mBuffer.append(arg.getName()).append("=").append(arg.getValue()).append("&");
			}
			mBuffer.append('\n');
		}
		started = true;
	}
	
	public void endProfiling() {
		if (started) {
			mBuffer.append("END API REQUEST:         ").append(mUrl).append("\n");
			mBuffer.append("================================================================").append("\n\n\n");
			writeBuffer();
		}
	}
	
	public void eventStartRequest() {
		if (started) {
			mStartRequest = System.currentTimeMillis();
		}
	}
	
	public void eventMarkResponse() {
		if (started) {
			mMarkResponseTime = System.currentTimeMillis();
		}
	}
	
	public void eventMarkStartDownload() {
		if (started) {
			mMarkStartDownloadTime = System.currentTimeMillis();
		}
	}
	
	public void eventEndRequest(byte[] raw) {
		if (started) {
			mEndRequest = System.currentTimeMillis();
			
			// Example: request start 1000, response 1200, download start 1250, end 1400, parsing
			// 1400 to 1450 give response 200, download 150, parse 50 and total 400; the 50 ms
			// between response and download start is not counted. A response mark of 0 shows as
			// N/A and adds nothing to the total.
			long response = mMarkResponseTime == 0 ? 0: mMarkResponseTime - mStartRequest;
			long download = mEndRequest - mMarkStartDownloadTime;
			long parse = (mEndParsing == 0 || mStartParsing == 0) ? -1 : mEndParsing - mStartParsing;
			long total = (response + download) + (parse == -1 ? 0 : parse);
			
			// Decoded with the platform default charset.
			String data = raw != null ? new String(raw): null;
			
			if (data == null) {
				mBuffer.append("RESPONSE:                ").append("UNAVAILABLE").append("\n");
			} else {
				mBuffer.append("RESPONSE:                ").append("\n").append(data).append("\n");				
			}
			mBuffer.append("PERFORMANCE:").append("\n");
			mBuffer.append("  - RESPONSE TIME:       ").append(response == 0 ? "N/A": response + "ms").append("\n");
			mBuffer.append("  - DOWNLOAD TIME:       ").append(download + "ms").append("\n");
			mBuffer.append("  - PARSE TIME:          ").append(parse == -1 ? "N/A": parse + "ms").append("\n");
			mBuffer.append("  - TOTAL WORK TIME:     ").append(total + "ms").append("\n");
		}
	}
	
	public void eventStartParsing() {
		if (started) {
			mStartParsing = System.currentTimeMillis();
		}
	}
	
	public void eventEndParsing() {
		if (started) {
			mEndParsing = System.currentTimeMillis();
		}
	}
	
	private synchronized void writeBuffer() {
		
    	Log.v(mBuffer.toString());
		
	    // Without mounted external storage the entry is only logged.
	    if ( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
	    	Log.e("---- UNABLE TO CREATE PROFILING LOG FILE. SD CARD IS NOT PRESENT OR AVAILABLE code: " + 
	    			Environment.getExternalStorageState() + " -----");
	    } else {
	    	DateFormat formatter = new SimpleDateFormat("yMMdd_HHmmss");
	    	String tstamp = formatter.format(new Date(this.sessionTimestamp));
	    	String fileName = "twdebug_" + tstamp + ".txt";
			File sdCardDir = Environment.getExternalStorageDirectory();
			File logFile = new File(sdCardDir , fileName);
			
			try {
				if (!logFile.exists() && !logFile.createNewFile()) {
					Log.e("---- UNABLE TO CREATE PROFILING LOG FILE: " + logFile.getPath() + "/" + logFile.getName() + " -----");
				} else {
					// Opened in append mode, so each entry follows earlier ones for the same
					// session.
					FileWriter writer = new FileWriter(logFile, true);
					try {
						writer.write(mBuffer.toString());
					} finally {
						writer.close();
					}
				}
			} catch (IOException ioe) {
				Log.e("--- ERROR WRITING PROFILING LOG FILE TO " + logFile.getPath() + "/" + logFile.getName() + " -----", ioe);
			}
	    }	
	}
	
	private static String nowTime() {
		// Full date and time, formatted in GMT.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
		df.setCalendar(utc);
		String dateString = df.format(utc.getTime()).toString();
		return dateString;
	}
}
