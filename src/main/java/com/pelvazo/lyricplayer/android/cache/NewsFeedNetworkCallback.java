/*
 * Receives NewsFeedTask results for NewsFeedCacheItem. Completion and errors go straight to the
 * owner. Successful data is passed on with a ReloadOptions that carries the refresh flag chosen in
 * fetchFromNetwork, which decides whether mergeData replaces or merges. A not-modified reply
 * changes nothing.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

import java.util.ArrayList;

final class NewsFeedNetworkCallback implements NetworkDataCallback {
    final NewsFeedCacheItem owner;
    private final boolean forceRefresh;

    NewsFeedNetworkCallback(NewsFeedCacheItem newsfeedcacheitem, boolean refreshAll) {
        super();
        owner = newsfeedcacheitem;
        forceRefresh = refreshAll;
    }

    public final void onComplete() {
        owner.notifyStopped();
    }

    public final void onError(NetworkDataError error, int statusCode) {
        owner.notifyError(error, statusCode);
    }

    public final void onNotModified() {
    }

    public final void onSuccess(Object data, String cacheString) {
        // The data is cast to ArrayList, so the task has to deliver a list.
        ArrayList array = (ArrayList) data; 
        owner.onNetworkData(array, ReloadOptions.create(forceRefresh));
    }
}
