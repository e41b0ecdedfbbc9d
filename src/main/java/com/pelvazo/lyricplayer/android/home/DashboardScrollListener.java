/*
 * Watches the dashboard list and asks the fragment to load more items once the user nears the end.
 * It does so on overscroll, while scrolling, or on a scroll state change on older platforms. Every
 * scroll also updates the feed selector's visibility.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Build;
import android.widget.AbsListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ScrollEdgeListener;

final class DashboardScrollListener implements
        ScrollEdgeListener {
    final DashboardFragment fragment;
    /**
     * Last scroll state seen. 0 is the idle state, so the near-end check in onScroll runs only
     * while a scroll is in progress.
     */
    private int lastScrollState;

    DashboardScrollListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
        lastScrollState = 0;
    }

    @Override
    public final void onEdgeReached(boolean flag) {
        if (flag && fragment.isExpandAllowed()) {
            Log.debug("DashboardFragment::onActivityCreated::onOverscrollVert: issue expandListDownward");
            fragment.expandListDownward();
        }
    }

    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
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
}
