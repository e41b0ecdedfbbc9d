/*
 * Sets the current FollowUser's isFan from the element text: only the exact text "1" gives true,
 * while "true", " 1" or null give false.
 */
package com.pelvazo.common.discover;

import android.sax.EndTextElementListener;

final class FollowUserFlagListener implements EndTextElementListener {
	FollowUserFlagListener(FollowUser.FollowUserParser source) {
		this.source = source;
	}
	
	@Override
	public void end(String body) {
		((FollowUser) source.getResult()).isFan = "1".equals(body);
	}
	private final FollowUser.FollowUserParser source;
}
