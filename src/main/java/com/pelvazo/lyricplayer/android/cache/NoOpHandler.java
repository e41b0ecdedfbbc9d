/*
 * A CacheListener whose start, success, error and finish callbacks all do nothing, for places that
 * need a listener but no reaction. It keeps the CacheComponents it was built with in a
 * package-visible field.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;

/**
 * Listener that ignores all callbacks.
 */
final class NoOpHandler implements CacheListener<Object> {

    final CacheComponents service;
    
    NoOpHandler(CacheComponents service) {
        this.service = service;
    }
    
    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(Object data) {
    }

    @Override
    public final void onError(NetworkDataError error, int errorCode) {
    }

    @Override
    public final void onFinish() {
    }

}
