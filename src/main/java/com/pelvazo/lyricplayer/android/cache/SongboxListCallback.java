/*
 * Relays a songbox list request's reply to an ActiveSongBoxCache, keying the items with a RangeKey
 * built from the page and page size passed at construction. Errors and completion go to the
 * cache's notify methods, and not-modified replies are ignored.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;

import java.util.ArrayList;

final class SongboxListCallback implements NetworkDataCallback {

    final ActiveSongBoxCache cache;
    private final int page;
    private final int pageSize;

    SongboxListCallback(ActiveSongBoxCache c, int page, int pageSize) {
        this.cache = c;
        this.page = page;
        this.pageSize = pageSize;
    }
    
    @Override
    public final void onSuccess(Object val, String url) {
        SongboxListResult result = (SongboxListResult)val;
        int interval = result.getRefreshInterval();
        // A positive refresh interval from the result becomes the cache's refresh interval; zero
        // or below leaves the interval as it was.
        if (interval > 0) {
            cache.setRefreshInterval(interval);
        }
        ArrayList<SongboxListItemInfo> js = result.getItems();
        RangeKey key = RangeKey.of(page, pageSize);
        cache.onNetworkData(js, key);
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
