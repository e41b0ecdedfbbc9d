/*
 * Converts the timestamp element's text into the current ListenerSong's playedDate as a long. Any
 * exception, not only a number format error, is logged and stores 0.
 */
package com.pelvazo.common.discover;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class PlayedDateListener implements EndTextElementListener {
	PlayedDateListener(ListenerSongXmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		try {
			((ListenerSong) parser.getResult()).playedDate = Long.parseLong(body);
		}catch (Exception ex) {
			Log.verbose("Unable to parse when played date from [" + body + "]");
			((ListenerSong) parser.getResult()).playedDate = 0;
		}
	}
	
	private final ListenerSongXmlParser parser;
}
