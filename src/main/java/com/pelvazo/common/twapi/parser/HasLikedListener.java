/*
 * Sets the item's liked flag. Boolean.valueOf gives true only for "true" in any letter case, and
 * false for anything else.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class HasLikedListener implements EndTextElementListener {
	final TrendingParser2 parent;
	HasLikedListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentItem.setLiked(Boolean.valueOf(body));
	}
}
