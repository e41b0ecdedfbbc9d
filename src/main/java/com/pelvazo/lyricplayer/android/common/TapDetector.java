/*
 * Decides whether a down/up touch pair is a tap by comparing how far the finger moved against the
 * paging touch slop. The down position is kept in fields between calls, so events must arrive in
 * order from a single touch stream.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelvazo.common.Log;

public final class TapDetector {
    private int touchSlop;
    private float downX = 0;
    private float downY = 0;

    /**
     * Detect 'tap' action using the paging touch slop. Pass the events of an
     * OnTouchListener to {@link #isTap(MotionEvent)}.
     *
     * @param ctx context to read the view configuration from
     */
    public TapDetector(Context ctx) {
        // The paging slop is scaled for screen density and read once, when the detector is
        // constructed.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(ctx));
    }

   public final boolean isTap(MotionEvent event) {
       if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
           float upX = event.getX();
           float up_X_down = Math.abs(upX - downX);
            float upY = event.getY();
           float up_Y_down = Math.abs(upY - downY);
           Log.info("Moved to " + upX +
                    ", " + upY +
                    " diff = " +
                    up_X_down + ", " + up_Y_down);

           // Both axes must move less than the slop. With a slop of 16, a down at (100,100) and an
           // up at (110,105) differ by 10 and 5, so this is a tap; a 20-pixel horizontal move is
           // not.
           if (up_X_down < touchSlop &&  up_Y_down < touchSlop) return true;
        }
       // Every action other than an up within the slop, including moves, returns false.
       return false;
    }
}
