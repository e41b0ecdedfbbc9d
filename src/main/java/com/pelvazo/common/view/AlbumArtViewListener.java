/*
 * Delivers album art results to an AbsAlbumView held through a weak reference, so this listener
 * does not keep the view alive. A bitmap is applied only if the completed request is the very
 * object in the view's pendingRequest, checked and set while locked on the view, so results for
 * superseded requests are dropped. After clear() every result is ignored.
 */
package com.pelvazo.common.view;

import android.graphics.Bitmap;

import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtListener;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;

import java.lang.ref.WeakReference;

final class AlbumArtViewListener implements AlbumArtListener
{
    private volatile WeakReference<AbsAlbumView> viewRef = null;

    public AlbumArtViewListener(AbsAlbumView view)
    {
        viewRef = new WeakReference<AbsAlbumView>(view);
    }

    @Override
    public final void onAlbumArtLoaded(AlbumArtRequest albumArtRequest, AlbumArtCacheTaskType albumArtCacheTaskType,
        boolean inThread, Bitmap bitmap, AlbumArtSource source, String filePath)
    {
        AbsAlbumView view;
        final WeakReference<AbsAlbumView> ref = viewRef;
        if (ref != null) view = ref.get();
        else view = null;
        if (view != null)
        {
            synchronized (view)
            {
                if (albumArtRequest == view.pendingRequest) view.setAlbumArt(bitmap);
            }
        }
    }

    public final void clear()
    {
        viewRef = null;
    }
}
