/*
 * Start listener for like elements. It makes a new unselected item of type 0, copies the
 * twobble_id attribute into its attributes, makes it currentItem and appends it to the parser's
 * result list.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.StartElementListener;

import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class SongboxLikeStartListener implements StartElementListener {
	private final SongboxFeedParser owner;
	
	SongboxLikeStartListener(SongboxFeedParser owner) {
		this.owner = owner;
	}

	@Override
	public final void start(Attributes attrs) {
		// started the tag
		owner.currentItem = new SongboxImageGroupItem();
		owner.currentItem.setSelected(false);
		owner.currentItem.setType(0);
		// A missing twobble_id attribute stores null under that key.
		owner.currentItem.getAttributes().put("twobble_id", attrs.getValue("twobble_id"));
		((ArrayList)owner.getResultData()).add(owner.currentItem);
	}
}
