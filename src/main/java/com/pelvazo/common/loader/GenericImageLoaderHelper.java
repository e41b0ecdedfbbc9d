/*
 * Builds avatar and artist-art URIs in custom schemes, with the lookup key and size as query
 * parameters.
 */
package com.pelvazo.common.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.twapi.AvatarSize;

public class GenericImageLoaderHelper {

	public static final String URI_AVATAR_SCHEME = "avatar";
	public static final String URI_AVATAR_BASE = URI_AVATAR_SCHEME + ":///";

	public static final String URI_AVATAR_PARAM_SIZE = "size";
	public static final String URI_AVATAR_PARAM_UUID = "uuid";

	public static String getUrlAvatar(String uuid, AvatarSize size) {
		Uri.Builder uri = Uri.parse(URI_AVATAR_BASE).buildUpon();
		// An empty or null uuid adds no parameter, giving a bare base URI when size is also null.
		if (!TextUtils.isEmpty(uuid)) {
			uri.appendQueryParameter(URI_AVATAR_PARAM_UUID, uuid);
		}
		if (null != size) {
			// The enum constant's name is stored, so it can be turned back into the constant with
			// valueOf.
			uri.appendQueryParameter(URI_AVATAR_PARAM_SIZE, size.name());
		}
		return uri.build().toString();
	}

	public static final String URI_ARTISTART_SCHEME = "artistart";
	public static final String URI_ARTISTART_BASE = URI_ARTISTART_SCHEME + ":///";

	public static final String URI_ARTISTART_PARAM_TITLE = "title";
	public static final String URI_ARTISTART_PARAM_SIZE = "size";

	public static String getUrlArtistArt(String title, AvatarSize size) {
		Uri.Builder uri = Uri.parse(URI_ARTISTART_BASE).buildUpon();
		// Same rules as for avatars: an empty title and a null size are left out, and Uri.Builder
		// encodes the values.
		if (!TextUtils.isEmpty(title)) {
			uri.appendQueryParameter(URI_ARTISTART_PARAM_TITLE, title);
		}
		if (null != size) {
			uri.appendQueryParameter(URI_ARTISTART_PARAM_SIZE, size.name());
		}
		return uri.build().toString();
	}
}
