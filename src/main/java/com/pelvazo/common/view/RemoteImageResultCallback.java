/*
 * Handles the first image load for an AbsRemoteImageView3 and cancels any earlier bitmap load. On
 * success it keeps the image as sourceBitmap, runs prepareBitmap and applies a non-null result. A
 * null image starts the fallback bitmap load instead, and a view update is scheduled in every
 * case.
 */
package com.pelvazo.common.view;

import android.graphics.Bitmap;

import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;

/**
 * Callback for when the initial asynchronous image load has completed.
 */
final class RemoteImageResultCallback implements ImageLoadListener
{
    final AbsRemoteImageView3 view;
    
    RemoteImageResultCallback(final AbsRemoteImageView3 view)
    {
        this.view = view;
    }
    
    @Override
    public final void onImageLoaded(final ImageRequest request, final Bitmap image)
    {
        view.cancelLastBitmapLoad();
        if (image != null)
        {
            view.sourceBitmap = image;
            final Bitmap prepared = view.prepareBitmap();
            if (prepared != null)
            {
                view.applyBitmap(prepared);
            }
        }
        else view.tryBitmapLoadFallback();
        view.scheduleUpdate();
    }
}
