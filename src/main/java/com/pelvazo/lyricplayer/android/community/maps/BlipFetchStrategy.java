/*
 * Keeps the map's scroll and zoom state next to a list of conditions, and canFetch is true as soon
 * as any added condition holds.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.GeoPoint;

public class BlipFetchStrategy extends ConditionSequence {

	public boolean hasScrolledSinceUpdate = false;
	public boolean centering = false;
	public long lastScrolledTime = 0;
	public GeoPoint centerPoint = new GeoPoint(0,0);
	public int lastZoomLevel = 0;
	public final long minTimeSinceLastScroll;
	
	public BlipFetchStrategy(long requeryCheckFreq) {
		super();
		this.minTimeSinceLastScroll = requeryCheckFreq;
	}
	
	public boolean canFetch() {
		return any();
	}
	
	/**
	 * The returned condition is false until a scroll has happened, and then true once more than
	 * minTimeSinceLastScroll ms have passed since lastScrolledTime. It counts only after being
	 * passed to addConditional.
	 */
	public ConditionSequence.Conditional timeElaspedConditional() {
		return new ConditionSequence.Conditional() {
			
			public boolean eval() {
				if (!hasScrolledSinceUpdate) {
					return false;
				} else {
					return ((System.currentTimeMillis() - lastScrolledTime) > minTimeSinceLastScroll);
				}
			}
		};
	}
}
