/*
 * After the content frame handles a touch, closes the navigator when the gesture ends with up or
 * cancel, passing the consumed result through unchanged.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.MotionEvent;

import com.pelvazo.lyricplayer.android.views.PostTouchListener;

final class SideNavPostTouchListener implements PostTouchListener {
    final SideNavigationController controller;

    SideNavPostTouchListener(SideNavigationController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPostTouch(MotionEvent event, boolean consumed) {
        // The masked action of a secondary pointer lifting is ACTION_POINTER_UP, so only the final
        // up or a cancel closes the navigator.
        final int actionType = event.getActionMasked();
        if(actionType == MotionEvent.ACTION_UP || actionType == MotionEvent.ACTION_CANCEL) {
            controller.closeNavigator();
        }
        return consumed;
    }
}
