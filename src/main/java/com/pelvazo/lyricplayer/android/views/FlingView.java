/*
 * Turns horizontal drags and flings into one integer offset for subclasses to draw from. Touch
 * events go to a GestureDetector: a scroll adds its x distance to the offset at once, a fling
 * starts the inner FlingRunnable, and a new touch-down stops any running fling. The runnable
 * drives a Scroller and re-posts itself each frame, feeding the change in scroller position
 * through moveOffsetBy, and reports the end through onFlingFinished. animateOffsetBy reuses the
 * same runnable to move a fixed distance over a set time. A subclass may override setOffset and
 * return false to end a running fling.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public abstract class FlingView extends View {

	private FlingRunnable mFlinger;
	/**
	 * Scroll distance is previous minus current x, so dragging the finger left by 15 pixels raises
	 * the offset by 15.
	 */
	private int mOffset;

	private GestureDetector mGestureDetector;
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {	
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			onMovementStarted();
			moveOffsetBy((int)distanceX);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mFlinger.startUsingVelocity((int)velocityX);
			// This runs even for a zero velocity, when startUsingVelocity returns without starting
			// anything.
			onMovementStarted();
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Kill any existing fling/scroll
			mFlinger.stop(false);
			return true;
		}
	};

	public FlingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FlingView(Context context) {
		super(context);

		init();
	}

	private void init() {
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
		mFlinger = new FlingRunnable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Up and cancel reach the subclass before the detector sees the event, so onUp runs before
		// any onFling for the same release.
		if (action == MotionEvent.ACTION_UP) {
			onUp();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}

		return mGestureDetector.onTouchEvent(event);
	}

	public abstract void onUp();

	public abstract void onCancel();

	public int getOffset() {
		return mOffset;
	}

	protected boolean setOffset(int offset) {
		mOffset = offset;
		invalidate();
		// The base version always returns true; fling frames stop as soon as an override returns
		// false.
		return true;
	}
	
	private boolean moveOffsetBy(int delta) {
		return setOffset(mOffset + delta);
	}

	public abstract void onFlingFinished(boolean reallyFinished);
	public abstract void onMovementStarted();

	public boolean isFlinging() {
		// The scroller is forced finished by every stop and end, so this is true only while a
		// fling or timed move is still running.
		return !mFlinger.mScroller.isFinished();
	}
	
	public void animateOffsetBy(int delta, int duration) {
		mFlinger.startUsingDistance(delta, duration);
		onMovementStarted();
	}

	private class FlingRunnable implements Runnable {
		private Scroller mScroller;
		private int mLastFlingX;

		public FlingRunnable() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			// Remove any pending flings
			removeCallbacks(this);
		}

		public void startUsingVelocity(int initialVelocity) {
			// A zero velocity posts nothing and calls no onFlingFinished.
			if (initialVelocity == 0) {
				return;
			}

			startCommon();

			// A negative velocity starts at Integer.MAX_VALUE so x can fall, and a positive one
			// starts at 0 so x can rise. Since delta is last minus current x, a positive velocity
			// lowers the offset, just as a rightward drag does.
			int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
			mLastFlingX = initialX;
			mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0,
					Integer.MAX_VALUE);
			FlingView.this.post(this);
		}

		public void startUsingDistance(int distance, int duration) {
			if (distance == 0) {
				return;
			}

			startCommon();

			mLastFlingX = 0;
			// The scroller moves from 0 to -distance, and delta is last minus current x. For
			// distance 100, x ends at -100 and the offset rises by 100 in total.
			mScroller.startScroll(0, 0, -distance, 0, duration);
			FlingView.this.post(this);
		}

		public void stop(boolean reallyFinished) {
			FlingView.this.removeCallbacks(this);
			endFling(reallyFinished);
		}

		private void endFling(boolean reallyFinished) {
			mScroller.forceFinished(true);
			onFlingFinished(reallyFinished);
		}

		public void run() {
			Scroller scroller = mScroller;
			// computeScrollOffset returns false once the scroll has ended, which ends the loop
			// below.
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();

			// Flip sign to convert finger direction to list items direction
			// (e.g. finger moving down means list is moving towards the top)
			int delta = mLastFlingX - x;

			// Pretend that each frame of a fling scroll is a touch scroll
			if (more) {
				// A false result from setOffset stops the fling on this frame.
				more = moveOffsetBy(delta);
			}

			if (more) {
				// Keep going
				mLastFlingX = x;
				FlingView.this.post(this);
			} else {
				// This is reached both when the scroller finishes and when setOffset refuses a
				// step; either way onFlingFinished gets true.
				endFling(true);
			}
		}
	}
}
