/*
 * The in-memory bitmap cache: bitmaps by type and key, bounded by count and by their byte size,
 * each with an optional lifetime.
 */
package com.pelvazo.common.cache;

import android.graphics.Bitmap;

public class BitmapCache extends WrapperCache<String, Bitmap, BitmapCache.BitmapWrapper>
		implements com.pelvazo.common.view.BitmapCache {

	/**
	 * Wraps each bitmap so the parent cache can ask it for its byte size, and unwraps it on reads.
	 */
	private final WrapperFactory<Bitmap, BitmapWrapper> mFactory = new WrapperFactory<Bitmap, BitmapWrapper>() {
		@Override
		public BitmapWrapper createWrapper(Bitmap value) {
			return new BitmapWrapper(value);
		}

		@Override
		public Bitmap getValue(BitmapWrapper wrapper) {
			return wrapper.mBitmap;
		}
	};

	public BitmapCache(int maxHardReferences, int maxSize) {
		super(maxHardReferences, maxSize);
	}

	@Override
	protected WrapperFactory<Bitmap, BitmapWrapper> getWrapperFactory() {
		return mFactory;
	}

	/**
	 * Joins type and key into one string key, so the same key under two types gives two entries; a
	 * type printing as THUMB with key 42 gives THUMB:42.
	 */
	private static String key(BitmapType type, String key) {
		return type + ":" + key;
	}

	@Override
	public Bitmap get(BitmapType type, String key) {
		return get(key(type, key));
	}

	@Override
	public void put(BitmapType type, String key, Bitmap bitmap) {
		put(key(type, key), bitmap);
	}

	@Override
	public void put(BitmapType type, String key, Bitmap bitmap, long ttl) {
		put(key(type, key), bitmap, ttl);
	}

	/**
	 * Same as the four-argument put with a lifetime.
	 */
	public void putWithExpiry(BitmapType type, String key, Bitmap bitmap, long ttl) {
		put(type, key, bitmap, ttl);
	}

	@Override
	public void remove(BitmapType type, String key) {
		remove(key(type, key));
	}

	/** Removes every bitmap of the type whose key starts with the text; gives how many there were. */
	@Override
	public int removeStartWith(BitmapType type, String startWith) {
		// Reset, clear and read of mMatched all happen under the cache lock, so another removal
		// cannot mix its matches into this count.
		synchronized (getLockObject()) {
			mMatched = 0;
			clear(key(type, startWith));
			return mMatched;
		}
	}

	/**
	 * Match count shared with compareKeyByPattern, which raises it once for each key that matches
	 * while clear runs.
	 */
	private int mMatched;

	@Override
	protected boolean compareKeyByPattern(String key, Object pattern) {
		boolean matches = super.compareKeyByPattern(key, pattern);
		if (matches) {
			mMatched++;
		}
		return matches;
	}

	public static class BitmapWrapper implements HardCache.SizeProvider {
		final Bitmap mBitmap;

		BitmapWrapper(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		public int estimateSize() {
			// Byte size is row bytes times height: 100 rows of 400 bytes count as 40000, and a
			// null bitmap counts as 0.
			return mBitmap == null ? 0 : mBitmap.getRowBytes() * mBitmap.getHeight();
		}
	}
}
