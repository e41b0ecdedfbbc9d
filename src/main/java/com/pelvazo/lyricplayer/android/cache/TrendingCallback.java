/*
 * Carries a trending request's reply back to a TrendingCache, tagging the items with a PageKey
 * built from the page and page size given at construction. Errors and completion go to the cache's
 * notify methods.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.TrendingResult;

import java.util.ArrayList;

final class TrendingCallback implements NetworkDataCallback {

    final TrendingCache cache;
    private final int page;
    private final int pageSize;

    TrendingCallback(TrendingCache c, int page, int pageSize) {
        this.cache = c;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public final void onSuccess(Object val, String url) {
        TrendingResult result = (TrendingResult)val;
        int interval = result.getRefreshInterval();
        // Only a positive refresh interval replaces the cache's refresh interval; zero or a negative
        // value leaves the earlier interval in place.
        if (interval > 0) {
            cache.setRefreshInterval(interval);
        }
        ArrayList<SongboxListItemInfo> js = result.music;
        cache.onNetworkData(js,  PageKey.of(page, pageSize));
    }

    @Override
    public final void onError(NetworkDataError errType, int errCode) {
        cache.notifyError(errType, errCode);
    }

    @Override
    public final void onNotModified() {
    }

    @Override
    public final void onComplete() {
        cache.notifyStopped();
    }
}
