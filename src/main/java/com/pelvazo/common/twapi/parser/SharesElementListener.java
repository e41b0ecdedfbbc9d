/*
 * Brackets a song's shares node. start puts the count attribute into the item's shares count and
 * opens the list that collects sharing users. end hands that list to the item's reshares and
 * clears the field.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class SharesElementListener implements ElementListener {
	final SongboxListParser parent;

	SharesElementListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void start(Attributes attributes) {
		int count = 0;
		try {
			// For count="3" the shares count becomes 3 and the list starts with room for 3; a
			// missing or non-numeric count throws NumberFormatException, which leaves the shares
			// count unchanged and count at 0.
			count = Integer.parseInt(attributes.getValue("count"));
			parent.item.setReportedSharesCount(
					count);
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("Error parsing shares count", e);
		}

		// collects the sharing users until the shares node ends
		parent.userProfiles = new ArrayList<UserProfile>(count);
	}

	@Override
	public void end() {
		// All sharing users are parsed. Hand them to the item's reshares.
		parent.item.getResharesInfo().setShares(parent.userProfiles);
		parent.userProfiles = null;
	}
}
