/*
 * Base for requests that rewrite the caller's ImageRequest into a new one, which the remote image
 * loader then loads. Subclass constructors must assign request before loadBitmap is called,
 * because this class leaves it null. The bitmap loaded for the rewritten request is passed on to
 * the original request's listener, together with the original request.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;

import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;

class BaseImageRequest implements ImageLoadListener {
    protected GenericImageLoaderImpl imageLoader;
    protected ImageRequest originalRequest;
    protected ImageRequest request;

    public BaseImageRequest(final GenericImageLoaderImpl manager, final ImageRequest request) {
        this.imageLoader = manager;
        this.originalRequest = request;
    }

    public final Bitmap loadBitmap() {
        return this.imageLoader.albumStore.getBitmap(this.request);
    }

    @Override
    public final void onImageLoaded(final ImageRequest subrequest, final Bitmap bitmap) {
        final ImageLoadListener clb = this.originalRequest.getListener();
        if (clb != null) {
            clb.onImageLoaded(this.originalRequest, bitmap);
        }
    }
}
