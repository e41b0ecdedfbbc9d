/*
 * Switches the dashboard to the feed stored as the clicked button's tag; clicks on views without a
 * DashboardFeed tag do nothing.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class FeedSelectorClickListener implements View.OnClickListener {

    final DashboardFragment fragment;

    FeedSelectorClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof DashboardFeed) {
            DashboardFeed feed = (DashboardFeed) tag;
            fragment.selectFeed(feed);
        }
    }
}
