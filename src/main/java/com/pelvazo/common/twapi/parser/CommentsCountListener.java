/*
 * Parses the comments element's count attribute into the current item's comment count.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class CommentsCountListener implements StartElementListener {
	final TrendingParser2 parent;
	CommentsCountListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		try {
			parent.currentItem.setCommentCount(Integer.parseInt(attributes.getValue("count")));
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("Could not parse comment count " + attributes.getValue("count"), e);
		}
	}
}
