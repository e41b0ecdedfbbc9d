/*
 * Claims gestures that move toward closing the side navigator without moving anything itself. A
 * scroll counts when it is mostly horizontal and leftward, and a fling counts when its leftward
 * velocity reaches the system minimum.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelvazo.common.Log;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SideNavigationController activity;
	public FlingGestureListener(SideNavigationController controller, Context context) {
		activity = controller;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}
	private int minFlingVelocity;

	@Override
	public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
		boolean handled = false;
		// A positive distanceX means the finger moved left, and the horizontal distance must
		// exceed twice the vertical. A scroll of 10 across and 4 down qualifies (10 > 8), but 10
		// across and 6 down does not (10 < 12).
		if ((Math.abs(distanceX) > 2.0F * Math.abs(distanceY)) && (distanceX > 0.0F)) {
			handled = true;
		}
		return handled;
	}

	@Override
	public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		boolean handled = false;
		if (-velocityX >= minFlingVelocity) {
			Log.debug("SideNavigatorSlider::FlingGestureListener close fling consumed");
			handled = true;
		}
		return handled;
	}
}
