/*
 * One unit of scaling work: the source bitmap, the target size and type, the caller's source key
 * and the scaled-cache key. It also holds every ScaleCallbackHandle waiting for the result. The
 * scaler uses equals to spot duplicate requests so they share one job, and toString to describe a
 * job in failure logs.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

final class ScaleJob {
    /**
     * Key under which the finished bitmap is cached; null when the caller gave no source key.
     */
    public final String cacheKey;
    public ArrayList<ScaleCallbackHandle> listeners;
    public final ScaleType scaleType;
    public final Bitmap sourceBitmap;
    /**
     * The caller's own key for the source image, used in equals.
     */
    public final String sourceKey;
    public final int targetHeight;
    public final int targetWidth;

    public ScaleJob(final Bitmap bitmap, final int width, final int height, final ScaleType scaleType, final String sourceKey, final String cacheKey) {
        this.sourceBitmap = bitmap;
        this.targetWidth = width;
        this.targetHeight = height;
        this.scaleType = scaleType;
        this.sourceKey = sourceKey;
        this.cacheKey = cacheKey;
        listeners = new ArrayList<ScaleCallbackHandle>();
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean result = false;
        if (this != obj) {
            if (!(obj instanceof ScaleJob)) {
                return result;
            }
            final ScaleJob other = (ScaleJob) obj;
            if (this.sourceBitmap != other.sourceBitmap || this.targetWidth != other.targetWidth || this.targetHeight != other.targetHeight || this.scaleType != other.scaleType || !TextUtils.equals(this.sourceKey, other.sourceKey)) {
                return result;
            }

        }

        result = true;
        return result;
    }

    /**
     * Also points the handle back at this job, which the handle's cancel later passes to
     * removeCallback.
     */
    public final void addListener(final ScaleCallbackHandle handler) {
        listeners.add(handler);
        handler.job = this;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{t.w:").append(targetWidth).append(", t.h:").append(targetHeight);
        builder.append(", st:").append(scaleType);
        // Source sizes print as 0 when no bitmap is held.
        builder.append(", i.w=").append(sourceBitmap != null ? sourceBitmap.getWidth() : 0);
        builder.append(", i.h=").append(sourceBitmap != null ? sourceBitmap.getHeight() : 0);
        builder.append(", u:{").append(sourceKey).append("}}");
        return builder.toString();
    }
}
