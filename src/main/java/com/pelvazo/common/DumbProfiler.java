/*
 * Shared singleton stopwatch that logs each event with the milliseconds since the previous event
 * and since startProfiling, under the DUMBPROFILER tag.
 */
package com.pelvazo.common;

public class DumbProfiler {
	private static DumbProfiler sInstance = new DumbProfiler();
	private long mStartTime;
	private long mLastEventOccurance;

	public static DumbProfiler getInstance() {
		return sInstance;
	}

	public void startProfiling() {
		mStartTime = System.currentTimeMillis();
		mLastEventOccurance = mStartTime;
	}

	/**
	 * Example: after a start at 1000, events at 1200 and 1500 log "text 200:200" and then "text
	 * 300:500".
	 */
	public void logEvent(String text) {
		long totalElasped = System.currentTimeMillis() - mStartTime;
		long timeSinceLastEvent = System.currentTimeMillis() - mLastEventOccurance;
		mLastEventOccurance = System.currentTimeMillis();
		Log.d("DUMBPROFILER", text + " " + timeSinceLastEvent + ":" + totalElasped);
	}
}
