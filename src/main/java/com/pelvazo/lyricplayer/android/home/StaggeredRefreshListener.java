/*
 * Ignores its value and calls refresh on the staggered dashboard's helper, mirroring the plain
 * dashboard's refresh callback for the staggered layout.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class StaggeredRefreshListener implements ValueCallback<Object> {
    final ViewPagerFragmentDashboardStaggered staggered;

    StaggeredRefreshListener(ViewPagerFragmentDashboardStaggered s) {
        this.staggered = s;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.staggered.helper.refresh();
    }
}
