/*
 * Declares a keyed bitmap cache split by BitmapType, so one key can hold a different bitmap under
 * each type. Entries are added with or without a ttl, removed one at a time, or removed by key
 * prefix with a count returned.
 */
package com.pelvazo.common.view;

import android.graphics.Bitmap;

public interface BitmapCache {

    public enum BitmapType {
        COVER,
        COVER_DEFAULT,
        AVATAR_MY,
        AVATAR_OTHER,
        URL,
        ARTIST_IMAGE,

        LYRICART_UI,        // ui-sized LyricArt
        LYRICART_GENERIC,
        SCALED_UI           // any bitmap scaled to fit ui
    }

    public Bitmap get(BitmapType type, String key);

    public void put(BitmapType type, String key, Bitmap bitmap);

    public void put(BitmapType type, String key, Bitmap bitmap, long ttl);

    public void remove(BitmapType type, String key);

    public int removeStartWith(BitmapType type, String startWith);
}
