/*
 * Forwards index changes to the dashboard fragment, which selects the feed at the new index.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.view.IndexListener;

final class DashboardPositionListener implements
        IndexListener {
    final DashboardFragment fragment;

    DashboardPositionListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onIndexChanged(int i) {
        fragment.selectFeed(i);
    }
}
