/*
 * When a likes/handle node ends, adds the Like that parent.like currently holds to the current
 * item; the node text is not used.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LikeEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	LikeEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String uuid) {
		parent.item.addLike(parent.like);
	}
}
