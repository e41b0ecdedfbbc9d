/*
 * Parses the date_time text as a long into the current song's date; text that is not a whole
 * number is logged and leaves the date unchanged.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class SongDateListener implements EndTextElementListener {
	
	private final UserSongParser owner;	
	
	SongDateListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String body) {
		try {
			owner.currentSong.date = Long.parseLong(body);
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("Failed to parse date: ", e);
		}
	}

}
