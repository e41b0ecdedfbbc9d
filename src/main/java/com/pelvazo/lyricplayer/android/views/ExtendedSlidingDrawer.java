/*
 * A drawer at the bottom of a screen (the music controls): when closed it is slid down out of
 * sight, open it shows in place. open/close jump, animateOpen/animateClose slide with the set
 * maximum acceleration (dp per second squared). The listener hears the start and end of each slide
 * and the opened and closed states. ContentLayout is the drawer's content frame, which tells a
 * TouchNotifier when a finger is on it.
 */
package com.pelvazo.lyricplayer.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ExtendedSlidingDrawer extends FrameLayout {

	public interface OnDrawerListener {
		void onDrawerScrollStarted();

		void onDrawerScrollEnded();

		void onDrawerOpened();

		void onDrawerClosed();
	}

	public interface TouchNotifier {
		void onTouchedChanged(boolean value);
	}

	/** The content frame of a drawer; reports when it is touched and released. */
	public static class ContentLayout extends FrameLayout {
		private TouchNotifier mTouchNotifier;

		public ContentLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setTouchNotifier(TouchNotifier notifier) {
			mTouchNotifier = notifier;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (mTouchNotifier != null) {
				int action = ev.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					mTouchNotifier.onTouchedChanged(true);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mTouchNotifier.onTouchedChanged(false);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	private static final float DEFAULT_ACCELERATION = 2000f;

	private OnDrawerListener mListener;
	private float mMaximumAcceleration;
	private boolean mOpened = true;
	private boolean mMoving;
	private boolean mShowContent;

	public ExtendedSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaximumAcceleration(DEFAULT_ACCELERATION);
	}

	public void setMaximumAcceleration(float acceleration) {
		mMaximumAcceleration = acceleration * getResources().getDisplayMetrics().density;
	}

	public void setOnDrawerListener(OnDrawerListener listener) {
		mListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public boolean isMoving() {
		return mMoving;
	}

	/** Whether the content has been shown since the drawer was made. */
	public boolean getShowContentFlag() {
		return mShowContent;
	}

	public void showContent() {
		mShowContent = true;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	public void open() {
		stopSlide();
		setTranslationY(0);
		setOpened(true);
	}

	public void close() {
		stopSlide();
		setTranslationY(getHeight());
		setOpened(false);
	}

	public void animateOpen() {
		slideTo(0, true);
	}

	public void animateClose() {
		slideTo(getHeight(), false);
	}

	private void stopSlide() {
		animate().setListener(null);
		animate().cancel();
		mMoving = false;
	}

	private void slideTo(float y, final boolean open) {
		float distance = Math.abs(getTranslationY() - y);
		// Starting at rest with constant acceleration a, a distance d takes sqrt(2d/a) seconds.
		long duration = (long) (1000 * Math.sqrt(2 * distance / mMaximumAcceleration));
		mMoving = true;
		if (mListener != null) {
			mListener.onDrawerScrollStarted();
		}
		animate().translationY(y).setDuration(duration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animate().setListener(null);
				mMoving = false;
				if (mListener != null) {
					mListener.onDrawerScrollEnded();
				}
				setOpened(open);
			}
		});
	}

	private void setOpened(boolean opened) {
		mOpened = opened;
		if (mListener != null) {
			if (opened) {
				mListener.onDrawerOpened();
			} else {
				mListener.onDrawerClosed();
			}
		}
	}
}
