/*
 * Abstract base for onboarding slides: it hides ads, the action bar and the side navigator, and
 * gives no fragment title. Touches on the root view go to a GestureDetector, whose listener turns
 * horizontal flings into the subclass's goToNext or goToPrev. The time the slide's activity was
 * created is kept so getTimeOnScreenSecs can report elapsed whole seconds. Subclasses supply the
 * page number and both navigation steps.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.activity.SideNavigatorVisibility;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.fragments.ActionBarVisibility;
import com.pelvazo.lyricplayer.android.fragments.AdVisibility;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;

public abstract class OnboardingBaseActivity extends AbsFragment
			implements IFragmentBackButtonListener, AdVisibility, ActionBarVisibility, SideNavigatorVisibility
{
	int mSwipeMinDistance;
	// minimum fling velocity for a swipe
	int mSwipeThresholdVelocity;
	GestureDetector mGestureDetector;

	// time when the user started in on-boarding
	private long mTimeStarted;

	@Override
	public String getFragmentTitle(boolean inSingleFragment)
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ViewConfiguration vc = ViewConfiguration.get(getContext());
		// The scaled touch slop doubles as the minimum horizontal travel for a swipe, so the
		// threshold tracks screen density.
		mSwipeMinDistance = vc.getScaledTouchSlop();
		mSwipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		// Built in onCreate so it exists before onCreateView installs the touch listener that uses
		// it.
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Until this runs mTimeStarted is 0, so getTimeOnScreenSecs called earlier would count
		// from the epoch.
		mTimeStarted = System.currentTimeMillis();
	}

	protected long getTimeOnScreenSecs()
	{
		// Integer division truncates, e.g. 2999 ms on screen reports 1 second less than rounding
		// would: 2.
		return ((System.currentTimeMillis() - mTimeStarted) / 1000L);
	}

	@Override
	public boolean isAdAllowedByFragment() {
		return false;
	}

	@Override
	public boolean isActionBarAllowedByFragment() {
		return false;
	}

	@Override
	public boolean isSideNavigatorVisible() {
		return false;
	}

	protected abstract String getPageNumber();
	protected abstract void goToNext();
	protected abstract void goToPrev();

	/**
	 * Handles "left" and "right" swipes to navigate between the right onboarding slides
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// Any exception thrown while deciding or navigating is swallowed, and the fling is
			// then reported as unhandled.
			try {
				// e1 is where the fling started and e2 where it ended; starting at x=300 and
				// ending at x=100 is 200 pixels leftward, which goes to the next slide when that
				// exceeds the slop and the speed passes the threshold. Only the speed's magnitude
				// is checked, not its sign.
				if (e1.getX() - e2.getX() > mSwipeMinDistance && Math.abs(velocityX) > mSwipeThresholdVelocity) {
					goToNext();
					return true;
				} else if (e2.getX() - e1.getX() > mSwipeMinDistance && Math.abs(velocityX) > mSwipeThresholdVelocity) {
					goToPrev();
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown makes the touch listener claim the gesture, so later
			// events of that gesture are delivered and onFling can fire.
			return true;
		}
	}
}
