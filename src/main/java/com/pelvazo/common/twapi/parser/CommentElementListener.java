/*
 * Brackets each comments/comment node: start makes a new Comment for the text listener to fill,
 * and end adds that Comment to the current item.
 * On a SongCommentsParser it brackets one comment: start creates it from the timestamp and id
 * attributes, and end adds it to the item and clears it.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.Comment;

import org.xml.sax.Attributes;

final class CommentElementListener implements ElementListener {
	final SongboxListParser parent;
	final SongCommentsParser parser;

	CommentElementListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
		this.parser = null;
	}

	CommentElementListener(SongCommentsParser parser) { this.parent = null; this.parser = parser; }

	@Override
	public void end() {
		if (parser != null) {
			parser.item.addComment(parser.currentComment);
			// Once cleared, no comment is open; CommentUuidListener and CommentTextListener depend
			// on one being open between start and end.
			parser.currentComment = null;
			return;
		}
		parent.item.addComment(parent.comment);
	}

	@Override
	public void start(Attributes attributes) {
		if (parser != null) {
			parser.currentComment = new Comment();
			parser.currentComment.setTime(attributes.getValue("timestamp"));
			parser.currentComment.setCommentId(attributes.getValue("id"));
			return;
		}
		parent.comment = new Comment();
	}
}
