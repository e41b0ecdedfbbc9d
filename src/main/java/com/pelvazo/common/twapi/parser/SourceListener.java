/*
 * Stores the text of the source element as the current song's source when the element ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class SourceListener implements EndTextElementListener {

	private final UserSongParser owner;	
	
	SourceListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String source) {
		owner.currentSong.source = source;
	}

}
