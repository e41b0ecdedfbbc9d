/*
 * Asks the dashboard to update its visible feeds only when the list has actually moved, judged by
 * changes in the first visible child's top offset.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;
import android.widget.AbsListView;

final class DashboardScrollListener implements AbsListView.OnScrollListener {
    final ViewPagerFragmentDashboard dashboard;
    /**
     * MIN_VALUE means no offset has been seen yet, so the first callback with a child triggers an
     * update.
     */
    private int lastTop = Integer.MIN_VALUE;

    DashboardScrollListener(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
