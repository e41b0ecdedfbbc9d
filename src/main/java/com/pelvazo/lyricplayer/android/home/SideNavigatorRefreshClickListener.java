/*
 * Refreshes the feeds and then closes the navigator, both through static helpers of
 * SideNavigatorFragment that take the bound fragment as their argument.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideNavigatorRefreshClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorRefreshClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideNavigatorFragment.refreshFeeds(this.fragment);
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
