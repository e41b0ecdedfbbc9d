/*
 * Passes the last_updated text to the current item. Any exception from setLastUpdated is
 * swallowed, so one bad value does not stop the parse.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LastUpdatedListener implements EndTextElementListener {
	final TrendingParser2 parent;
	LastUpdatedListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		if(body != null) {
			try {
				parent.currentItem.setLastUpdated(body);
			} catch (Exception en) {
				// a malformed date is ignored
			}
		}
	}
}
