/*
 * Lets a sort over songbox items use ActiveSongBoxCache.compareItems, so the ordering rules live
 * in the cache and this comparator returns that result unchanged.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.Comparator;

final class SongboxListComparator implements Comparator<SongboxListItemInfo> {

    final ActiveSongBoxCache cache;

    SongboxListComparator(ActiveSongBoxCache cache) {
        this.cache = cache;
    }

    @Override
    public final int compare(SongboxListItemInfo a, SongboxListItemInfo b) {
        return cache.compareItems(a, b);
    }
}
