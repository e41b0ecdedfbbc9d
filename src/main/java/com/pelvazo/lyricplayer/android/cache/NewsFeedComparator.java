/*
 * Sorts news items for NewsFeedCacheItem.mergeData by handing each comparison to the owner's
 * compare method, so the owner's ordering rules apply. Both arguments must be news items, or the
 * cast fails.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.twapi.model.NewsFeedResponse.Base;

import java.util.Comparator;

final class NewsFeedComparator implements Comparator {
    final NewsFeedCacheItem owner;

    NewsFeedComparator(NewsFeedCacheItem newsfeedcacheitem) {
        super();
        owner = newsfeedcacheitem;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Base base = (Base) obj;
        Base base1 = (Base) obj1;
        return owner.compare(base, base1);
    }
}
