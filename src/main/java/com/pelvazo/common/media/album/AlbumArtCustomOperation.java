/*
 * Stores and reads user-supplied album art in the image store, with no file or network source.
 * loadImage succeeds only when an entry already exists under the operation's cache key. specialize
 * writes or empties that entry for a given bitmap. exportImage writes a separate copy and returns
 * the store's URI for it. All three rely on cacheKey(), store and describe() inherited from
 * AlbumArtOperation.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.ImageStoreEntry;

final class AlbumArtCustomOperation extends AlbumArtOperation {
	public AlbumArtCustomOperation(final AlbumArtCacheTask<?> parent, final boolean fromSongNameOnly) {
		super(parent, AlbumArtSource.CUSTOM, fromSongNameOnly);
	}

	@Override
	protected final Bitmap loadImage(final boolean notModified) {
		// No entry means no custom art has been set, so the caller gets null without any decode
		// attempt.
		if (store.lookup(cacheKey()) == null) {
			Log.debug("AlbumArtCache2::OperationCustom::getMainImage: " + describe() + " not found");
			return null;
		}
		if (notModified) {
			// When the caller only needs to know whether the art is still there, the shared
			// placeholder bitmap answers that without decoding.
			return AlbumArtCache.PLACEHOLDER_BITMAP;
		}
		final Bitmap mainImage = decodeFromCache(null);
		if (mainImage == null) {
			Log.debug("AlbumArtCache2::OperationCustom::getMainImage: " + describe() + " decodeStreamFromCache failed");
		}
		return mainImage;
	}
	
	public final boolean specialize(final Bitmap image) {
		try {
			byte[] data = null;
			// A null image leaves data null, so the put below writes an entry with no bytes for
			// this key instead of failing.
			if (image != null) {
				data = AlbumArtCache.encodeImage(image);
				if (data == null) {
					Log.debug("AlbumArtCache2::OperationCustom::put: " + describe() + " encodeImage failed");
					return false;
				}
			}

			final ImageStoreEntry entry = new ImageStoreEntry();
			entry.key = cacheKey();
			store.put(entry, null, data);
			return true;
		} catch (Exception e) {
			Log.verboseWithThrowable("AlbumArtCache2::OperationCustom::put: " + describe() + " failed", e);
		}
		return false;
	}

	public final String exportImage(final Bitmap image) {
		try {
			if (image == null) {
				Log.debug("AlbumArtCache2::OperationCustom::export: " + describe() + " no image");
				return null;
			}
			
			// uniqueId is changed before cacheKey() is read below, and it stays changed on this
			// operation afterwards.
			uniqueId = "export";

			final byte[] data = AlbumArtCache.encodeImage(image);
			if (data == null) {
				Log.debug("AlbumArtCache2::OperationCustom::export: " + describe() + " encodeImage failed");
				return null;
			}

			final ImageStoreEntry entry = new ImageStoreEntry();
			entry.key = cacheKey();
			// The export entry gets a fixed expiry, while the entry written by specialize leaves
			// expiry unset.
			entry.expiry = 3600000L;
			final String putUri = store.put(entry, null, data);
			// A null or empty URI from put is treated as a failed write.
			if (TextUtils.isEmpty(putUri)) {
				Log.debug("AlbumArtCache2::OperationCustom::export: " + describe() + " put failed");
				return null;
			}
			return putUri;
		} catch (Exception e) {
			Log.verboseWithThrowable("AlbumArtCache2::OperationCustom::export: " + describe() + " failed", e);
		}
		return null;
	}
}
