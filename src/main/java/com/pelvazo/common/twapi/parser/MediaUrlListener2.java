/*
 * Stores the media_url text, unchanged, as the current trending item's media URL.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class MediaUrlListener2 implements EndTextElementListener {
	final TrendingParser2 parent;
	MediaUrlListener2(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		parent.currentItem.setMediaUrl(body);
	}
}
