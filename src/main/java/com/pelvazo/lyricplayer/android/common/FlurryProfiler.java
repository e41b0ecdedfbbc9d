/*
 * Times a sequence of named steps and reports them either to the debug log or as one FlurryAgent
 * event named by the constructor argument. startProfiling must run first because it sets both
 * clocks. logEvent then records each step's time since the previous step, and endProfiling adds
 * the elapsed total and emits everything.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A small class used to profile events to flurry. Assumed to be in the form of:
 * -Start profiling
 * -Log a few profiled events
 * -End profiling
 * Information is collected (event times, length of event) and is sent to flurry with the final
 * line.
 */
public class FlurryProfiler {
	
	private long mStartTime;
	private long mLastEventOccurance;
	/**
	 * Parallel lists: the key at index i belongs to the duration string at the same index in
	 * mVals.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mVals = new ArrayList<String>();

	private String mName;
	
	public FlurryProfiler(String flurryEventName) {
		mName = flurryEventName;
	}
	
	public void startProfiling() {
		mStartTime = System.currentTimeMillis();
		mLastEventOccurance = mStartTime;
	}
	
	public void logEvent(String name) {
		long cTimeSinceLastEvent = System.currentTimeMillis() - mLastEventOccurance;
		mLastEventOccurance = System.currentTimeMillis();
		
		//Make sure each event is uniquely named in case one shows up twice
		name += "[" + mKeys.size() + "]";
		// With the index suffix, logging "load" twice stores "load[0]" and "load[1]", so the
		// second entry never overwrites the first in the HashMap built later.
		mKeys.add(name);
		mVals.add(String.valueOf(cTimeSinceLastEvent));
	}	
	
	public void endProfiling(boolean isSent) {
		long cTimeSinceLastEvent = System.currentTimeMillis() - mStartTime;
		mKeys.add("total_time");
		mVals.add(String.valueOf(cTimeSinceLastEvent));
		
		HashMap<String, String> params = null;
		for(int i = 0; i < mKeys.size(); ++i) {
			// When not sent, params stays null and each pair is written to the debug log under the
			// tag PROFILE:: followed by the event name.
			if(isSent) {
				if(params == null) params = new HashMap<String, String>(); 
				params.put(mKeys.get(i), mVals.get(i));
			} else {
				Log.d("PROFILE::" + mName, mKeys.get(i) + ":" + mVals.get(i));
			}
		}
		
		if(isSent) {
			FlurryAgent flurry = FlurryAgent.getInstance();
			flurry.onEvent(mName, params);
		}
	}

}
