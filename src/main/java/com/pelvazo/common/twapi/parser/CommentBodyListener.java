/*
 * Stores the text of a comment_text node on the comment that CommentElementListener opened for the
 * enclosing comment node.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentBodyListener implements EndTextElementListener {
	final SongboxListParser parent;

	CommentBodyListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String commentBody) {
		parent.comment.setCommentText(commentBody);
	}
}
