/*
 * Stores a comment's raw text, plus a copy formatted with the parser's formatPattern as text1, on
 * currentItem.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.EndTextElementListener;

final class SongboxCommentTextListener implements EndTextElementListener {
	private final SongboxFeedParser owner;
	
	SongboxCommentTextListener(SongboxFeedParser owner) {
		this.owner = owner;
	}

	@Override
	public final void end(String body) {
		owner.currentItem.getAttributes().put("text", body);
		// Example: pattern "said: %s" with body "hi" gives "said: hi".
		String text = String.format(owner.formatPattern, body);
		owner.currentItem.getViewTexts().put(android.R.id.text1, text);
	}
}
