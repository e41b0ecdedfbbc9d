/*
 * Copies the song element's history_id and share_id attributes onto the current item, the latter
 * as its reshare token; currentItem must already exist.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class SongStartListener implements StartElementListener {
	final TrendingParser2 parent;
	SongStartListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		if (attributes != null) {					
			parent.currentItem.setHistoryId(attributes.getValue("history_id"));
			parent.currentItem.getReshares().setReshareToken(attributes.getValue("share_id"));
		}
	}
}
