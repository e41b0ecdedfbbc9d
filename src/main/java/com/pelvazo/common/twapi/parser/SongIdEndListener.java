/*
 * Stores the text of a song's song_id node on the current item when that node ends; the text is
 * passed as a string.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class SongIdEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	SongIdEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

    @Override
    public void end(String songId) {
        parent.item.setSongId(songId);
    }
}
