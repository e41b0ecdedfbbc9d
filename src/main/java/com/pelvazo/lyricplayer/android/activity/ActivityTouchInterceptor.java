/*
 * Offers each intercepted touch event to the controller's main gesture detector. When the detector
 * consumes it, the event is cleared from the gesture info so later processing sees none.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.MotionEvent;

import com.pelvazo.common.view.GestureEventInfo;
import com.pelvazo.common.view.GestureInterceptor;

final class ActivityTouchInterceptor implements GestureInterceptor {
	final SideNavigationController activity;
	ActivityTouchInterceptor(SideNavigationController controller) {
		activity = controller;
	}

	@Override
	public final boolean handleGesture(MotionEvent event, GestureEventInfo info) {
		boolean handled = false;
		if (activity.mainTouchDetector.onTouchEvent(event)) {
			info.event = null;
			handled = true;
		}
		return handled;
	}
}
