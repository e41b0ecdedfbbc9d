/*
 * Stores the song_id element's text, unparsed, as the current trending item's song id.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class SongIdListener implements EndTextElementListener {
	final TrendingParser2 parent;
	SongIdListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentItem.setSongId(body);
	}
}
