/*
 * Makes a list nested in a DashboardScrollView work with that outer view. On a down event it lets
 * the list intercept only when the outer view is scrolled to its end. When the list is pulled past
 * its top while the outer view is at its end, the outer view is moved back up: a slow pull scrolls
 * it smoothly and a fast one flings it with the list's velocity. Before API 9, which has no
 * overScrollBy, onScrollStateChanged does the same check using a private AbsListView field.
 */
package com.pelvazo.lyricplayer.android.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.pelvazo.common.Log;

import java.lang.reflect.Field;

public class DashboardScrollView$ListViewExt extends com.pelvazo.common.view.ListViewExt {
    /**
     * Threshold in pixels per second that chooses between a smooth scroll and a fling of the
     * parent.
     */
    private int minFlingVelocity;

    public DashboardScrollView$ListViewExt(Context context) {
        super(context);
        initialize(context);
    }
    
    public DashboardScrollView$ListViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    public DashboardScrollView$ListViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    private void initialize(Context context) {
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = true;
        
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) { // only intercept if the parent scroll view is at its end
            // With no DashboardScrollView ancestor this returns true, so the list behaves
            // normally.
            shouldIntercept = DashboardScrollView.isParentScrollAtEnd(this);
        }
        
        return shouldIntercept ? super.onInterceptTouchEvent(ev) : false;
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        final boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        // Only an upward delta that the base reports as an overscroll, at or above the list's top,
        // hands the scroll back to the parent.
        if (result && deltaY < 0 // up
                && scrollY <= 0) { // see if it's at the top of the list
            final DashboardScrollView parent = DashboardScrollView.findScrollView(this);
            if (parent != null && parent.isAtScrollEnd()) {
                // getScrollVelocity is inherited; its sign is dropped and the parent is always
                // flung upward with the magnitude.
                final int absScrollVelocity = Math.abs(Math.round(getScrollVelocity(isTouchEvent)));
                // A slow pull only scrolls up by half the parent's range, for example 350 pixels
                // when the maximum offset is 700.
                if (absScrollVelocity <= minFlingVelocity)
                    parent.smoothScrollBy(0, -parent.getMaxScrollOffset() / 2);
                else
                    parent.fling(-absScrollVelocity);
            }
        }
        
        return result;
    }
    
    @Override
    protected final void onScrollStateChanged(int scrollState, int oldScrollState) {
        super.onScrollStateChanged(scrollState, oldScrollState);
        
        // before API 9 there is no overScrollBy, so a drag down at the top of the list is detected here
        try {
            // Fires only on a change into state 1 while the first item is visible, and only before
            // API 9.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && scrollState != oldScrollState && scrollState == 1 && getFirstVisiblePosition() <= 0) { 
                final Field field = AbsListView.class.getDeclaredField("mMotionCorrection");
                field.setAccessible(true);
                // A positive value of this private field is taken as the signal to hand scrolling
                // back to the parent.
                final int motionCorrection = (Integer) field.get(this);
                if (motionCorrection > 0) {
                    final DashboardScrollView parent = DashboardScrollView.findScrollView(this);
                    if (parent != null && parent.isAtScrollEnd()) {
                        final int absScrollVelocity = Math.abs(Math.round(getScrollVelocity(true)));
                        // On this path a slow pull scrolls the parent all the way to the top
                        // instead of by half its range.
                        if (absScrollVelocity <= minFlingVelocity)
                            parent.smoothScrollTo(0, 0);
                        else
                            parent.fling(-absScrollVelocity);
                    }
                }
            }
        }
        catch (Exception e) {
            // A missing field or a failed cast is only logged, so the list keeps scrolling on its
            // own.
            Log.verboseWithThrowable("DashboardScrollView::ListViewExt::onScrollStateChanged: failed", e);
        }
    }
}
