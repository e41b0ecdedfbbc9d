/*
 * Extends ListView so that the app's scroll and recycler listeners are held in fields while
 * internal wrappers stay installed on the superclass. The scroll wrapper reports real state
 * transitions to the onScrollStateChanged hook, and the recycler wrapper clears focus from
 * recycled rows. Vertical overscroll is reported to an OnScrollListenerExt, with the direction
 * captured in overScrollBy just before the framework calls onOverScrolled. Scrolling is stopped,
 * started and measured by reading private AbsListView fields and calling their methods by
 * reflection, and each failure is logged and swallowed.
 */
package com.pelvazo.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Extended ListView which always keeps its own recycler and scroll listeners installed and forwards
 * to the ones set by the app. It can report vertical overscroll to an OnScrollListenerExt.
 * Uses reflection to reach undocumented internals of AbsListView.
 */
public class ListViewExt extends ListView {

    /**
     * Last state passed to the hook, used to drop repeated reports of the same state. It is reset
     * to idle on detach.
     */
    private int mLastScrollState;
    AbsListView.RecyclerListener mRecyclerListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mAttachedToWindow;
    private boolean mDetachedTemporarily;
    /**
     * Set in overScrollBy and read in onOverScrolled. True means the latest vertical delta moved
     * toward the end of the list.
     */
    private boolean mWasBottomOverscroll;


