/*
 * Payload for the STOPPED state. value is the stop reason: 0 for a requested stop, 1 when playback
 * reached the end, or one of the controller's ERROR_ codes. Two instances are equal when their
 * values match.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * State data object for the stopped state 
 */
public final class StopInfo extends StateData {

	private int value = 0;
	
	public StopInfo(int stopReason) {
		this.value = stopReason;
	}
	
	public final int getValue() {
		return value;
	}

	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		if (o instanceof StopInfo) {
			StopInfo other = (StopInfo)o;
			
			result = this.value == other.value;
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return value;
	}

	@Override
	public final String toString() {
		String result = "" + value;
		
		return result;
	}	
}
