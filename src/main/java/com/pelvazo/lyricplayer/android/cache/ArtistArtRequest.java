/*
 * Turns an "artistart" URI into a request for the artist image URL. The "title" query parameter
 * names the artist, and "size" can name an AvatarSize constant. The new request lists this object
 * as its listener, so BaseImageRequest relays the loaded bitmap to the caller's original request.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.BitmapCache.BitmapType;

final class ArtistArtRequest extends BaseImageRequest {
    public ArtistArtRequest(final GenericImageLoaderImpl loader, final ImageRequest request, final Uri uri) {
        super(loader, request);
        final String artist = uri.getQueryParameter("title");
        final String sizeString = uri.getQueryParameter("size");
        AvatarSize size = null;
        if (!TextUtils.isEmpty(sizeString)) {
            try {
                // An unknown size name makes valueOf throw; the error is logged and size stays
                // null, just as when no size is given.
                size = AvatarSize.valueOf(sizeString);
            } catch (final Exception e) {
                Log.verboseWithThrowable("GenericImageLoaderImpl::RequestAristArtImpl::RequestAristArtImpl: valueOf failed", e);
            }
        }

        final String avatarUrl = imageLoader.avatarLoader.getArtistImageUrl(artist, size);
        this.request = new ImageRequest(avatarUrl, BitmapType.ARTIST_IMAGE, 604800000L, this);
    }
}
