/*
 * Parses the element text as a long follow date and stores it on the FollowUser that the owning
 * parser is currently building.
 */
package com.pelvazo.common.discover;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class FollowDateListener implements EndTextElementListener {
	FollowDateListener(FollowUser.FollowUserParser source) {
		this.source = source;
	}
	
	@Override
	public void end(String body) {
		try {
			((FollowUser) source.getResult()).whenFollowed = Long.parseLong(body);	
		} catch (NumberFormatException ex) {
			// Empty or non-numeric text is logged and stored as 0, so parsing continues.
			Log.verbose("Unable to parse follow date from [" + body + "]");
			((FollowUser) source.getResult()).whenFollowed = 0;
		}
	}
	private final FollowUser.FollowUserParser source;
}
