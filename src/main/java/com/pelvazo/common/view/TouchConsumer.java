package com.pelvazo.common.view;

import android.view.MotionEvent;

/**
 * Interface used to consume {@link MotionEvent}s.
 */
public interface TouchConsumer
{
    /**
     * @param event motion event of interest
     * @param intercepted additional flag passed by the caller
     * @return true if the event was consumed
     */
    boolean consume(MotionEvent event, boolean intercepted);
}
