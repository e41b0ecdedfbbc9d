package com.pelvazo.lyricplayer.android.actionbar;

import com.pelvazo.common.model.Song;

/**
 * Implemented by screens whose song (and lyrics, when shown) the action bar's post button shares.
 */
public interface IPostActionBarButtonSongProvider {
	Song getSongForPostAction();

	/** null when the screen shows no lyrics */
	String getLyricsForPostAction();
}
