/*
 * Brackets a reshares element for ProfileFeedParser. Start reads the count and the initialUuid and
 * initialHandle attributes into the current item, and opens a fresh profiles list on the parser.
 * End hands that list to the item's reshares and clears the parser's reference.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.ResharesInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class ResharesListener implements ElementListener {
	final ProfileFeedParser parent;
	ResharesListener(ProfileFeedParser profileFeedParser) { this.parent = profileFeedParser; }

	@Override
	public final void start(Attributes attributes) {
		try {
			int count = Integer.parseInt(attributes.getValue("count"));
			parent.currentItem.setReportedSharesCount(count);
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("Error parsing shares count", e);
		}
		parent.profiles = new ArrayList<>();
		
		// Add initial handle and UUID
		final ResharesInfo reshares = parent.currentItem.getReshares();
		reshares.setUserIdValue(attributes.getValue("initialUuid"));
		reshares.setUserNetwork(attributes.getValue("initialHandle"));
	}

	@Override
	public final void end() {
		parent.currentItem.getReshares().setProfiles(parent.profiles);
		parent.profiles = null;
	}
}
