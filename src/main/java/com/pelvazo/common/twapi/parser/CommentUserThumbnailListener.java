/*
 * Stores the thumbnail text on the user created by CommentUserStartListener, which must run first.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentUserThumbnailListener implements EndTextElementListener {
	final TrendingParser2 parent;
	CommentUserThumbnailListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentUser.setThumbnail(body);
	}
}
