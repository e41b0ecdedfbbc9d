/*
 * Discards the delivered value and calls refresh on the dashboard's helper, so every event routed
 * here causes exactly one refresh.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class DashboardRefreshListener implements ValueCallback<Object> {
    final ViewPagerFragmentDashboard dashboard;

    DashboardRefreshListener(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.dashboard.dashboardHelper.refresh();
    }
}
