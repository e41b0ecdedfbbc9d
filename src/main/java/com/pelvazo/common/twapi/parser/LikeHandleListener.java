/*
 * Builds one Like per handle element. Start creates it from the uuid and profile_pic attributes;
 * end sets the text as its handle and adds it to the current item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.twapi.model.Like;

import org.xml.sax.Attributes;

final class LikeHandleListener implements TextElementListener {
	final TrendingParser2 parent;

	/**
	 * Held on this listener, not the parser, so it spans only one handle element; end must follow
	 * a start.
	 */
	private Like pendingLike;

	LikeHandleListener(TrendingParser2 parser) {
		this.parent = parser;
	}

	@Override
	public final void start(Attributes attributes) {
		// Start a new like for this handle
		pendingLike = new Like();
		pendingLike.setUuid(attributes.getValue("uuid"));
		pendingLike.setProfilePic(attributes.getValue("profile_pic"));
	}

	@Override
	public final void end(String body) {
		pendingLike.setHandle(body);
		parent.currentItem.addLike(pendingLike);
		pendingLike = null;
	}
}
