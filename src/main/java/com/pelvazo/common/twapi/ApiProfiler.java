package com.pelvazo.common.twapi;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

/**
 * A profiler for the ApiRequest and derived classes. Produces reports on the work time of the requests
 * and hands them to the profiler storage.
 * 
 */
public class ApiProfiler {

	/**
	 * Set only after the first byte of the response arrives; while it stays 0 the response time is
	 * reported as N/A.
	 */
	private long mMarkResponseTime;
	private long mStartRequest;
	private long mEndRequest;
	private long mMarkStartDownloadTime;
	private long mStartParsing;
	private long mEndParsing;
	private StringBuffer mBuffer;
	private String mUrl;
	/**
	 * Set by startProfiling and never cleared, so the event and end methods do nothing until the
	 * first start.
	 */
	private boolean started;
	private ApiProfilerStorage mStorage;
	
	/**
	 * Profiler constructor
	 * 
	 * @param storage Where to write
	 */
	public ApiProfiler(ApiProfilerStorage storage) {
		mStorage = storage;
	}
	
	/**
	 * Starts profiling for the specified url
	 */
	public void startProfiling(String url) {
		startProfiling(url, null);
	}
	
	/**
	 * Starts profiling for the specified url with POST vars
	 */
	public void startProfiling(String url, List<NameValuePair> post) {
		// Each start replaces the buffer, so a report only ever holds one request.
		mUrl = url;
		mMarkResponseTime = 0;
		mStartParsing = 0;
		mEndParsing = 0;
		mBuffer = new StringBuffer();
		mBuffer.append("================================================================").append("\n");
		mBuffer.append("BEGIN API REQUEST:       ").append(url).append("\n");
		mBuffer.append("TIME:                    ").append(nowTime()).append("\n");
		if (post != null) {
			mBuffer.append("POST VARS:               ");
			for (NameValuePair arg : post) {
				// Each pair is followed by '&', so the line always ends with a trailing '&' when
				// vars are present.
				mBuffer.append(arg.getName()).append("=").append(arg.getValue()).append("&");
			}
			mBuffer.append('\n');
		}
		started = true;		
	}
	
	/**
	 * Ends profiling and writes report
	 */
	public void endProfiling() {
		if (started) {
			mBuffer.append("END API REQUEST:         ").append(mUrl).append("\n");
			mBuffer.append("================================================================").append("\n\n\n");		
			mStorage.write(mBuffer.toString());
		}
	}
	
	/**
	 * The request has just been started
	 */
	public void eventStartRequest() {
		if (started) {
			mStartRequest = System.currentTimeMillis();
		}
	}
	
	/**
	 * Response first arrived
	 */
	public void eventMarkResponse() {
		if (started) {
			mMarkResponseTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Download begins
	 */
	public void eventMarkStartDownload() {
		if (started) {
			mMarkStartDownloadTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Call when the sever request ended
	 * 
	 * @param raw Raw response data, may be null
	 */
	public void eventEndRequest(byte []raw) {
		if (started) {
			mEndRequest = System.currentTimeMillis();
			// Response time is first byte minus request start, e.g. 120 - 100 = 20ms; a zero mark
			// means N/A.
			final long totalTime = (mMarkResponseTime == 0) ? 0 : mMarkResponseTime - mStartRequest;
			// Download time runs from the start-download mark to now.
			final long netTime = mEndRequest-mMarkStartDownloadTime;
			// -1 flags that either parse stamp is still unset; when shown it is printed as N/A.
			final long parseTime = (mEndParsing == 0 || mStartParsing == 0) ? -1 : mEndParsing - mStartParsing;
			// The total adds response, download and parse times, and leaves parse out when it is
			// -1.
			final long provessingTime = netTime +  totalTime + (parseTime == -1 ? 0 : parseTime);
			
			String responseText = null;
			if (raw != null) {
				// Decoded with the platform default charset.
				responseText = new String(raw);
			}
			mBuffer.append("PERFORMANCE:").append("\n");
			mBuffer.append("  - RESPONSE TIME:       ");
			if (totalTime == 0) {
				mBuffer.append("N/A").append("\n");
			} else {
				mBuffer.append(totalTime).append("ms").append("\n");	
			}
			mBuffer.append("  - DOWNLOAD TIME:       ").append(netTime).append("ms").append("\n");
			if (parseTime == -1) {
				mBuffer.append("  - PARSE TIME:          ").append("N/A").append("\n");		
			}
			else {
				mBuffer.append("  - PARSE TIME:          ").append(parseTime).append("ms").append("\n");		
			}
			mBuffer.append("  - TOTAL WORK TIME:     ").append(provessingTime).append("ms").append("\n");
			
			if (responseText == null) {
				mBuffer.append("RESPONSE:                ").append("UNAVAILABLE").append("\n");				
			} else {
				mBuffer.append("RESPONSE:                ").append("\n").append(responseText).append("\n");
			}

		}
	}	
	
	/**
	 * Marks the start of parsing
	 */
	public void eventStartParsing() {
		if (started) {
			mStartParsing = System.currentTimeMillis();
		}
	}
	
	/**
	 * Marks the end of parsing
	 */
	public void eventEndParsing() {
		if (started) {
			mEndParsing = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns date and time as a string
	 */
	private static String nowTime() {
        // The time is formatted in GMT, in the default locale's FULL date and time style.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        df.setCalendar(now);
        return df.format(now.getTime()).toString();
	}
}
