/*
 * Maps is_shared text to 1 when it is "true" in any letter case, and to 0 for anything else,
 * including empty text.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class SharedFlagListener implements EndTextElementListener {

	private final UserSongParser owner;	
	
	SharedFlagListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String flag) {
		if ("true".equalsIgnoreCase(flag)) {
			owner.currentSong.shared = 1;
		} else {
			owner.currentSong.shared = 0;
		}
	}

}
