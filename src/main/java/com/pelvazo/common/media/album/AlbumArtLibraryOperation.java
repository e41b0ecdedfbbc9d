/*
 * Loads album art for a media-library album from the image file the media database points to, and
 * presents the file as a network-style NetworkResult so the cache logic matches the network path.
 * loadImage resolves the file path into uniqueId once and reads validators for the cached copy. It
 * then calls getArtData, which either reports NOT_MODIFIED from the file's last-modified time or
 * reads the whole file. The loop decodes and caches fresh bytes, reuses the cached copy, or
 * retries without validators when the cached copy will not decode. request.isComplete() is checked
 * after each slow step so cancelled work stops early.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.ImageStoreEntry;
import com.pelvazo.common.http.ByteChunk;
import com.pelvazo.common.http.CacheValidators;
import com.pelvazo.common.http.HttpUtils.NetworkRequestStatus;
import com.pelvazo.common.http.NetworkResult;
import com.pelvazo.common.media.MediaQueries;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class AlbumArtLibraryOperation extends AlbumArtOperation {
	/**
	 * Validators for the stored copy. When null, getArtData skips the conditional check and always
	 * reads the file.
	 */
	private CacheValidators validators;

	public AlbumArtLibraryOperation(final AlbumArtCacheTask<?> parent) {
		super(parent, AlbumArtSource.LIBRARY, false);
	}

	@Override
	protected final Bitmap loadImage(final boolean notModified) {
		if (uniqueId == null) {
			// The path is resolved only when uniqueId is still null, and getArtData opens it as a
			// file.
			uniqueId = MediaQueries.getAlbumArtPath(context, requestInfo.request.albumId);
			if (TextUtils.isEmpty(uniqueId)) {
				Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
						+ " not found art for albumId=" + requestInfo.request.albumId);
				// Reset to null so an empty path is not treated as resolved on a later call.
				uniqueId = null;
				return null;
			}
		}
		
		// The validators come from whatever the store holds for this key right now, and they drive
		// the last-modified comparison in getArtData.
		validators = RemoteImageLoader.toNetworkCacheInfo(store.lookup(cacheKey()));

		if (request.isComplete()) {
			Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
					+ " albumId=" + requestInfo.request.albumId
					+ " canceled after get cache data");
			return null;
		}

		// GET THE DATA
		Bitmap result = null;
		NetworkResult current;
		// The loop runs at most twice. Its only continue follows a NOT_MODIFIED whose cached copy
		// fails to decode, and that path clears validators, so getArtData cannot report
		// NOT_MODIFIED again.
		while (true) {
			current = getArtData();

			if (request.isComplete()) {
				Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
						+ " albumId=" + requestInfo.request.albumId
						+ " canceled after getArtData");
				return result;
			}

			if (current.status == NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
				Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
						+ " albumId=" + requestInfo.request.albumId
						+ " - got not modified");
				if (notModified) {
					Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
							+ " albumId=" + requestInfo.request.albumId
							+ " - report not modified");
					return AlbumArtCache.PLACEHOLDER_BITMAP;
				}
				result = decodeFromCache(null);
				if (result == null) {
					Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
							+ " albumId=" + requestInfo.request.albumId
							+ " - bad cache data");
					
					if (request.isComplete()) {
						Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
								+ " albumId=" + requestInfo.request.albumId
								+ " canceled after bad cache data");
						return null;
					}
					
					// we must make sure that we do not handle NOT_MODIFIED
					// again
					// - for that we will retry and relay on not having
					// the stream
					validators = null;
					continue;
				}
				break;
			}

			if (current.data != null) {
				// Bytes are stored only if they decode, so an undecodable file never replaces the
				// cache entry.
				result = RemoteImageLoader.decodeNetworkData(current.data, decodeOptions);
				if (result != null) {
					// write the image data to the imageStore
					final ImageStoreEntry newEntry = new ImageStoreEntry();
					newEntry.key = cacheKey();
					RemoteImageLoader.writeCacheHeaders(newEntry, current, 0L);
					store.put(newEntry, null, current.data.getTrimmedBytes());
				} else {
					Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
							+ " albumId=" + requestInfo.request.albumId
							+ " - decodeDataFromNetwork failed");
					if (request.isComplete()) {
						Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
								+ " albumId=" + requestInfo.request.albumId
								+ " canceled after bad art data");
						return null;
					}

					// When fresh bytes fail to decode and a cached entry exists, that entry is
					// deleted and the method ends with a null result.
					if (validators != null) {
						// clear out the cached data - just in case
						store.delete(cacheKey());
					}
				}
				break;
			}

			// we have no data!
			Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
					+ " albumId=" + requestInfo.request.albumId
					+ " - got no art data st=" + current.status + " code="
					+ current.statusCode);

			// fall back to the cached copy, if any
			if (validators != null) {
				// No fresh data but a cached copy exists, for example because the file vanished
				// and getArtData reported 404, so the load falls back to the cache.
				if (notModified) {
					Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
							+ " albumId=" + requestInfo.request.albumId
							+ " - report not modified");
					return AlbumArtCache.PLACEHOLDER_BITMAP;
				}
				result = decodeFromCache(null);
				if (result == null) {
					Log.debug("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + describe()
							+ " albumId=" + requestInfo.request.albumId
							+ " - bad cache data");
					// Undecodable cached bytes are removed so the next load does not hit them
					// again.
					store.delete(cacheKey());
				}
			}
			
			// nothing more to do
			break;
		}

		return result;
	}

	/**
	 * Reads the art file into a NetworkResult shaped like an HTTP reply. A missing path or a
	 * non-regular file gives FAILED_CODE with 404. Matching conditional validators give
	 * SUCCEEDED_NOT_MODIFIED with 304. Otherwise the full file bytes come back with
	 * SUCCEEDED_WITH_DATA. An empty file or a short read returns no data and keeps the status
	 * NetworkResult starts with, which loadImage handles as "no art data".
	 */
	private NetworkResult getArtData() {
		final NetworkResult result = new NetworkResult();

		InputStream in = null;
		try {
			final File albumArtFile = new File(uniqueId);
			if (!albumArtFile.exists()) {
				Log.debug("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
						+ " [" + uniqueId + "]"
						+ " albumId=" + requestInfo.request.albumId
						+ " art file not found");
				result.status = NetworkRequestStatus.FAILED_CODE;
				result.statusCode = HttpURLConnection.HTTP_NOT_FOUND;
				return result;
			}
			if (!albumArtFile.isFile()) {
				Log.debug("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
						+ " [" + uniqueId + "]"
						+ " albumId=" + requestInfo.request.albumId
						+ " - art not a file");
				result.status = NetworkRequestStatus.FAILED_CODE;
				result.statusCode = HttpURLConnection.HTTP_NOT_FOUND;
				return result;
			}
			// Recorded before the later early returns, so every result past this point carries the
			// file time.
			result.lastModified = albumArtFile.lastModified();

			if (validators != null && validators.useConditional) {
				// Exact equality is required: a cached 1000 against a file time of 1000 gives
				// NOT_MODIFIED, while any other value, even an older one, forces a full read.
				if (validators.lastModified == result.lastModified) {
					Log.debug("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
							+ " [" + uniqueId + "]"
							+ " albumId=" + requestInfo.request.albumId
							+ " - art not modified");
					result.status = NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED;
					result.statusCode = HttpURLConnection.HTTP_NOT_MODIFIED;
					return result;
				}
			}

			final long artSz = albumArtFile.length();
			if (artSz <= 0) {
				Log.debug("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
						+ " art empty file [" + uniqueId + "]"
						+ " albumId=" + requestInfo.request.albumId
						+ " sz=" + artSz);
				return result;
			}

			try {
				// Allocation failure can be an Error, which the outer Exception handler would not
				// catch, so Throwable is caught here and reported as FAILED_EXCEPTION.
				result.data = new ByteChunk(new byte[(int) artSz], (int) artSz);
			} catch (Throwable t) {
				Log.verboseWithThrowable("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
						+ " allocation failed: sz=" + artSz, t);
				result.status = NetworkRequestStatus.FAILED_EXCEPTION;
				return result;
			}

			in = new FileInputStream(albumArtFile);
			// A single read call must return the whole file. A count of 4096 against a size of
			// 10000 counts as a failed read, and the data is dropped.
			final int readCount = in.read(result.data.bytes);
			if (readCount != artSz) {
				Log.debug("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
						+ " [" + uniqueId + "]"
						+ " albumId=" + requestInfo.request.albumId
						+ " - read failed:  sz=" + artSz + " cnt=" + readCount);
				result.data = null;
				return result;
			}

			result.status = NetworkRequestStatus.SUCCEEDED_WITH_DATA;
		} catch (Exception e) {
			Log.verboseWithThrowable("AlbumArtCache2::OperationGetCustom::getArtData: " + describe()
					+ " loading failed [" + uniqueId + "]"
					+ " albumId=" + requestInfo.request.albumId, e);
			result.status = NetworkRequestStatus.FAILED_EXCEPTION;
			result.data = null;
		} finally {
			// The stream is closed on every path, and close errors are ignored because the result
			// is already set.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		return result;
	}
}
