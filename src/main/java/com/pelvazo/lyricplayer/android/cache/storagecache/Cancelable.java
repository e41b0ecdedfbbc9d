/*
 * Declares one method, isCancelled, for objects that report cancellation.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

interface Cancelable {
    boolean isCancelled();
}
