package com.pelvazo.common.view;

import android.view.MotionEvent;

/**
 * Interface used to intercept {@link MotionEvent}s of a layout.
 */
public interface GestureInterceptor
{
    /**
     * Pre-processes layout touch/motion events.
     * 
     * @param event - motion event info
     * @param info - container holding gesture information
     * @return true if the event was handled
     */
    boolean handleGesture(final MotionEvent event, final GestureEventInfo info);
}
