/*
 * Opens and closes one songbox item per song node. start creates a new item and copies the
 * history_id and share_id attributes, which are null when absent. end appends the finished item to
 * the result's items, so the items keep document order.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;

import org.xml.sax.Attributes;

final class SongElementListener implements ElementListener {
	final SongboxListParser parent;

	SongElementListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end() {
		((SongboxListResult) parent.getResultData()).getItems().add(parent.item);
	}

	@Override
	public void start(Attributes attributes) {
		parent.item = new SongboxListItemInfo();
		parent.item.setHistoryId(attributes.getValue("history_id"));
		parent.item.getResharesInfo().setShareId(
				attributes.getValue("share_id"));
	}
}
