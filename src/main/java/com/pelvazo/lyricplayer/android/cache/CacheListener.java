/*
 * Callback interface for cache requests with start, success, error and finish notifications; T is
 * the delivered data type.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;

public interface CacheListener<T> {

    public void onSuccess(T data);

    public void onError(NetworkDataError errType, int errCode);
    
    public void onStart();

    public void onFinish();
}
