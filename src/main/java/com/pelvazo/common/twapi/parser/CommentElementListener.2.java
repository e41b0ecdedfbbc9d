/*
 * Brackets one comment on a SongCommentsParser. Start creates it from the timestamp and id
 * attributes, and end adds it to the item and clears it.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.twapi.model.Comment;

import org.xml.sax.Attributes;

final class CommentElementListener implements ElementListener {
	final SongCommentsParser parent;
	CommentElementListener(SongCommentsParser parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
			parent.currentComment = new Comment();
			parent.currentComment.setTimestamp(attributes.getValue("timestamp"));
			parent.currentComment.setId(attributes.getValue("id"));
	}

	@Override
	public final void end() {
			parent.item.addComment(parent.currentComment);
			// Once cleared, no comment is open; CommentUuidListener and CommentTextListener depend
			// on one being open between start and end.
			parent.currentComment = null;
	}
}
