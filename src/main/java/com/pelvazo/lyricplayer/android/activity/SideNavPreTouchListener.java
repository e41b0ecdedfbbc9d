/*
 * Pre-processes content touches while the side navigator is active. During a slider scroll the
 * event is dropped by clearing the holder; otherwise, when the navigator detector recognizes a
 * gesture, the navigator closes and a cancel copy of the event replaces it, so the content sees
 * its gesture end.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.MotionEvent;

import com.pelvazo.lyricplayer.android.views.PreTouchListener;
import com.pelvazo.lyricplayer.android.views.TouchEventHolder;

final class SideNavPreTouchListener implements PreTouchListener {
    final SideNavigationController controller;

    SideNavPreTouchListener(SideNavigationController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPreTouch(MotionEvent event, TouchEventHolder ctx) {
        // True only when the event was replaced by a cancel; a dropped event still returns false.
        boolean consumed = false;
        if (controller.touchActive) {
            if (controller.getSideNavigator().isScrolling()) {
                // drop the event while the navigator is scrolling
                ctx.event = null;
            } else if (controller.navTouchDetector.onTouchEvent(event)) {
                controller.closeNavigator();
                
                // hand on a cancel in place of this event
                final int action = MotionEvent.ACTION_CANCEL | (event.getAction() & ~MotionEvent.ACTION_MASK);
                // obtain makes a copy, so the original event is not altered.
                final MotionEvent tmpEvent = MotionEvent.obtain(event);
                tmpEvent.setAction(action);
                
                ctx.event = tmpEvent;
                
                consumed = true;
            }
        }
        
        return consumed;
    }
}
