/*
 * On click, opens the My Music pager on its play queue page through the controls fragment's view
 * pager manager.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

import com.pelvazo.lyricplayer.android.library.PlayQueueListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;

final class PlayQueueClickListener implements View.OnClickListener { // begin class
																// PlayQueueClickListener

	final MusicPlayerControlsFragment fragment;
	PlayQueueClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ViewPagerFragmentMyMusic q = new ViewPagerFragmentMyMusic();
		// The page is chosen by the canonical class name of PlayQueueListActivity, with null as
		// the second argument.
		q.selectPage(PlayQueueListActivity.class.getCanonicalName(), null);
		fragment.getViewPagerManager().showFragment(q);
	}
}
