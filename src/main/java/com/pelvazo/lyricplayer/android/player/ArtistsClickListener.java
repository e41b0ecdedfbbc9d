/*
 * On each click, builds a new My Music pager fragment, selects its artists page by the canonical
 * class name of ArtistsListActivity, and shows it through the controls fragment's view pager
 * manager.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;

final class ArtistsClickListener implements View.OnClickListener {	// begin class ArtistsClickListener

	final MusicPlayerControlsFragment fragment;
	ArtistsClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ViewPagerFragmentMyMusic f = new ViewPagerFragmentMyMusic();
		f.selectPage(ArtistsListActivity.class.getCanonicalName(), null);
		fragment.getViewPagerManager().showFragment(f);
	}
}
