package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelvazo.common.Log;

/**
 * Tells a tap from a drag by how far the touch moved between down and up. It keeps state, so one
 * instance must see the matching DOWN before each UP.
 */
public class TouchEventHelper {
	
	/**
	 * Slop value applied to motion events to confirm a click event
	 */
	private int mTouchSlop;
	
    /** The last motion down for click events */
    private float mLastMotionDownX = 0f;
    
    private float mLastMotionDownY = 0f;

    public TouchEventHelper(Context ctx) {
    	// Get slop value for touch events
        ViewConfiguration configuration = ViewConfiguration.get(ctx);
        // This uses the paging slop, which is larger than the plain touch slop, so small drags
        // still count as clicks.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }
    
    /**
     * Check if this is a click event.
     * @return true when the ACTION_UP event completes a click.
     */
    public boolean isClick(MotionEvent event) {
        
        /*
         * Compare the x/y of the ACTION_UP event with the one stored from the
         * ACTION_DOWN; if it hasn't moved further than the touch slop, it is
         * a click.
         */
        boolean isClick = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionDownX = event.getX();
            mLastMotionDownY = event.getY();
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            float currentX = event.getX();
            float xDiff = Math.abs(currentX - mLastMotionDownX);
            
            float currentY = event.getY();
            float yDiff = Math.abs(currentY - mLastMotionDownY);

            Log.v("Moved to " + currentX + ", " + currentY + " diff = " + xDiff + ", " + yDiff);
            
            // Both axes must stay strictly under the slop. With a slop of 16, a move of 15 px is a
            // click and 16 px is not.
            if (xDiff < mTouchSlop && yDiff < mTouchSlop) {
                isClick = true;
            }
        }
        return isClick;
    }
    
    
	
}
