/*
 * When the node it is registered on ends, passes that node's text to the reshare object held by
 * its ProfileFeedParser.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class ReshareTextListener implements EndTextElementListener {
	final ProfileFeedParser parent;

	ReshareTextListener(ProfileFeedParser songboxFeedParser) {
		this.parent = songboxFeedParser;
	}

	@Override
	public void end(String resharedText) {
		parent.reshare.setText(resharedText);
	}
}
