/*
 * Empty-state screen for playlists; it gives EmptyPlaylistFragment the playlists title and
 * description.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.lyricplayer.library.R;

public class NoPlaylistFragment extends EmptyPlaylistFragment {

	
	@Override
	public String getFragmentTitle(boolean elide) {
		return getString(R.string.playlists);
	}
	
	@Override
	public String getDescription() {
		return getString(R.string.no_songs_description_playlists);
	}
}
