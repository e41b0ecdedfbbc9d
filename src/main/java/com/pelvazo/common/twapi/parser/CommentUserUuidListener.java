/*
 * Stores the uuid text on the user created by CommentUserStartListener, which must run first.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentUserUuidListener implements EndTextElementListener {
	final TrendingParser2 parent;
	CommentUserUuidListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentUser.setUuid(body);
	}
}
