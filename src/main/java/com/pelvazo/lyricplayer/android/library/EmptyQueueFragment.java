/*
 * Empty-state screen for the play queue; it gives EmptyPlaylistFragment the queue title and
 * description.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.lyricplayer.library.R;

public class EmptyQueueFragment extends EmptyPlaylistFragment {

	
	@Override
	public String getFragmentTitle(boolean elide) {
		return getString(R.string.playqueue);
	}

	@Override
	public String getDescription() {
		return getString(R.string.no_songs_description_queue);
	}
}
