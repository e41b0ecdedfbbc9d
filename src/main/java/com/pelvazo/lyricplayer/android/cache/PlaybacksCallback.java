/*
 * Relays a RecentUsersTask's outcome to a PlaybacksCache: items from the SongboxListResult go to
 * onNetworkData, errors to notifyError and completion to notifyStopped.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;

import java.util.ArrayList;

final class PlaybacksCallback implements NetworkDataCallback {

    final PlaybacksCache cache;

    PlaybacksCallback(PlaybacksCache c) {
        cache = c;
    }

    @Override
    public final void onSuccess(Object val, String url) {
        // The result object must be a SongboxListResult; any other type throws ClassCastException
        // here.
        ArrayList<SongboxListItemInfo> result = ((SongboxListResult)val).getItems();
        cache.onNetworkData(result, null);
    }

    @Override
    public final void onError(NetworkDataError errType, int errCode) {
        cache.notifyError(errType, errCode);
    }

    /**
     * A not-modified reply leaves the cache untouched and sends no notification.
     */
    @Override
    public final void onNotModified() {
    }

    @Override
    public final void onComplete() {
        cache.notifyStopped();
    }
}
