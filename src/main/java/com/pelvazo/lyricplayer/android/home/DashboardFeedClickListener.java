/*
 * Opens the feed stored as the clicked view's tag. Views tagged with anything else are ignored,
 * and so are views with a null tag, since instanceof is false for null.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class DashboardFeedClickListener implements View.OnClickListener {
    final ViewPagerFragmentDashboard dashboard;

    DashboardFeedClickListener(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof DashboardFeed) {
            ViewPagerFragmentDashboard.openFeed(this.dashboard, (DashboardFeed) tag);
        }
    }
}
