/*
 * Forwards each MODE value this callback receives to the dashboard helper's setMode, so the helper
 * follows the mode reported here.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.media.MPDStatus.MODE;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class DashboardModeListener implements ValueCallback<MODE> {
    final ViewPagerFragmentDashboard dashboard;

    DashboardModeListener(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(MODE mode) {
        this.dashboard.dashboardHelper.setMode(mode);
    }
}
