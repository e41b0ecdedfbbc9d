/*
 * Feeds every event that the main layout post-processes into the side navigator's slider, and
 * returns the given result unchanged so normal handling goes on as before.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.MotionEvent;

import com.pelvazo.common.view.TouchConsumer;

final class NavigatorTouchForwarder implements TouchConsumer {
    final SideNavContentTouchListener contentTouchListener;

    NavigatorTouchForwarder(SideNavContentTouchListener contentTouchListener) {
        this.contentTouchListener = contentTouchListener;
    }

    @Override
    public final boolean consume(MotionEvent event, boolean result) {
        // Reaches the controller through the content listener that installed this forwarder.
        contentTouchListener.controller.getSideNavigator().onTouchEvent(event);
        return result;
    }
}
