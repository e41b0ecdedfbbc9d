/*
 * Base layout that owns one lyric-view controller and ties its pause and resume to this view's
 * visibility, saves and restores the controller's state with the view, and can hide itself 2
 * seconds after being shown. initialize must run once with a non-null controller before detach,
 * restore, pause, resume or any visibility change, or those throw AssertionError. Each
 * setVisibility call goes through onResume or onPause. onResume resumes the controller and
 * restarts the hide timer, and the timer posts a runnable that calls hide(). Subclasses turn
 * auto-hide on through isAutoHideSupported and can supply show and hide animations.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pelvazo.common.model.AbsLyricViewController;

public abstract class AbsControlledLyricView extends FrameLayout {

    /**
     * Wait in milliseconds between restrtAutoHideView and the posted hide.
     */
    private static final int AUTO_HIDE_VIEW_DELAY = 2000; // msec

    private AbsLyricViewController mController = null;
    /**
     * Built with the no-argument constructor, so it runs callbacks on the looper of the thread
     * that created the view.
     */
    private final Handler mHandler = new Handler();

    public AbsControlledLyricView(Context context) {
        super(context);
    }

    public AbsControlledLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsControlledLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initialize(final AbsLyricViewController controller) {
        // One controller, set once: a null argument or a second call throws.
        if ((null == controller) || (null != mController)) {
            throw new AssertionError();
        }
        mController = controller;
    }

    public AbsLyricViewController getController() {
        return mController;
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        if (null == mController) {
            throw new AssertionError();
        }
        // After this the controller is gone, so pause, resume and restore throw until initialize
        // is called again. Clearing the timer keeps the hide runnable from firing on a detached
        // view.
        mController.destroy();
        mController = null;
        resetAutoHideViewTimer();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (null == mController) {
            throw new AssertionError();
        }

        // A SavedState exists only when onSaveInstanceState ran with a controller. It carries a
        // controller state that must be applied before the super state.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            mController.restoreState(savedState.mState);
            super.onRestoreInstanceState(savedState.getSuperState());
        } else {
            // do it anyway in case the state was not out of this class
            super.onRestoreInstanceState(state);
        }

        // Resume only while shown. A hidden view stays paused until setVisibility makes it
        // visible.
        if (getVisibility() == View.VISIBLE) {
            mController.resume();
            restrtAutoHideView();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // With no controller the plain super state is saved, so a later restore takes the
        // non-SavedState branch.
        if (null == mController) {
            return super.onSaveInstanceState();
        } else {
            Parcelable superState = super.onSaveInstanceState();
            SavedState state = new SavedState(superState);

            // Store a copy of the controller state
            state.mState = new AbsLyricViewController.State(mController.getState());
            return state;
        }
    }

    public void onPause() {
        if (null == mController) {
            throw new AssertionError();
        }
        mController.pause();
        resetAutoHideViewTimer();
    }

    public void onResume() {
        if (null == mController) {
            throw new AssertionError();
        }
        if (getVisibility() == View.VISIBLE) {

            mController.resume();
            restrtAutoHideView();
        }
    }

    protected void hide() {
        if (getVisibility() == View.VISIBLE) {
            Animation anim = getHideAnimation();
            if (anim != null) {
                startAnimation(anim);
            }
            // setVisibility then calls onPause, which pauses the controller and cancels any
            // pending hide.
            setVisibility(View.GONE);
        }
    }

    protected void show() {
        if (getVisibility() != View.VISIBLE) {

            Animation anim = getShowAnimation();
            if (anim != null) {
                startAnimation(anim);
            }
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Reads the resulting visibility, so every change, including those from hide and show,
        // pauses or resumes the controller.
        if (getVisibility() == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    public void resetAutoHideViewTimer() {
        mHandler.removeCallbacks(mHideViewRunnable);
    }

    public void restrtAutoHideView() {
        // Cancelling first means repeated calls restart the full delay. For example, calls at 0 ms
        // and 1500 ms hide the view at 3500 ms, not at 2000 ms.
        resetAutoHideViewTimer();

        if (isAutoHideSupported()) {
            show();
            if (isAutoHideNeeded()) {
                mHandler.postDelayed(mHideViewRunnable, AUTO_HIDE_VIEW_DELAY);
            }
        }
    }

    private final Runnable mHideViewRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };

    protected boolean isAutoHideNeeded() {
        if (null == mController) {
            throw new AssertionError();
        }

        // The view hides in every state except lyrics available, lyrics without timing and
        // searching, so status states such as errors disappear after the delay.
        final int state = mController.getState().getState();
        return ((getVisibility() == View.VISIBLE) &&
                (state != AbsLyricViewController.State.STATE_LYRIC_AVAILABLE) &&
                (state != AbsLyricViewController.State.STATE_LYRIC_NO_TIMING) &&
                (state != AbsLyricViewController.State.STATE_SEARCHING));
    }

    protected boolean isAutoHideSupported() {
        // Defaults to false, so restrtAutoHideView neither shows the view nor schedules a hide
        // unless a subclass overrides this.
        return false;
    }

    protected Animation getHideAnimation() {
        return null;
    }

    protected Animation getShowAnimation() {
        return null;
    }

    /**
     * Parcels the super state followed by the controller state. writeToParcel and the Parcel
     * constructor must keep the same order: super fields first, then mState.
     */
    private static class SavedState extends AbsViewSavedState {

        private AbsLyricViewController.State mState;

        /* Called by onSaveInstanceState */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /* Called by CREATOR */
        private SavedState(Parcel parcel) {
            super(parcel);
            mState = parcel.readParcelable(AbsLyricViewController.State.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(mState, flags);
        }

        /**
         * Used by the framework to rebuild SavedState from a parcel, calling the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
