/*
 * Records each liker's uuid for the current song, and marks the song as liked by the viewer when
 * one of the likers matches viewerId.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;
import android.text.TextUtils;

import org.xml.sax.Attributes;

final class LikeUserListener implements StartElementListener {
	
	private final UserSongParser owner;	
	
	LikeUserListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void start(final Attributes attributes) {
		String uid = attributes.getValue("uuid");
		owner.likerIds.add(uid);
		
		// has viewer liked this song yet?
		if (owner.currentSong.likedByViewer <= 0 && !TextUtils.isEmpty(owner.viewerId)) {
			// check all likers
			for (String like : owner.likerIds) {
				// The scan covers all likers so far until a match sets the flag; with viewer u2
				// and likers u1, u2, the second handle matches and later handles skip the scan.
				if (like.equals(owner.viewerId)) {
					owner.currentSong.likedByViewer = 1;
				}
			}
		}
	}

}
