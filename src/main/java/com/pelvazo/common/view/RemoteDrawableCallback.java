/*
 * Receives the result of an asynchronous drawable load for an AbsRemoteImageView3 and first clears
 * the view's pending request. On success it stores the drawable as the source, runs
 * prepareDrawable and applies the result. A null drawable marks the load as failed, and an update
 * is scheduled either way.
 */
package com.pelvazo.common.view;

import android.graphics.drawable.Drawable;

import com.pelvazo.common.image.DrawableLoadListener;

/**
 * Callback for when the asynchronous drawable load has completed.
 */
final class RemoteDrawableCallback implements DrawableLoadListener
{
    final AbsRemoteImageView3 view;

    RemoteDrawableCallback(final AbsRemoteImageView3 view)
    {
        this.view = view;
    }

    @Override
    public final void onDrawableLoaded(final Drawable drawable)
    {
        view.clearDrawableRequest();
        if (drawable != null)
        {
            view.sourceDrawable = drawable;
            final Drawable prepared = view.prepareDrawable();
            // prepareDrawable may yield null; then nothing is applied, but the source drawable
            // stays stored.
            if (prepared != null)
            {
                view.applyDrawable(prepared);
            }
        }
        else
        {
            view.drawableFailed = true;
        }
        view.scheduleUpdate();
    }
}
