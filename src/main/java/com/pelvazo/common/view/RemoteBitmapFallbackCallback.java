/*
 * Handles a fallback bitmap load by clearing the fallback request. A non-null bitmap is applied as
 * it is; on null it calls tryBitmapLoadFallback again so the view can try its next fallback. A
 * view update is always scheduled.
 */
package com.pelvazo.common.view;

import android.graphics.Bitmap;

import com.pelvazo.common.image.BitmapLoadListener;

/**
 * Callback for when a bitmap load has completed.
 */
final class RemoteBitmapFallbackCallback implements BitmapLoadListener
{
    final AbsRemoteImageView3 view;

    RemoteBitmapFallbackCallback(final AbsRemoteImageView3 view)
    {
        this.view = view;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap image)
    {
        view.clearFallbackRequest();
        if (image != null)
        {
            view.applyBitmap(image);
        }
        else
        {
            view.tryBitmapLoadFallback();
        }
        view.scheduleUpdate();
    }
}
