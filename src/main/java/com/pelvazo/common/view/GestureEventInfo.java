/*
 * Holds the RelativeLayoutEx that a gesture belongs to and the MotionEvent being handled, passed
 * to a GestureInterceptor.
 */
package com.pelvazo.common.view;

import android.view.MotionEvent;

/**
 * Class containing info from user gestures.
 */
public final class GestureEventInfo
{
    final RelativeLayoutEx layout;
    public MotionEvent event;

    public GestureEventInfo(final RelativeLayoutEx layout)
    {
        this.layout = layout;
    }
}
