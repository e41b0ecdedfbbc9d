/*
 * Fetches album art from the remote album-art API for an artist, an optional album and an optional
 * song at a given size, and keeps the downloaded bytes in the image store. loadImage builds the
 * request URL once into uniqueId and reads validators for the cached copy. It answers from the
 * cache alone when the network is disallowed or a conditional request is impossible. Otherwise it
 * loops over HttpUtils.getNetworkData with those validators: it decodes and caches fresh data,
 * reuses the cache on NOT_MODIFIED, drops the cache on 404 or 204, and retries transient failures
 * up to three requests. request.isComplete() is checked after each slow step.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.ImageStoreEntry;
import com.pelvazo.common.http.CacheValidators;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.HttpUtils.NetworkRequestStatus;
import com.pelvazo.common.http.NetworkResult;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.AlbumArtSize;
import com.pelvazo.common.twapi.UserSession2;

import java.net.HttpURLConnection;

final class AlbumArtNetworkOperation extends AlbumArtOperation {
	/**
	 * Validators for the cached copy. Setting them to null makes the next request unconditional,
	 * so it cannot come back NOT_MODIFIED.
	 */
	private CacheValidators validators;
	private final AlbumArtSize size;
	private final boolean networkAllowed;
	private final UserSession2 session;

	public AlbumArtNetworkOperation(final AlbumArtCacheTask<?> parent, final AlbumArtSize size,
			final boolean fromSongNameOnly, final boolean networkAllowed) {
		super(parent, AlbumArtSource.NETWORK, fromSongNameOnly);
		// The session comes from the shared cache and builds the HTTP request on every attempt.
		this.session = cache.twapi;
		this.size = size;
		this.networkAllowed = networkAllowed;
	}

	@Override
	protected final Bitmap loadImage(final boolean notModified) {
		if (uniqueId == null) {
			// The URL is built only while uniqueId is null, then reused for every attempt in the
			// loop below.
			final Uri.Builder ub = Uri.parse(ApiUrls.albumArtImageUrl).buildUpon();
			ub.appendQueryParameter("artist", requestInfo.request.artist);
			if (requestInfo.hasAlbum) {
				ub.appendQueryParameter("album", requestInfo.request.album);
			}
			// The song parameter is sent only when fromSongNameOnly is set and the request has a
			// non-empty title.
			if (fromSongNameOnly && requestInfo.hasSong) {
				ub.appendQueryParameter("song", requestInfo.request.title);
			}
			ub.appendQueryParameter("size", size.sizeName);
			ub.appendQueryParameter("udi", "false");
			uniqueId = ub.build().toString();
		}

		validators = RemoteImageLoader.toNetworkCacheInfo(store.lookup(cacheKey()));

		if (request.isComplete()) {
			Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
					+ " artsz=" + size
					+ " canceled after getCacheData");
			return null;
		}

		// GET THE DATA
		Bitmap result = null;
		// A non-null validator set means a cached copy exists. With no network permission, or no
		// way to make a conditional request, that copy is used directly.
		if (validators != null) {
			boolean stopped = false;
			if (!networkAllowed) {
				stopped = true;
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " - network not enabled");
			} else if (!validators.useConditional) {
				stopped = true;
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " - no chance to optimize");
			}
			if (stopped) {
				if (notModified) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - report not modified");
					return AlbumArtCache.PLACEHOLDER_BITMAP;
				}
				result = decodeFromCache(null);
				if (result != null) {
					// most likely - this is all we wanted
					return result;
				}
				// With the network disallowed, a cached copy that will not decode ends the load
				// with null.
				if (!networkAllowed) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - bad cache data - network not allowed");
					return result;
				}
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " - bad cache data - will continue with no item");
				// With the network allowed but the cached copy broken, validators are cleared so
				// the request below is unconditional.
				validators = null;
				if (request.isComplete()) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " canceled before main");
					return result;
				}
			}
		}

		NetworkResult current;
		// attempt is passed to getNetworkData and counted against the three-request retry limit
		// below.
		int attempt = 0;
		while (true) {
			current = HttpUtils.getNetworkData(session.newRequest(uniqueId).build(), validators, attempt);
			if (request.isComplete()) {
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " canceled after getNetworkData at retry "
						+ attempt);
				return result;
			}

			if (current.status == NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " - got not modified at retry " + attempt);
				if (notModified) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - report not modified at retry " + attempt);
					return AlbumArtCache.PLACEHOLDER_BITMAP;
				}
				result = decodeFromCache(null);
				if (result == null) {
					if (request.isComplete()) {
						Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
								+ " artsz=" + size
								+ " canceled after not-modified at retry "
								+ attempt);
						return result;
					}
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - bad cache data at retry " + attempt);
					// start over without the cached item
					validators = null;
					// Resetting attempt gives the unconditional request a fresh retry budget. This
					// can happen only once, because validators are now null.
					attempt = 0;
					continue;
				}
				// most likely - this is all we wanted
				break;
			}

			if (current.data != null) {
				result = RemoteImageLoader.decodeNetworkData(current.data, decodeOptions);
				if (result != null) {
					// write the image data to the imageStore
					final ImageStoreEntry newEntry = new ImageStoreEntry();
					newEntry.key = cacheKey();
					RemoteImageLoader.writeCacheHeaders(newEntry, current, 30L * 24 * 60 * 60 * 1000);
					store.put(newEntry, null, current.data.getTrimmedBytes());
				} else {
					if (request.isComplete()) {
						Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
								+ " artsz=" + size
								+ " canceled after bad network data at retry "
								+ attempt);
						return result;
					}

					if (validators != null) {
						// clear out the cached data - just in case
						store.delete(cacheKey());
					}
				}
				break;
			}

			// 404 and 204 both mean the server has no art. The loop stops without retrying and
			// deletes any cached copy so it is not served again.
			if (current.status == NetworkRequestStatus.FAILED_CODE &&
					(current.statusCode == HttpURLConnection.HTTP_NOT_FOUND
					|| current.statusCode == HttpURLConnection.HTTP_NO_CONTENT)) {
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " http=" + current.statusCode + "- not found - at retry " + attempt);
				
				if (validators != null) {
					// the art is gone - drop the cached item
					store.delete(cacheKey());
				}
				
				break;
			}

			// we have no data!
			boolean retry = false;
			int nextAttempt = attempt;
			// Only exceptions and HTTP 500 are retried. Attempt 0 failing gives nextAttempt 1,
			// which is below 3, so it retries; attempt 1 goes to 2 and retries; attempt 2 goes to
			// 3 and stops. That makes at most three requests.
			if (current.status == NetworkRequestStatus.FAILED_EXCEPTION ||
					current.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				// we may want to retry
				if (++nextAttempt < 3) {
					retry = true;
				}
			}

			if (retry) {
				Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
						+ " artsz=" + size
						+ " st=" + current.status
						+ " http=" + current.statusCode
						+ "- not found - at retry " + attempt
						+ " - will retry");
				attempt = nextAttempt;
				continue;
			}

			Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
					+ " artsz=" + size
					+ " st=" + current.status
					+ " http=" + current.statusCode
					+ "- no data - at retry " + attempt
					+ " -  that's enough");
			
			// Once retries are exhausted or the error is not retryable, the cached copy is used if
			// one exists. Unlike the library path, it is left in the store even when it fails to
			// decode.
			if (validators != null) {
				if (notModified) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - report not modified at retry " + nextAttempt);
					return AlbumArtCache.PLACEHOLDER_BITMAP;
				}
				result = decodeFromCache(null);
				if (result == null) {
					Log.debug("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + describe()
							+ " artsz=" + size
							+ " - bad cache data at retry " + nextAttempt);
				}
			}
			
			// nothing more to do
			break;
		}
		return result;
	}
}
