/*
 * Shows the full player through a new player helper from the main activity, then dismisses the
 * navigator. Unlike the mini player's open handler, this does not refresh the action bar.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideNavigatorQueueClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorQueueClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideNavigatorFragment.getMainActivity(this.fragment).createPlayerHelper().showPlayer();
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
