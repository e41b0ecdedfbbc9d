/*
 * Two owners. For the list screen (DashboardFragment) it watches the dashboard list and asks the fragment to load more items once the user nears the end.
 * It does so on overscroll, while scrolling, or on a scroll state change on older platforms. Every
 * scroll also updates the feed selector's visibility. For the home pager
 * (ViewPagerFragmentDashboard) it asks the dashboard to update its visible feeds only when the
 * list has actually moved, judged by changes in the first visible child's top offset.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ScrollEdgeListener;

final class DashboardScrollListener implements
        ScrollEdgeListener {
    final DashboardFragment fragment;
    final ViewPagerFragmentDashboard dashboard;
    /**
     * Last scroll state seen. 0 is the idle state, so the near-end check in onScroll runs only
     * while a scroll is in progress.
     */
    private int lastScrollState;
    /**
     * MIN_VALUE means no offset has been seen yet, so the first callback with a child triggers an
     * update.
     */
    private int lastTop = Integer.MIN_VALUE;

    DashboardScrollListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
        dashboard = null;
        lastScrollState = 0;
    }

    DashboardScrollListener(ViewPagerFragmentDashboard d) {
        this.fragment = null;
        this.dashboard = d;
    }

    @Override
    public final void onEdgeReached(boolean flag) {
        if (fragment != null && flag && fragment.isExpandAllowed()) {
            Log.debug("DashboardFragment::onActivityCreated::onOverscrollVert: issue expandListDownward");
            fragment.expandListDownward();
        }
    }

    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
        if (dashboard != null) {
            onDashboardScroll(abslistview);
            return;
        }
        fragment.updateFeedSelectorVisibility();
        if (lastScrollState == 0)
            return;
        // Expands when the first visible position plus the visible count plus the threshold
        // reaches the item count. With first 10, 5 visible, threshold 3 and 18 items, 10+5+3=18
        // triggers; an empty list (k=0) never does.
        if (k > 0
                && i + j + fragment.getExpandThreshold() >= k
                && fragment.isExpandAllowed()) {
            Log.debug("DashboardFragment::onActivityCreated::onScroll: issue expandListDownward");
            fragment.expandListDownward();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        if (fragment == null)
            return;
        // Repeated reports of the same state are ignored, so the checks below run once per change.
        if (i == lastScrollState)
            return;
        lastScrollState = i;
        // Before API 9 there is no overscroll callback, so expansion is triggered here
        if (Build.VERSION.SDK_INT >= 9)
            return;
        // State 1 is touch scrolling; it gets the same near-end test as onScroll.
        if (fragment.isExpandAllowed() && lastScrollState == 1) {
            int j = abslistview.getCount();
            int k = abslistview.getChildCount();
            int l = abslistview.getFirstVisiblePosition();
            if (j > 0 && k + l + fragment.getExpandThreshold() >= j) {
                Log.debug("DashboardFragment::onActivityCreated::onScrollStateChanged: issue expandListDownward");
                fragment.expandListDownward();
                return;
            }
        }
    }

    private void onDashboardScroll(AbsListView view) {
        // child views are indexed from the first visible item
        View child = view.getChildAt(0);
        // An empty list has no child, so nothing updates and lastTop keeps its value.
        if (child != null) {
            int top = child.getTop();
            if (this.lastTop != top) {
                this.dashboard.updateVisibleFeeds();
            }
            this.lastTop = top;
        }
    }
}
