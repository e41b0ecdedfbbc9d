/*
 * Sets the text of a comment's handle node as the handle of the Like created when that node
 * started.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentUserHandleEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	CommentUserHandleEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String handle) {
		parent.like.setUserName(handle);
	}
}
