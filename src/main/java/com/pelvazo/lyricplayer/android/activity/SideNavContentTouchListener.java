/*
 * Watches action bar touches; on every down it puts the slider into drag mode and installs a
 * NavigatorTouchForwarder on the main layout, so the rest of the gesture moves the slider.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.MotionEvent;

import com.pelvazo.common.view.TouchInterceptor;

final class SideNavContentTouchListener implements TouchInterceptor {
    final SideNavigationController controller;

    SideNavContentTouchListener(SideNavigationController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean intercept(MotionEvent event, boolean result) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            controller.getSideNavigator().startDragMode();
            // A new forwarder replaces the previous one on each down; the result is returned
            // unchanged.
            controller.mainLayout.setPostProcessTouchListener(new NavigatorTouchForwarder(this));
        }
        return result;
    }
}
