package com.pelvazo.common.view;

import android.view.MotionEvent;

/**
 * Interface used to intercept {@link MotionEvent}s.
 */
public interface TouchInterceptor
{
    /**
     * @param event motion event of interest
     * @param edgeTransient additional flag passed by the caller
     * @return true if the event was intercepted
     */
    boolean intercept(MotionEvent event, boolean edgeTransient);
}
