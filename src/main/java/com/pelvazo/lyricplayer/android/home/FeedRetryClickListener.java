/*
 * Retry button handler: an empty current feed is reset from scratch, and a feed that has items is
 * refreshed.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class FeedRetryClickListener implements View.OnClickListener {

    final DashboardFragment fragment;

    FeedRetryClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // feedTabs must hold an entry for the current feed, or this lookup throws.
        if (fragment.feedTabs.get(fragment.feed).items.isEmpty()) {
            fragment.resetFeed();
            
        } else {
            fragment.refreshFeed();
        }
    }
}
