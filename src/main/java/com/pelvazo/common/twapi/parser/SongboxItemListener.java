/*
 * Opens and closes one trending item. Start replaces currentItem with a fresh SongboxListItemInfo,
 * and end appends that same object to the result's songs in the order the items end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.TrendingResult;

import org.xml.sax.Attributes;

final class SongboxItemListener implements ElementListener {
	final TrendingParser2 parent;
	SongboxItemListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		parent.currentItem = new SongboxListItemInfo();
	}

	@Override
	public final void end() {
		((TrendingResult)parent.getResultData()).songs.add(parent.currentItem);
	}
}
