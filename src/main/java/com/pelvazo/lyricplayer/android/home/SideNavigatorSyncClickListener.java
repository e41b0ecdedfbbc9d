/*
 * Opens the customize-preferences screen on the main activity reached through the fragment, then
 * dismisses the navigator, so the screen is requested before the navigator closes.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideNavigatorSyncClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorSyncClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideNavigatorFragment.getMainActivity(this.fragment).showCustomizePreferences();
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
