/*
 * Stores the handle text on the user created by CommentUserStartListener, which must run first.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentUserHandleListener implements EndTextElementListener {
	final TrendingParser2 parent;
	CommentUserHandleListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentUser.setHandle(body);
	}
}
