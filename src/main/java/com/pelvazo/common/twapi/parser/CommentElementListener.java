/*
 * Brackets each comments/comment node: start makes a new Comment for the text listener to fill,
 * and end adds that Comment to the current item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.Comment;

import org.xml.sax.Attributes;

final class CommentElementListener implements ElementListener {
	final SongboxListParser parent;

	CommentElementListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end() {
		parent.item.addComment(parent.comment);
	}

	@Override
	public void start(Attributes attributes) {
		parent.comment = new Comment();
	}
}
