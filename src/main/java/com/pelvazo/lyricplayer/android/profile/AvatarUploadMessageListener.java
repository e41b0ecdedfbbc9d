/*
 * SAX end-text hook that stores an element's text body as the avatar upload task's error message
 * and logs it.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class AvatarUploadMessageListener implements EndTextElementListener {

	AvatarUploadMessageListener(ProfileImageUploadTask parent) {
		this.task = parent;
	}

	@Override
	public void end(String body) {
		this.task.errorMessage = body;
		Log.debug("AbsUploadAvatarTask: Error message from API "
				+ this.task.errorMessage);
	}

	final ProfileImageUploadTask task;

}
