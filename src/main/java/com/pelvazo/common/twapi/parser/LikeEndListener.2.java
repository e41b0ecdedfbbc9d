/*
 * Finishes the like opened by LikeStartListener: the element text becomes its handle, then it is
 * added to the item and cleared.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LikeEndListener implements EndTextElementListener {
	final SongCommentsParser parent;
	LikeEndListener(SongCommentsParser parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
			parent.currentLike.setHandle(body);
			parent.item.addLike(parent.currentLike);
			parent.currentLike = null;
	}
}
