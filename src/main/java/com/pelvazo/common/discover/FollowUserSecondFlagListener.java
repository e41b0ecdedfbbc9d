/*
 * Sets the current FollowUser's isMuse from the element text: only the exact text "1" gives
 * true, and any other text gives false.
 */
package com.pelvazo.common.discover;

import android.sax.EndTextElementListener;

final class FollowUserSecondFlagListener  implements EndTextElementListener {
	FollowUserSecondFlagListener(FollowUser.FollowUserParser source) {
		this.source = source;
	}
	
	@Override
	public void end(String body) {
		((FollowUser) source.getResult()).isMuse = "1".equals(body);
	}
	private final FollowUser.FollowUserParser source;
}
