/*
 * Stores the text of user/handle on the current CommentUser; this path is separate from the shares
 * and comment handle paths.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserHandleEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	UserHandleEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String handle) {
		parent.commentUser.setUserName(handle);
	}
}
