/*
 * Opens a new song-id page in the fragment's view-pager manager, then dismisses the navigator.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.ViewPagerFragmentSongId;

final class SideNavigatorSongIdClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorSongIdClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideNavigatorFragment.getMainActivity(this.fragment).getApplication();
        this.fragment.getViewPagerManager().open(new ViewPagerFragmentSongId());
        // Dismissal comes last, after the page has already been handed to the manager.
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
