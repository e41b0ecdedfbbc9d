/*
 * Receives a loaded Bitmap for an AbsRemoteImageView3 and clears the pending bitmap request. A
 * non-null bitmap is wrapped in a BitmapDrawable built with the view's resources and applied
 * directly, with no prepare step. A view update is scheduled whether or not a bitmap arrived.
 */
package com.pelvazo.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelvazo.common.image.BitmapLoadListener;

/**
 * Callback for when a bitmap load has completed; the bitmap is shown as a drawable.
 */
final class RemoteBitmapCallback implements BitmapLoadListener
{
    final AbsRemoteImageView3 view;

    RemoteBitmapCallback(final AbsRemoteImageView3 view)
    {
        this.view = view;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap)
    {
        view.clearBitmapRequest();
        if (bitmap != null)
        {
            // wrap the bitmap in a drawable and continue processing
            view.applyDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
        else
        {
            view.drawableFailed = true;
        }
        view.scheduleUpdate();
    }
}
