/*
 * Detects a fast rightward fling that begins within the system edge slop of the left screen edge
 * and toggles the side navigator for it. The slop and the minimum fling velocity are read once,
 * from the context's view configuration.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelvazo.common.Log;

final class BezelGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SideNavigationController activity;

	public BezelGestureListener(SideNavigationController controller, Context context) {
		activity = controller;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		edgeSlop = configuration.getScaledEdgeSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	private int edgeSlop;
	private int minFlingVelocity;

	@Override
	public final boolean onDown(MotionEvent event)
	{
		// Only touches that go down within the edge slop are reported as consumed. A down at x 5
		// with a slop of 24 returns true, while one at x 30 returns false.
		if ((int)event.getX() <= edgeSlop) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		boolean handled = false;
		if ((start != null) && (velocityX >= minFlingVelocity) && ((int)start.getX() <= edgeSlop)) {
			Log.debug("SideNavigatorSlider::BezelGestureListener left bezel swipe");
			activity.toggleNavigator();
			handled = true;
		}
		return handled;
	}
}
