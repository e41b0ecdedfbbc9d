/*
 * Callbacks a cache load reports to: start and stop of the load, then either the data or an error.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;

public interface CacheDataHandler<T> {
	public void onStartLoad();
	public void onStopLoad();
	public void onCacheDataReady(T data);
	public void onCacheDataError(NetworkDataError error, int errorCode);
}
