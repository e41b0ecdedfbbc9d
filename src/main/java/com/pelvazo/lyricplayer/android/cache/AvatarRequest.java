/*
 * Turns an "avatar" URI into a request for a user's profile picture. "uuid" selects the user, and
 * "size" can name an AvatarSize constant; an empty or unknown size leaves it null. The new request
 * reports to this object, and BaseImageRequest relays the result to the original listener.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.BitmapCache.BitmapType;

final class AvatarRequest extends BaseImageRequest {
	public AvatarRequest(final GenericImageLoaderImpl imageLoader, final ImageRequest request, final Uri uri) {
		super(imageLoader, request);
		final String userUuid = uri.getQueryParameter("uuid");
		final String sizeString = uri.getQueryParameter("size");
		AvatarSize size = null;
		if (!TextUtils.isEmpty(sizeString)) {
			try {
				size = AvatarSize.valueOf(sizeString);
			} catch (final Exception e) {
				Log.verboseWithThrowable("GenericImageLoaderImpl::RequestAvatarImpl::RequestAvatarImpl: valueOf failed", e);
			}
		}

		final String avatarUrl = super.imageLoader.avatarLoader.getProfilePicUrl(userUuid, size);
		this.request = new ImageRequest(avatarUrl, BitmapType.AVATAR_OTHER, 604800000L, this);
	}
}
