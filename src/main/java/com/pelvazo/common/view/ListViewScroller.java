/*
 * Animates a ListView toward a target position by posting a ScrollRunnable on a Handler. The
 * runnable re-posts itself every 50 ms and nudges the list with setSelectionFromTop until the
 * requested duration runs out. The list is held through a WeakReference, so the scroller does not
 * keep it alive. Changing the list, or starting a scroll with different arguments, cancels the
 * pending runnable first. The mode sets the resting place: the item's top at the fading-edge
 * offset, or the item centered in the padded height.
 */
package com.pelvazo.common.view;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Handles the animated scrolling of a list when constructed with a list
 */
public class ListViewScroller {

    /**
     * Only these two values are handled. Any other mode makes run throw AssertionError.
     */
    public static final int SCROLL_MODE_TOP = 0;
    public static final int SCROLL_MODE_CENTER = 1;

    private int mScrollMode = SCROLL_MODE_CENTER;

    private WeakReference<ListView> mListViewRef = null;

    /**
     * Created on the constructing thread's Looper, so every step runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private ScrollRunnable mScrollRunnable = null;

    /**
     * Default constructor
     */
    public ListViewScroller() {
    }

    /**
     * @param listView the list that needs to be scrolled
     */
    public ListViewScroller(ListView listView) {
        setListView(listView);
    }

    public void setListView(ListView listView) {
        // Passing the same list does nothing. A different list, or null, cancels any running
        // scroll before the reference is replaced.
        if (getListView() != listView) {
            stopScroll();
            mListViewRef = (listView != null) ? new WeakReference<>(listView) : null;
        }
    }

    public int getScrollMode() {
        return mScrollMode;
    }

    public void setScrollMode(int scrollMode) {
        if (mScrollMode != scrollMode) {
            mScrollMode = scrollMode;
        }
    }

    public void startScroll(int position, int duration) {
        final ListView listView = getListView();
        if (listView != null) {
            // Clamped to [0, count - 1]: with 10 items, 15 becomes 9 and -3 becomes 0.
            final int desiredPosition = Math.max(0, Math.min(position, listView.getCount() - 1));

            // A call with the same mode, position and duration while a runnable exists keeps the
            // current animation, so repeated calls do not restart its clock.
            if ((mScrollRunnable == null)
                    || !mScrollRunnable.isRunning(getScrollMode(), desiredPosition, duration)) {
                stopScroll();
                mScrollRunnable = new ScrollRunnable(getScrollMode(), desiredPosition, duration);
                mHandler.post(mScrollRunnable);
            }
        }
    }

    public void stopScroll() {
        if (mScrollRunnable != null) {
            mHandler.removeCallbacks(mScrollRunnable);
            mScrollRunnable = null;
        }
    }

    private ListView getListView() {
        return (mListViewRef != null) ? mListViewRef.get() : null;
    }

    private class ScrollRunnable implements Runnable {

        /**
         * Captured at construction, so the 1 ms hop of the first step counts toward the duration.
         */
        private final long mStartTime = SystemClock.elapsedRealtime();

        private int mStep = 0;

        private final int mMode;
        private final int mPosition;
        private final int mDuration;


        /**
         * Constructor
         *
         * @param item the item to scroll to
         */
        public ScrollRunnable(int mode, int item, int len) {
            mMode = mode;
            mPosition = item;
            mDuration = len;
        }

        public boolean isRunning(int mode, int item, int len) {
            return (mMode == mode) && (mPosition == item) && (mDuration == len);
        }

