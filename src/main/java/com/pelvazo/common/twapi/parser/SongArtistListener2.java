/*
 * Stores the artist element's text on the current trending item; the start callback is required by
 * TextElementListener but does nothing.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class SongArtistListener2 implements TextElementListener {
	final TrendingParser2 parent;
	SongArtistListener2(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		// no-op
	}

	@Override
	public final void end(String body) {
		parent.currentItem.setArtist(body);
	}
}
