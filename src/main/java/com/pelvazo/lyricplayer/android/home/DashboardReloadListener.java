/*
 * Adapts a value callback so that each call, whatever its argument, makes the dashboard fragment
 * refresh its logged-in user information.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class DashboardReloadListener implements
        ValueCallback {
    final DashboardFragment fragment;

    DashboardReloadListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.updateLoggedInInfo();
    }
}
