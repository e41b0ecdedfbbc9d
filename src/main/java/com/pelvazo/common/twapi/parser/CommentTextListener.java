/*
 * Stores the element's text as the body of the comment that CommentElementListener currently holds
 * open.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentTextListener implements EndTextElementListener {
	final SongCommentsParser parent;
	CommentTextListener(SongCommentsParser parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
			parent.currentComment.setCommentText(body);
	}
}
