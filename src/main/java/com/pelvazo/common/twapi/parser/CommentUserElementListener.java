/*
 * Brackets a song's user node: start creates a fresh CommentUser for the child listeners to fill,
 * and end sets it as the current item's user info.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.CommentUser;

import org.xml.sax.Attributes;

final class CommentUserElementListener implements ElementListener {
	final SongboxListParser parent;

	CommentUserElementListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end() {
		parent.item.setUserInfo(
				parent.commentUser);
	}

	@Override
	public void start(Attributes attributes) {
		parent.commentUser = new CommentUser();
	}
}