        @Override
        public void run() {
            // the first run only reschedules itself; scrolling starts on the next step

            if (mStep == 0) {
                // After this, mStep is 1, so the average step time elapsedTime / mStep on later
                // steps divides by at least one step.
                mStep++;
                mHandler.postDelayed(mScrollRunnable, 1);
            } else {
                final ListView listView = getListView();
                if (listView != null) {
                    final long remainedTime = mStartTime
                            + mDuration - SystemClock.elapsedRealtime();
                    long elapsedTime = SystemClock.elapsedRealtime()
                            - mStartTime;
                    // Stops a zero elapsed time from turning into a zero divisor below.
                    elapsedTime = (elapsedTime == 0) ? 1 : elapsedTime;
                    boolean needToScroll = false;

                    int topOffest = 0;
                    switch (mMode) {
                        case SCROLL_MODE_TOP:
                            topOffest += listView.isVerticalFadingEdgeEnabled() ?
                                    listView.getVerticalFadingEdgeLength() : 0;
                            break;
                        case SCROLL_MODE_CENTER:
                            // Half of the inner height. For a height of 800 with no padding this
                            // is 400, and a 100-pixel row is then placed with its top at 350.
                            topOffest = (listView.getHeight() - listView.getPaddingTop() - listView.getPaddingBottom()) / 2;
                            break;
                        default:
                            throw new AssertionError();
                    }

                    int currentTopPosition = listView.getFirstVisiblePosition();
                    int currentBottomPosition = listView.getLastVisiblePosition();

                    // Branch where the target row is on screen. The row's top is moved a few
                    // pixels per step toward its resting place.
                    if ((mPosition >= currentTopPosition)
                            && (mPosition <= currentBottomPosition)) { // position is shown

                        View desiredView = listView.getChildAt(mPosition - currentTopPosition);
                        if (desiredView != null) { // should always be passed
                            final int currentTop = desiredView.getTop();
                            final int childHeight = desiredView.getHeight();

                            int top = 0;
                            switch (mMode) {
                                case SCROLL_MODE_TOP:
                                    top = topOffest;
                                    break;
                                case SCROLL_MODE_CENTER:
                                    top = topOffest - childHeight / 2;
                                    break;
                                default:
                                    throw new AssertionError();
                            }

                            if (remainedTime > 0) {
                                if (currentTop != top) {
                                    // Estimates the steps left from the average step time. For
                                    // example, after 2 steps in 100 ms the average is 50 ms, so
                                    // 400 ms remaining gives 8 steps, and a 200-pixel gap moves 25
                                    // pixels per step.
                                    int remainedSteps = (int) (remainedTime / (elapsedTime / mStep));
                                    int scroll = top - currentTop;
                                    int direction = (scroll > 0) ? 1 : -1;
                                    if (Math.abs(scroll) > remainedSteps && remainedSteps != 0) {
                                        direction = scroll / remainedSteps;
                                    }
                                    listView.setSelectionFromTop(mPosition, currentTop + direction);
                                    needToScroll = true;
                                }
                            } else {
                                // Time is up, so the row snaps exactly to its resting place.
                                // needToScroll stays false, which ends the animation.
                                listView.setSelectionFromTop(mPosition, top);
                            }
                        }

                    } else {    // position is not shown

                        if (mPosition < 0) {    // this is illegal
                        } else if (mPosition >= listView.getCount()) {    // this is illegal
                        } else {
                            // Branch where the target row is off screen. The first visible
                            // position is moved by whole items instead of pixels. For example,
                            // with first 10, target 40 and 6 steps left, it advances 5 items per
                            // step.
                            if (remainedTime > 0) {
                                int remainedSteps = (int) (remainedTime / (elapsedTime / mStep));
                                int scroll = mPosition - currentTopPosition;
                                int direction = (scroll > 0) ? 1 : -1;
                                if (Math.abs(scroll) > remainedSteps && remainedSteps != 0) {
                                    direction = scroll / remainedSteps;
                                }
                                listView.setSelectionFromTop(currentTopPosition + direction, 0);
                                needToScroll = true;
                            } else {
                                // Time is up, so the list jumps to the target. needToScroll stays
                                // true so that the next step aligns the now-visible row in the
                                // branch above.
                                listView.setSelectionFromTop(mPosition, topOffest);
                                needToScroll = true;
                            }
                        }
                    }

                    // Re-posts while work remains. Otherwise the field is cleared so that the next
                    // startScroll always creates a fresh runnable.
                    if (needToScroll) {
                        mStep++;
                        // If the list is a ListViewExt, each setSelectionFromTop call in these
                        // steps also stops any fling first.
                        mHandler.postDelayed(mScrollRunnable, 50);
                    } else {
                        mScrollRunnable = null;
                    }
                }
            }
        }
    }
}
