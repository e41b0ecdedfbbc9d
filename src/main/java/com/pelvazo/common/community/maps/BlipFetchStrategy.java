/*
 * Keeps map scroll and zoom state that callers write into the public fields, and builds a
 * time-based condition from it. canFetch returns the inherited any(). The conditional from
 * timeElaspedConditional is true only when the map has scrolled since the last update and more
 * than minTimeSinceLastScroll milliseconds have passed since lastScrolledTime.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.GeoPoint;
import com.pelvazo.lyricplayer.android.community.maps.ConditionSequence;

public class BlipFetchStrategy extends ConditionSequence {
	
	public boolean hasScrolledSinceUpdate;
    public boolean centering = false;
	public final long minTimeSinceLastScroll;
	public long lastScrolledTime;
    public GeoPoint centerPoint;
    public int lastZoomLevel;

    public BlipFetchStrategy(long requeryCheckFreq) {
        hasScrolledSinceUpdate = false;
        lastScrolledTime = 0;
        minTimeSinceLastScroll = requeryCheckFreq;
        centerPoint = new GeoPoint(0,0);
        lastZoomLevel = 0;
    }

    public boolean canFetch() {
        return any();
    }

    public Conditional timeElaspedConditional() {
        return new Conditional() {
		    @Override
		    public boolean eval() {
                if(!hasScrolledSinceUpdate) {
                    return false;
                }
			    long timeElapsed = System.currentTimeMillis() - lastScrolledTime;
			    // The comparison is strict. With a limit of 1000 and a last scroll at 5000 ms, a
			    // check at 5800 gives 800 and false, 6000 gives exactly 1000 and still false, and
			    // 6200 gives true.
			    if (timeElapsed > minTimeSinceLastScroll) {
				    return true;
			    }
			    return false;
		    }
	    };
    }
}
