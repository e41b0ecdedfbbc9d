/*
 * Start listener for comment elements. It does the same as the like listener except that the item
 * type is 1 instead of 0. The new item becomes currentItem and is appended to the result list.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.StartElementListener;

import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class SongboxCommentStartListener implements StartElementListener {
	private final SongboxFeedParser owner;
	
	SongboxCommentStartListener(SongboxFeedParser owner) {
		this.owner = owner;
	}

	@Override
	public final void start(Attributes attrs) {
		// started the tag
		owner.currentItem = new SongboxImageGroupItem();
		owner.currentItem.setSelected(false);
		owner.currentItem.setType(1);
		// A missing twobble_id attribute stores null under that key.
		owner.currentItem.getAttributes().put("twobble_id", attrs.getValue("twobble_id"));
		((ArrayList)owner.getResultData()).add(owner.currentItem);
	}
}
