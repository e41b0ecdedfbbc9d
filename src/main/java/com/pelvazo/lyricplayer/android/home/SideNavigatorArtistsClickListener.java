/*
 * Opens a new My Music pager with its artists page preselected, hands it to the fragment's
 * view-pager manager, then dismisses the navigator.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;

final class SideNavigatorArtistsClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorArtistsClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        ViewPagerFragmentMyMusic myMusic = new ViewPagerFragmentMyMusic();
        // Selected before the pager is opened; the page key is ArtistsListActivity's canonical
        // class name, with null as the second argument.
        myMusic.selectPage(ArtistsListActivity.class.getCanonicalName(), null);
        this.fragment.getViewPagerManager().open(myMusic);
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
