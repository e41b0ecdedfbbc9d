/*
 * Opens the My Music pager on its artists page when clicked.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;

final class ArtistsOpenListener implements View.OnClickListener
{
    final ShoutcastPlayerControlsFragment fragment;


    ArtistsOpenListener(ShoutcastPlayerControlsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        ViewPagerFragmentMyMusic tmpMyMusic = new ViewPagerFragmentMyMusic();
        // The page is chosen by the canonical name of ArtistsListActivity. It must be set before
        // the pager fragment is handed to the view pager manager.
        tmpMyMusic.selectPage(ArtistsListActivity.class.getCanonicalName(), null);
        this.fragment.getViewPagerManager().showFragment(tmpMyMusic);
    }
}
