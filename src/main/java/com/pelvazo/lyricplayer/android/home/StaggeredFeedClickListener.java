/*
 * Staggered-dashboard counterpart of the feed click handler. It opens the DashboardFeed found in
 * the clicked view's tag and ignores clicks on views tagged with anything else or nothing.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class StaggeredFeedClickListener implements View.OnClickListener {
    final ViewPagerFragmentDashboardStaggered staggered;

    StaggeredFeedClickListener(ViewPagerFragmentDashboardStaggered s) {
        this.staggered = s;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof DashboardFeed) {
            ViewPagerFragmentDashboardStaggered.openFeed(this.staggered, (DashboardFeed) tag);
        }
    }
}
