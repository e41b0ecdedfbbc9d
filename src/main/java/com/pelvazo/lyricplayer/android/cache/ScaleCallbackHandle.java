/*
 * The PendingRequest the scaler returns to one caller of a queued job; job is filled in by
 * ScaleJob.addListener. Both cancel and deliver clear its references, so whichever comes first
 * wins and the later one does nothing for this caller.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;

import com.pelvazo.common.image.BitmapLoadListener;
import com.pelvazo.common.image.PendingRequest;

final class ScaleCallbackHandle implements PendingRequest {
    ScaleJob job;
    BitmapLoadListener listener;
    GenericImageScalerImpl scaler;

    public ScaleCallbackHandle(GenericImageScalerImpl scaler, BitmapLoadListener listener) {
        super();
        this.scaler = scaler;
        this.listener = listener;
    }

    @Override
    public final void cancel() {
        listener = null;
        GenericImageScalerImpl olderScaler = this.scaler;
        if (olderScaler != null) {
            // The scaler is cleared before removeCallback runs, so repeated cancels reach it at
            // most once.
            this.scaler = null;
            ScaleJob olderJob = this.job;
            this.job = null;
            olderScaler.removeCallback(olderJob, this);
        }
    }

    void deliver(final Bitmap bitmap) {
        final BitmapLoadListener clb = this.listener;
        // References are dropped before the listener is invoked, so a cancel made from inside the
        // callback is a no-op.
        this.listener = null;
        this.scaler = null;
        this.job = null;
        if (clb != null) {
            clb.onBitmapLoaded(bitmap);
        }
    }
}
