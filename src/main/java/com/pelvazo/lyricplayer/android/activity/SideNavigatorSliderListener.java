/*
 * Mirrors slider positions onto the side navigator by scrolling its container to the negated
 * slider value. At either end of travel it also sets the controller's open flag and navigator
 * visibility, and releasing the slider detaches the post-process touch listener.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.SliderListener;

final class SideNavigatorSliderListener implements SliderListener {
	final SideNavigationController activity;
	SideNavigatorSliderListener(SideNavigationController controller) {
		activity = controller;
	}

	@Override
	public final void onMinimum(int value) {
		// The container scrolls to the negated value, so a slider value of 120 means scrollX -120.
		// The guard skips scrolls and state changes when the container is already there.
		if (activity.navigatorContainer.getScrollX() != -value) {
			activity.navigatorContainer.scrollTo(-value, 0);
			activity.navOpen = false;
			activity.navigatorFragment.setVisibility(View.GONE);
			Log.debug("SideNavigatorSlider::onCurrentValueMinimum");
		}
	}

	@Override
	public final void onMaximum(int value) {
		if (activity.navigatorContainer.getScrollX() != -value) {
			activity.navigatorContainer.scrollTo(-value, 0);
			activity.navOpen = true;
			activity.navigatorFragment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onValueChanged(int value) {
		if (activity.navigatorContainer.getScrollX() != -value) {
			activity.navigatorContainer.scrollTo(-value, 0);
			activity.navigatorFragment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onSliderReleased() {
		activity.mainLayout.setPostProcessTouchListener(null);
	}
}
