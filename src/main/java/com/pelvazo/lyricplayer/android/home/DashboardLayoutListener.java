/*
 * On every global layout pass, updates the visible feeds if the dashboard is attached and not
 * paused, then refreshes the feed layout.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.ViewTreeObserver;

final class DashboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewPagerFragmentDashboard dashboard;

    DashboardLayoutListener(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        if (this.dashboard.isAdded() && !this.dashboard.paused) {
            this.dashboard.updateVisibleFeeds();
        }
        // Runs even when the dashboard is detached or paused; only the feed update above is
        // guarded.
        ViewPagerFragmentDashboard.refreshFeedLayout(this.dashboard);
    }
}
