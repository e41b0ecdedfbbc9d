/*
 * Creates a fresh user at each user element's start and attaches it to the current item at once.
 * The later uuid, handle and thumbnail listeners then fill an object the item already holds.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.CommentUser;

import org.xml.sax.Attributes;

final class CommentUserStartListener implements StartElementListener {
	final TrendingParser2 parent;
	CommentUserStartListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		parent.currentUser = new CommentUser();
		parent.currentItem.setUserInfo(parent.currentUser);
	}
}
