/*
 * Copies the element's text into the value of the entry that the ProfileFeedParser currently holds
 * open; that entry must already exist.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class ValueSetListener implements EndTextElementListener {
	final ProfileFeedParser parent;

	ValueSetListener(ProfileFeedParser profileFeedParser) {
		this.parent = profileFeedParser;
	}

	@Override
	public final void end(String element) {
		parent.currentEntry.setValue(element);
	}
}
