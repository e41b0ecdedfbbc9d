/*
 * SAX start-element hook for an avatar upload reply that copies the element's code attribute into
 * the upload task's error detail and logs it. A code containing 2202 sets the task's error code to
 * the image-too-big value; any other code leaves the error code as it was.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;

import org.xml.sax.Attributes;

final class AvatarUploadCodeListener implements StartElementListener {

	AvatarUploadCodeListener(ProfileImageUploadTask parent) {
		this.task = parent;
	}

	@Override
	public void start(Attributes attributes) {
		this.task.errorDetail = attributes.getValue("code");
		if (this.task.errorDetail != null && this.task.errorDetail.contains("2202")) {
			this.task.errorCode = APICallErrorEnum.ERROR_IMAGE_TOO_BIG;
		}
		Log.debug("AbsUploadAvatarTask: Error from API: Code "
				+ this.task.errorDetail);
	}

	final ProfileImageUploadTask task;

}
