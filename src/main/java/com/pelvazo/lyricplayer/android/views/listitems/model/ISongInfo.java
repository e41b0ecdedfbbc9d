/*
 * Declares a model that holds a Song; unlike its sibling interfaces, it does not extend IBaseInfo.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import com.pelvazo.common.model.Song;

public interface ISongInfo {
	
	/**
	 * Get a Song Object 
	 * @return the song
	 */
	Song getSong();
	
	/**
	 * Set a Song object
	 * @param song the song to set
	 */
	void setSong(Song song);
}
