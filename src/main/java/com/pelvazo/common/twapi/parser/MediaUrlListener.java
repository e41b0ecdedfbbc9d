/*
 * Stores the text of the media_url element as the current song's media URL when the element ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class MediaUrlListener implements EndTextElementListener {
	private final UserSongParser owner;	
	
	MediaUrlListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String url) {
		owner.currentSong.mediaUrl = url;
	}


}
