/*
 * Request key whose forceRefresh flag makes NewsFeedCacheItem.mergeData replace the cached news
 * list instead of merging into it; instances come from create.
 */
package com.pelvazo.lyricplayer.android.cache;

public final class ReloadOptions extends RequestKey {
    public boolean forceRefresh;

    protected ReloadOptions() {
    }
    
    public static ReloadOptions create(boolean refresh) {
        ReloadOptions options = new ReloadOptions();
        options.forceRefresh = refresh;
        return options;
    }
}
