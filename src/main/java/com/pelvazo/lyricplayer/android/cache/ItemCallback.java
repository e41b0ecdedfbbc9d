/*
 * Generic network callback for a single cache item. The received value goes to onNetworkData with
 * a null request key, errors go to notifyError and completion goes to notifyStopped, while a
 * not-modified reply does nothing.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class ItemCallback implements NetworkDataCallback {

    final BaseCacheItem item;

    ItemCallback(BaseCacheItem item) {
        this.item = item;
    }

    @Override
    public final void onSuccess(Object val, String url) {
        item.onNetworkData(val, null);
    }

    @Override
    public final void onError(NetworkDataError errType, int errCode) {
        item.notifyError(errType, errCode);
    }

    @Override
    public final void onNotModified() {
    }

    @Override
    public final void onComplete() {
        item.notifyStopped();
    }
}
