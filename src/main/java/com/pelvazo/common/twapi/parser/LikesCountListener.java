/*
 * Reads the likes element's count attribute into the current item's like count.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class LikesCountListener implements StartElementListener {
	final TrendingParser2 parent;
	LikesCountListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		String likesStr = attributes.getValue("count");
		// A missing attribute leaves the count unchanged. A non-numeric one such as "abc" is
		// logged as a warning and also leaves it unchanged, because setLikeCount comes after the
		// parse.
		if(likesStr != null) {
			int count = 0;
			try {
				count = Integer.parseInt(likesStr);
				parent.currentItem.setLikeCount(count);
			} catch (NumberFormatException en) {
				Log.warningWithThrowable("API reported a wierd like count: " + likesStr, en);
			}
		}
	}
}
