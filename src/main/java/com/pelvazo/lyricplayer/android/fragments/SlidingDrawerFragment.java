/*
 * Base fragment that manages an ExtendedSlidingDrawer which closes itself after a delay.
 * Subclasses hand over the drawer via initDrawer; the drawer's open callback and the content
 * layout's touch notifier both call updateAutoHide, which restarts a close timer only while the
 * drawer is open, hiding is enabled and the content is not touched. Disabling hiding, as when the
 * fragment is not placed above content, reopens the drawer and cancels the timer. Tearing down the
 * view clears pending timer tasks and the touch notifier.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.views.ExtendedSlidingDrawer;
import com.pelvazo.lyricplayer.library.R;

public abstract class SlidingDrawerFragment extends AbsFragment implements AdditionalBottomFragment {

	private ExtendedSlidingDrawer.ContentLayout mContentLayout;

	/**
	 * Milliseconds an open, untouched drawer stays open before it closes itself.
	 */
	private final static int AUTOHIDE_DELAY = 4000;
	private final static int DRAWER_ACCELERATION = 200;
	
	/**
	 * True while the content layout reports a touch; it blocks auto-hide.
	 */
	private boolean mTouched;
	
	/**
	 * Runs the auto-hide task on the thread that created the fragment, normally the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private boolean mHidingDisabled = false;
	private Runnable mDrawerAutoHideTask = new Runnable() {
		@Override
		public void run() {
			// Rechecks at run time, because the drawer may have been replaced or hiding disabled
			// since the task was posted.
			if (mDrawer != null && !mHidingDisabled) {
				mDrawer.animateClose();
			}
		}
	};
	
	private ExtendedSlidingDrawer mDrawer;
	
	private final ExtendedSlidingDrawer.OnDrawerListener mOnDrawerListener = new ExtendedSlidingDrawer.OnDrawerListener() {
	
		@Override public void onDrawerScrollStarted() {}
	
		@Override public void onDrawerScrollEnded() {}
	
		@Override
		public void onDrawerOpened() {
			Log.d("SlidingDrawerFragment::mOnDrawerListener::onDrawerOpened: opened");
			// it may happen, that the showContentFlag is not set because the drawer has been opened without content being seen once before
			if (!mDrawer.getShowContentFlag()) {
				mDrawer.showContent();
			}
			updateAutoHide();
		}
	
		@Override
		public void onDrawerClosed() {
		}
	};
	
	private final ExtendedSlidingDrawer.TouchNotifier mContentTouchListener = new ExtendedSlidingDrawer.TouchNotifier() {
        @Override
        public void onTouchedChanged(boolean value) {
        	SlidingDrawerFragment.this.mTouched = value;
        	updateAutoHide();
        	onDrawerTouchedChanged(mTouched);
        }
    };
	
	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean rotated) {
		super.onInitializeUiRotated(savedInstanceState, rotated);
		
        View viewContent = findViewById(R.id.content);
		// Touch tracking is wired only when the content view is the drawer's content layout type.
		if (viewContent instanceof ExtendedSlidingDrawer.ContentLayout) {
			mContentLayout = (ExtendedSlidingDrawer.ContentLayout) viewContent;
			mContentLayout.setTouchNotifier(mContentTouchListener);
		}
	}
	
	@Override
	public void onDestroyViewRotated() {
		mTouched = false;
		// Drops any pending auto-hide so it cannot fire after the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		
		if (mContentLayout != null) {
			mContentLayout.setTouchNotifier(null);
			mContentLayout = null;
		}
		super.onDestroyViewRotated();
	}
	
    public void initDrawer(ExtendedSlidingDrawer drawer) {
    	Log.d("SlidingDrawerFragment::initDrawer:");
    	// Detaches the listener from the previous drawer so that drawer no longer drives this
    	// fragment's timer.
    	if (mDrawer != null) {
    		mDrawer.setOnDrawerListener(null);
    	}
        mDrawer = drawer;
		if (mDrawer != null) {
			mDrawer.setMaximumAcceleration(DRAWER_ACCELERATION);
			mDrawer.setOnDrawerListener(mOnDrawerListener);
		}
	}
	protected final void setHidingDisabled(boolean disable){
		mHidingDisabled = disable;
		// reopen the drawer if it is closed
		if (mDrawer != null && !mDrawer.isOpened()) {
			mDrawer.open();
		}
		updateAutoHide();
	}

	protected void onDrawerTouchedChanged(boolean value) {
	}

	private void updateAutoHide() {
		if (mDrawer != null) {
			// Example: open, hiding enabled and untouched gives true, so the close is rescheduled
			// 4000 ms from now; any false condition only cancels the pending close.
			final boolean shouldAutoHide = mDrawer.isOpened() && !mHidingDisabled && !mTouched;
			mHandler.removeCallbacks(mDrawerAutoHideTask);
			if (shouldAutoHide)
				mHandler.postDelayed(mDrawerAutoHideTask, AUTOHIDE_DELAY);
		}
	}

	public void toggleDrawer(boolean instantly) {
		Log.v("SlidingDrawerFragment toggleDrawer");
		// Does nothing while the drawer is moving or hiding is disabled, but the timer is still
		// recomputed.
		if (mDrawer != null && !mDrawer.isMoving() && !mHidingDisabled){
			if (instantly) {
				if (mDrawer.isOpened()) {
					mDrawer.close();
				} else {
					mDrawer.open();
				}
			} else {
				if (mDrawer.isOpened()) {
					mDrawer.animateClose();
				} else {
					mDrawer.animateOpen();
				}
			}
		}
		updateAutoHide();
	}
	
	public void openDrawer(boolean instantly) {
		Log.v("SlidingDrawerFragment openDrawer instantly = " + instantly);
		if (mDrawer != null && !mDrawer.isMoving() && !mDrawer.isOpened()) {
			if (instantly) {
				mDrawer.open();
			} else {
				mDrawer.animateOpen();
			}
		}
		updateAutoHide();
	}

	/**
	 * Reuses the opened callback to show the content if needed and restart the timer.
	 */
	public void resetDrawerTimer() {
		if (mDrawer != null) {
			mOnDrawerListener.onDrawerOpened();
		}
	}
	
	/**
	 * Placed above content means hiding stays enabled; otherwise the drawer is held open.
	 */
	@Override
	public void onSetAboveContent(boolean value) {
		// automatically hide/show slide-drawer
		setHidingDisabled(!value);
	}
	@Override
	public boolean canSetAboveContent() {
		// Only landscape on a non-tablet allows placing the drawer above content.
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getFragmentActivity().isTablet();
	}
	
}
