/*
 * Parses the shares element's count attribute and stores it on the current item through
 * setReportedSharesCount.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class SharesCountListener implements StartElementListener {
	final TrendingParser2 parent;
	SharesCountListener(TrendingParser2 parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
		try {
			String shareCount = attributes.getValue("count");
			int count = 0;
			// The two cases differ: a missing attribute stores 0, while a non-numeric one such as
			// "x" is logged and stores nothing.
			if(shareCount != null) {
				count = Integer.parseInt(shareCount);
			}
			parent.currentItem.setReportedSharesCount(count);
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("Error parsing shares count", e);
		}
	}
}
