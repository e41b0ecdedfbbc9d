/*
 * Receives one outcome of a network request (data with its ETag, not-modified, or an error),
 * followed by completion.
 */
package com.pelvazo.common.network;

public interface NetworkDataCallback<T> {
	void onSuccess(T data, String etag);

	void onNotModified();

	void onError(NetworkDataError errCode, int statusCode);

	void onComplete();
}