    /**
     * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet)
     */
    public ListViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @see android.widget.ListView#ListView(android.content.Context)
     */
    public ListViewExt(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * @see android.widget.ListView#ListView(android.content.Context, android.util.AttributeSet, int)
     */
    public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Starting at idle means the first move to another state fires the hook. For example, idle
        // to touch-scroll calls onScrollStateChanged(TOUCH_SCROLL, IDLE).
        mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
        // Installed once on the superclass. setOnScrollListener below only stores the app's
        // listener, so this wrapper keeps receiving every event.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only real transitions reach the subclass hook. The app's listener below still
                // gets every call, repeats included.
                if (mLastScrollState != scrollState) {
                    int oldState = mLastScrollState;
                    mLastScrollState = scrollState;
                    ListViewExt.this.onScrollStateChanged(mLastScrollState, oldState);
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        super.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Drops focus from a row entering the scrap heap so that a recycled row does not
                // keep it, then forwards to the app's recycler listener.
                if ((view != null) && (view.findFocus() != null)) {
                    view.clearFocus();
                }
                if (mRecyclerListener != null) {
                    mRecyclerListener.onMovedToScrapHeap(view);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Flags and scroll state are reset before super, so that after reattaching, the first
        // state change is compared against idle.
        mAttachedToWindow = false;
        mDetachedTemporarily = false;
        mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mDetachedTemporarily = true;
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDetachedTemporarily = false;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The listener is kept out of super so that the internal wrapper stays installed.
        mOnScrollListener = listener;
    }

    @TargetApi(9)
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // clampedY means the scroll hit a vertical limit. The side comes from
        // mWasBottomOverscroll, which overScrollBy sets before calling super, because
        // View.overScrollBy itself calls onOverScrolled.
        if (clampedY) {
            // The listener is tested with instanceof on each clamp. A plain OnScrollListener gets
            // no overscroll report.
            if (mOnScrollListener instanceof OnScrollListenerExt) {
                ((OnScrollListenerExt) mOnScrollListener).onOverscrollVert(this, mWasBottomOverscroll);
            }
        }
    }

    @TargetApi(9)
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // A positive deltaY pushes the content further toward the end, so a clamp during this call
        // is at the bottom. A zero or negative deltaY counts as the top.
        mWasBottomOverscroll = (deltaY > 0);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    /**
     * Determines if we are at the top of the list.  This only accounts for the first item in the
     * list, not for a header.
     *
     * @return whether we believe we are at the physical top of the list
     */
    public boolean isAtTop() {
        // Returns true for an empty list. Otherwise position 0 must be first and its row's top
        // must not sit above the top padding. With padding 8, a child top of 8 gives true and a
        // top of -4 gives false, because the row is partly scrolled off.
        if (getFirstVisiblePosition() <= 0) {
            if (getChildCount() <= 0) {
                return true;
            }
            int childTop = this.getChildAt(0).getTop();
            if (childTop >= getPaddingTop()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        // Running motion is stopped first so that a fling or position scroll still in progress
        // cannot carry the list away from the new selection.
        stopScrolling();
        super.setSelectionFromTop(position, y);
    }

    protected Object getFlingRunnable() {
        Object out = null;

        try {
            // Reads the private fling field by name. Any failure, including a missing field, is
            // logged and yields null.
            final Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingField.setAccessible(true);
            out = flingField.get(this);
        } catch (Exception e) {
            Log.e("ListViewExt::getFlingRunnable: failed", e);
            out = null;
        }

        return out;
    }

    /**
     * Tries to allocate mFlingRunnable, even if it's null
     *
     * @return The mFlingRunnable object or null on failure.
     */
    protected Object ensureFlingRunnable() {
        Object out = null;

        try {
            final Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingField.setAccessible(true);
            out = flingField.get(this);
            // A list that has never been flung may not have this object yet, so it is created
            // here.
            if (out == null) {
                // Time to create it
                Class flingClass = flingField.getType();
                Constructor flingCtrs[] = flingClass.getDeclaredConstructors();
                // Only a class with exactly one constructor is instantiated. With any other count,
                // each constructor's parameter types are logged and null is returned.
                if (flingCtrs.length != 1) {
                    final int cnt = flingCtrs.length;
                    Log.d("ListViewExt::ensureFlingRunnable: ctr.cnt=" + cnt);
                    for (int i = 0; i < cnt; i++) {
                        final Constructor ctr = flingCtrs[i];
                        Class ctrPar[] = ctr.getParameterTypes();
                        final int ctrCnt = ctrPar.length;

                        Log.d("ListViewExt::ensureFlingRunnable: ctr[" + i + "] par.cnt=" + ctrCnt);
                        for (int j = 0; j < ctrCnt; j++) {
                            final Class params = ctrPar[j];
                            Log.d("ListViewExt::ensureFlingRunnable: ctr[" + i + "] par[" + j + "]=[" + params.getCanonicalName() + "]");
                        }
                    }

                    out = null;
                } else {
                    flingCtrs[0].setAccessible(true);
                    // The list is passed as the only argument. The instance is written back into
                    // the field so that later reads and the framework share the same object.
                    out = flingCtrs[0].newInstance(this);
                    flingField.set(this, out);
                }
            }
        } catch (Exception e) {
            Log.e("ListViewExt::ensureFlingRunnable: failed", e);
        }

        return out;
    }

    /**
     * Stops the list's scrolling - flinging, position scrolling, etc.  This has tricks to
     * handle older versions of Android, which don't have a real way to do this.
     */
    public void stopScrolling() {
        try {
            // On API 14 and later, a zero-distance smooth scroll replaces any running fling or
            // position scroll through public API, so no reflection is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // Ice Cream Sandwich
                smoothScrollBy(0, 0);
            } else {
                // On older versions the private position scroller is stopped by calling its stop
                // method, and then the fling runnable is ended through endFling.
                final Field positionScrollerField = AbsListView.class.getDeclaredField("mPositionScroller");
                positionScrollerField.setAccessible(true);
                final Object positionScrollerObj = positionScrollerField.get(this);
                if (positionScrollerObj != null) {
                    final Method stopMethod = AndroidUtils.getDeclaredMethodByName(positionScrollerObj.getClass(), "stop");
                    if (stopMethod == null) {
                        Log.d("ListViewExt::stopScrolling: stop method not found");
                        return;
                    } else {
                        stopMethod.setAccessible(true);
                        stopMethod.invoke(positionScrollerObj);
                    }
                }

                final Object flingRunnableObj = getFlingRunnable();
                if (flingRunnableObj != null) {
                    final Method stopMethod = AndroidUtils.getDeclaredMethodByName(flingRunnableObj.getClass(), "endFling");
                    if (stopMethod == null) {
                        Log.d("ListViewExt::stopScrolling: endFling method not found");
                    } else {
                        stopMethod.setAccessible(true);
                        stopMethod.invoke(flingRunnableObj);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ListViewExt::stopScrolling: failed", e);
        }
    }

    /**
     * Overrides AbsListView.fling(), starting the fling runnable directly via reflection.
     *
     * @param velocityY the initial velocity of the fling in pixels per second
     */
    @Override
    public void fling(int velocityY) {
        try {
            // Stops current motion, makes sure the fling object exists, then calls its private
            // start method with velocityY instead of going through super.fling.
            stopScrolling();
            final Object flingRunnableObj = ensureFlingRunnable();
            if (flingRunnableObj == null) {
                Log.d("ListViewExt::fling: no fling object");
            } else {
                final Method stopMethod = AndroidUtils.getDeclaredMethodByName(flingRunnableObj.getClass(), "start");
                if (stopMethod == null) {
                    Log.d("ListViewExt::fling: start method not found");
                } else {
                    stopMethod.setAccessible(true);
                    stopMethod.invoke(flingRunnableObj, velocityY);
                }
            }
        } catch (Exception e) {
            Log.e("ListViewExt::fling: failed", e);
        }
    }

    /**
     * Get the current scrolling velocity.  This should return a value if:
     * + The list's touch listener is still "tracking" the user's finger
     * + The list is "flinging"
     * Otherwise, it will return 0.
     *
     * @param touch if set to true, don't attempt to retrieve fling info
     * @return the vertical velocity in pixels per second, or 0
     */
    @TargetApi(14)
    public float getScrollVelocity(boolean touch) {
        float out = 0.0f;

        try {
            // While touching, the private VelocityTracker is used. computeCurrentVelocity(1000)
            // sets the unit to pixels per second, and getYVelocity reads the vertical component.
            if (touch) { // User is still touching the list
                final Field velocityTrackerField = AbsListView.class.getDeclaredField("mVelocityTracker");
                velocityTrackerField.setAccessible(true);
                final Object velocityTrackerObj = velocityTrackerField.get(this);
                if (velocityTrackerObj != null) {
                    if (velocityTrackerObj instanceof VelocityTracker) {
                        final VelocityTracker velocityTracker = (VelocityTracker) velocityTrackerObj;
                        velocityTracker.computeCurrentVelocity(1000);
                        out = velocityTracker.getYVelocity();
                    } else {
                        Log.d("ListViewExt::getScrollVelocity: [touch] unsupported velocity tracker: cls="
                                + ((velocityTrackerObj != null) ? velocityTrackerObj.getClass().getCanonicalName() : "null"));
                    }
                }
            } else { // List is flinging
                // While flinging, the scroller inside the fling object is read. OverScroller has a
                // public getCurrVelocity, while a Scroller's method is looked up by reflection.
                // With no fling object or an unknown scroller type, the result stays 0.
                final Object flingRunnableObj = getFlingRunnable();
                if (flingRunnableObj != null) {
                    final Field scrollerField = flingRunnableObj.getClass().getDeclaredField("mScroller");
                    scrollerField.setAccessible(true);
                    final Object scrollerObj = scrollerField.get(flingRunnableObj);
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (scrollerObj instanceof OverScroller)) {
                        final OverScroller scroller = (OverScroller) scrollerObj;
                        out = scroller.getCurrVelocity();
                    } else if (scrollerObj instanceof Scroller) {
                        final Scroller scroller = (Scroller) scrollerObj;
                        final Method getCurrVelMethod = AndroidUtils.getDeclaredMethodByName(scroller.getClass(), "getCurrVelocity");
                        if (getCurrVelMethod == null) {
                            Log.d("ListViewExt::getScrollVelocity: [fling] scroller.getCurrVelocity not found");
                        } else {
                            getCurrVelMethod.setAccessible(true);
                            // The reflective call returns a boxed Float, which is unboxed into
                            // out.
                            out = (Float) getCurrVelMethod.invoke(scroller);
                        }
                    } else {
                        Log.d("ListViewExt::getScrollVelocity: [fling] unsupported scroller: cls="
                                + ((scrollerObj != null) ? scrollerObj.getClass().getCanonicalName() : "null"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ListViewExt::getScrollVelocity: failed", e);
        }

        return out;
    }

    /**
     * Called when the scroll state changes; subclasses may override.
     */
    protected void onScrollStateChanged(int state, int oldState) {
        // extenders only
    }

    @Override
    public void setRecyclerListener(RecyclerListener recycleListener) {
        // Stored only. The wrapper installed in init forwards to it after clearing focus.
        mRecyclerListener = recycleListener;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Text changes reach the superclass only while the list is attached and not temporarily
        // detached, as tracked by the two flags.
        if (mAttachedToWindow && !mDetachedTemporarily) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }


    /**
     * Pass an implementation to setOnScrollListener to receive the onOverscrollVert calls made
     * from onOverScrolled in addition to the usual scroll callbacks.
     */
    public interface OnScrollListenerExt extends AbsListView.OnScrollListener {
        /**
         * Listens for the list running out of vertical space.
         *
         * @param view   The list in question
         * @param bottom True if the bottom ran out of space, false for top
         */
        void onOverscrollVert(AbsListView view, boolean bottom);
    }
}
