/*
 * Opens a ShoutCast page in the fragment's view-pager manager, then dismisses the navigator. A new
 * ShoutCastMainActivity instance is created for every click.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;

final class SideNavigatorShoutCastClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorShoutCastClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.getViewPagerManager().open(new ShoutCastMainActivity());
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
