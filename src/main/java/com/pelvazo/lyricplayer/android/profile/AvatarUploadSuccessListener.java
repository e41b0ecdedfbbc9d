/*
 * SAX start-element hook that turns the success attribute of an avatar upload reply into the
 * task's error code.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.APICallErrorEnum;

import org.xml.sax.Attributes;

final class AvatarUploadSuccessListener implements StartElementListener {

	AvatarUploadSuccessListener(ProfileImageUploadTask parent) {
		this.task = parent;
	}

	@Override
	public void start(Attributes attributes) {
		String successVal = attributes.getValue("success");
		Log.infoTagged("PelvaZo", "Success from Image Upload: "+successVal);
		// The comparison ignores case and treats a missing attribute as failure: "TRUE" gives
		// NO_ERROR, while null or "false" gives the generic API error.
		if ("true".equalsIgnoreCase(successVal)) {
			this.task.errorCode = APICallErrorEnum.NO_ERROR;
		} else {
			this.task.errorCode = APICallErrorEnum.GENERIC_ERROR_FROM_API;
		}
	}

	final ProfileImageUploadTask task;

}
