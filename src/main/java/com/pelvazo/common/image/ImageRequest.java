/*
 * A request for a remote picture: its url, the kind of picture (which memory cache it goes to),
 * how long the downloaded copy stays valid, how to decode it and whom to tell. A request is
 * detached when its listener is no longer interested; requests with the same target share one
 * download.
 */
package com.pelvazo.common.image;

import android.graphics.BitmapFactory;

import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.common.view.BitmapCache.BitmapType;

public class ImageRequest {
	private final String mUri;
	private final BitmapType mType;
	private final long mCacheDuration;
	private final BitmapFactory.Options mDecodeOptions;
	private volatile ImageLoadListener mListener;

	public ImageRequest(String uri, BitmapType type, long cacheDuration, ImageLoadListener listener) {
		this(uri, type, cacheDuration, null, listener);
	}

	public ImageRequest(String uri, BitmapType type, long cacheDuration, BitmapFactory.Options decodeOptions,
			ImageLoadListener listener) {
		mUri = uri;
		mType = type;
		mCacheDuration = cacheDuration;
		mDecodeOptions = decodeOptions;
		mListener = listener;
	}

	public String getUri() {
		return mUri;
	}

	public BitmapType getType() {
		return mType;
	}

	public long getCacheDuration() {
		return mCacheDuration;
	}

	public BitmapFactory.Options getDecodeOptions() {
		return mDecodeOptions;
	}

	public ImageLoadListener getListener() {
		return mListener;
	}

	/** The key of the picture in the memory cache of its type. */
	public String getKey() {
		return mUri;
	}

	public String getCacheKey() {
		return getKey();
	}

	public void detach() {
		mListener = null;
	}

	public boolean isDetached() {
		return mListener == null;
	}

	/** Same url, kind and decoding: one download serves both. */
	public static boolean sameTarget(ImageRequest a, ImageRequest b) {
		return a.mType == b.mType && a.mUri != null && a.mUri.equals(b.mUri)
				&& BitmapUtil.optionsEquals(a.mDecodeOptions, b.mDecodeOptions);
	}
}
