/*
 * Page-change callback on a DashboardScrollView.ViewPager: it forwards every call, with the same
 * arguments, to the pager's own pageChangeListener when one is set. On a non-zero scroll state, b
 * first stops the pager's parent from intercepting touches.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.ViewParent;

import com.pelvazo.lyricplayer.android.home.DashboardScrollView.ViewPager;

/**
 * class used as an onPageChangeListener for a pager and its delegate together 
 */
final class ViewPagerPageListener implements android.support.v4.view.bh {
	
	final ViewPager pager;
	
	private ViewPagerPageListener(ViewPager pager_) { this.pager = pager_; }
	
	@Override
    public final void b(int scrollState) {
		
        // halt intercept if it is at any other state than "stationary"
        if (scrollState != 0) {
            // Once the state leaves 0, the parent is asked not to intercept further touch events,
            // leaving them to the pager and its children; with no parent nothing is requested.
            ViewParent parent = pager.getParent();
            if (parent != null) {
                // allow this view, and its children to handle more of the touch events, disallow all parents
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        
        if (pager.pageChangeListener != null)
            pager.pageChangeListener.b(scrollState);
    }

    @Override
    public final void a(int position, float positionOffset, int positionOffsetPixels) {
        if (pager.pageChangeListener != null)
            pager.pageChangeListener.a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public final void a(int position) {
        if (pager.pageChangeListener != null)
            pager.pageChangeListener.a(position);
    }
}
