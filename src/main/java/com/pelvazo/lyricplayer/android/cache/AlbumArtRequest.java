/*
 * Bridges an "albumart" ImageRequest to the album art cache. The URI is turned into an
 * AlbumArtTask that reports back to this object. loadBitmap returns whatever the cache returns for
 * that task, while onAlbumArtLoaded forwards any result reported through the listener to the
 * original request's listener.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;

import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtListener;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.media.album.AlbumArtTask;

final class AlbumArtRequest implements AlbumArtListener {
    private ImageRequest request;
    private GenericImageLoaderImpl imageLoader;
    private AlbumArtTask task;

    public AlbumArtRequest(final GenericImageLoaderImpl manager, final ImageRequest request) {
        this.imageLoader = manager;
        this.request = request;
        this.task = AlbumArtTask.fromUri(request.getUri(), this);
    }

    public final Bitmap loadBitmap() {
        return this.imageLoader.albumArtLoader.loadBitmap(this.task);
    }

    @Override
    public final void onAlbumArtLoaded(final AlbumArtTask tsk, final AlbumArtCacheTaskType type, final boolean query, final Bitmap bitmap, final AlbumArtSource source, final String error) {
        final ImageLoadListener listener = this.request.getListener();
        if (listener != null) {
            listener.onImageLoaded(this.request, bitmap);
        }
    }
}
