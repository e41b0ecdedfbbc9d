/*
 * Wraps an AlbumArtRequest with flags computed once at construction (album present, title present,
 * size missing) and a lazily built query string of width, height and reflect.
 */
package com.pelvazo.common.media.album;

import android.net.Uri;
import android.text.TextUtils;

final class AlbumArtRequestInfo {
	public final AlbumArtRequest request;
	public final boolean hasAlbum;
	public final boolean hasSong;
	public final boolean hasNoSize;
	String encodedQuery;
	
	public AlbumArtRequestInfo(final AlbumArtRequest request) {
		this.request = request;
		
		hasAlbum = !TextUtils.isEmpty(this.request.album);
		hasSong = !TextUtils.isEmpty(this.request.title);
		// The request counts as unsized if either dimension is zero or negative, for example
		// 300x0.
		hasNoSize = this.request.width <= 0 || this.request.height <= 0;
	}

	// built on first use, then reused
	static String getEncodedQuery(final AlbumArtRequestInfo info) {
		// The string is cached on the info, so later changes to the request's width, height or
		// reflect do not show up in it.
		if (info.encodedQuery == null) {
			final Uri.Builder ub = Uri.parse("albumart:///").buildUpon();
			ub.appendQueryParameter("w", Integer.toString(info.request.width));
			ub.appendQueryParameter("h", Integer.toString(info.request.height));
			if (info.request.reflect) {
				ub.appendQueryParameter("reflect", "true");
			}
			// Only the query part is kept, for example w=300&h=300&reflect=true, and the albumart
			// scheme is discarded.
			info.encodedQuery = ub.build().getEncodedQuery();
		}
		return info.encodedQuery;
	}
}
