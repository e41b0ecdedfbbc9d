/*
 * Handles one shares element: start opens a fresh pendingShares list and records the count on the
 * song, and end hands the collected profiles to the current song's share.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.ElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class SharesListener implements ElementListener {

	private final UserSongParser owner;	
	
	SharesListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void start(final Attributes attributes) {
		// A missing or non-numeric count stays 0 and still gives an empty list; the count only
		// sizes the list, so extra handles are kept anyway.
		int count = 0;
		try {
			count = Integer.parseInt(attributes.getValue("count"));
		} catch (NumberFormatException p) {
			Log.verboseWithThrowable("Error parsing shares count", p);
		}
		owner.pendingShares = new ArrayList<UserProfile>(count);
		owner.currentSong.sharesCount = count;
	}

	@Override
	public void end() {
		owner.currentSong.getShare().setSharedWith(owner.pendingShares);
		owner.pendingShares = null;	// make sure we do not reuse
	}

}
