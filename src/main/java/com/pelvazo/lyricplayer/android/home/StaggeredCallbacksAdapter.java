package com.pelvazo.lyricplayer.android.home;

/**
 * Implements DashboardMarker with no members of its own and only holds the staggered dashboard.
 */
final class StaggeredCallbacksAdapter implements DashboardMarker {
    final ViewPagerFragmentDashboardStaggered staggered;

    StaggeredCallbacksAdapter(ViewPagerFragmentDashboardStaggered s) {
        this.staggered = s;
    }
}
