/*
 * Pairs a bitmap with its expiry time in elapsedRealtime milliseconds, where 0 means it never
 * expires.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;

final class BitmapEntry {
    public BitmapEntry(Bitmap bitmap, long expiresAt) {
        super();
        this.bitmap = bitmap;
        this.expiresAt = expiresAt;
    }
    public Bitmap bitmap;
    public long expiresAt;
}
