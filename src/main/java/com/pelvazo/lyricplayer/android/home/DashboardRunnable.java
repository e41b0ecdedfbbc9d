/*
 * Deferred task that refreshes the dashboard cover only when the cover view exists and is visible,
 * meaning getVisibility() equals View.VISIBLE (0); otherwise it does nothing.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class DashboardRunnable implements Runnable {
    final ViewPagerFragmentDashboard dashboard;

    DashboardRunnable(ViewPagerFragmentDashboard d) {
        this.dashboard = d;
    }

    @Override // java.lang.Runnable
    public void run() {
        View cover = this.dashboard.getCoverView();
        if (cover != null && cover.getVisibility() == 0) {
            ViewPagerFragmentDashboard.refreshCover(this.dashboard);
        }
    }
}
