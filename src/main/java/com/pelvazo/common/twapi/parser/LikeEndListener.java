/*
 * When a likes/handle node ends, adds the Like that parent.like currently holds to the current
 * item; the node text is not used.
 * On a SongCommentsParser it finishes the like opened by LikeStartListener: the element text
 * becomes its handle, then it is added to the item and cleared.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LikeEndListener implements EndTextElementListener {
	final SongboxListParser parent;
	final SongCommentsParser parser;

	LikeEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
		this.parser = null;
	}

	LikeEndListener(SongCommentsParser parser) { this.parent = null; this.parser = parser; }

	@Override
	public void end(String body) {
		if (parser != null) {
			parser.currentLike.setUserName(body);
			parser.item.addLike(parser.currentLike);
			parser.currentLike = null;
			return;
		}
		parent.item.addLike(parent.like);
	}
}
