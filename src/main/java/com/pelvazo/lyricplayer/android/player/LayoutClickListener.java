/*
 * Refreshable whose refresh call is handled as a click on the main controls layout: it logs an
 * info line, then calls onLayoutClicked on the fragment.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.fragments.Refreshable;

final class LayoutClickListener implements Refreshable { // begin class
															// LayoutClickListener

	final MusicPlayerControlsFragment fragment;
	LayoutClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void refresh() {
		Log.info("MusicPlayerControlFragments Main layout click catched.");

		this.fragment.onLayoutClicked();
	} // end refresh
} // end class LayoutClickListener
