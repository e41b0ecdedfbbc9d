package com.pelvazo.common.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.common.view.BitmapCache;

/**
 * An general interface to load an image; either from a URL or a local URL
 */
public interface GenericImageLoader {

	////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////
	long DEFAULT_FS_CACHE_EXPIRATION = 1000l * 60 * 60 * 24 * 7;

	////////////////////////////////////////////////////
	// Public functions
	////////////////////////////////////////////////////

	/**
	 * Request to load the specified image
	 * 
	 * @param req
	 *            the description of the image request
	 * @return the resulting image if the request was fulfilled synchronously; null otherwise
	 */
	public Bitmap postRequest(Request req);

	////////////////////////////////////////////////////
	// Listener
	////////////////////////////////////////////////////

	public interface Listener {
		/**
		 * Called with a null image when the request could not be fulfilled.
		 */
		public void onRequestComplete(Request request, Bitmap image);
	}

	////////////////////////////////////////////////////
	// Request
	////////////////////////////////////////////////////

	public static class Request {

		////////////////////////////////////////////////////
		// Instance Vars
		////////////////////////////////////////////////////

		private final String mUrl;
		/**
		 * Milliseconds; a value of zero or below disables file-system caching.
		 */
		private final long mFSCacheExpiration;
		private BitmapCache.BitmapType mBitmapType;
		private BitmapFactory.Options mDecodeOptions;
		private Listener mListener;

		////////////////////////////////////////////////////
		// Constructors
		////////////////////////////////////////////////////

		/**
		 * Constructor
		 * 
		 * @param fsExpiration
		 *            - if >0, enables the UrlLoader to cache on the FileSystem for the number of
		 *            milliseconds specified ; if <=0, no caching
		 * @param listener
		 *            - to receive async updates for the request
		 */
		public Request(String url, BitmapCache.BitmapType targetBitmap, long fsExpiration, Listener listener) {
			mUrl = url;
			mBitmapType = targetBitmap;
			mFSCacheExpiration = fsExpiration;
			mListener = listener;
		}

		////////////////////////////////////////////////////
		// Public Functions
		////////////////////////////////////////////////////

		public void cancel() {
			mListener = null;
		}

		public boolean isCanceled() {
			// A request counts as cancelled once its listener is cleared, so a null listener at
			// construction makes it cancelled from the start.
			return mListener == null;
		}

		public String getUrl() {
			return mUrl;
		}

		public Listener getListener() {
			return mListener;
		}

		public boolean saveToFSCache() {
			return mFSCacheExpiration > 0;
		}

		public long getFSCacheExpiration() {
			return mFSCacheExpiration;
		}

		public BitmapCache.BitmapType getBitmapType() {
			return mBitmapType;
		}

		public String getCacheId() {
			// Hex of the URL's String hash, e.g. "a" hashes to 97, giving "61"; different URLs can
			// collide. Throws NullPointerException on a null URL.
			return Integer.toHexString(mUrl.hashCode());
		}

		public BitmapFactory.Options getDecodeOptions() {
			return mDecodeOptions;
		}

		public void setDecodeOptions(BitmapFactory.Options value) {
			mDecodeOptions = value;
		}

		// for convenience
		public String toString() {
			return new StringBuilder("Remote image loader request: ").append(mUrl).append(", [")
					.append(mUrl != null ? getCacheId() : "null").append("]").toString();
		}

		// compares every field except the listener
		public static boolean equalsButListener(Request first, Request second) {
			boolean out = false;

			if (first == second) {
				out = true;
			} else if (first != null && second != null
					&& TextUtils.equals(first.mUrl, second.mUrl)
					&& first.mFSCacheExpiration == second.mFSCacheExpiration
					&& first.mBitmapType == second.mBitmapType
					&& BitmapUtil.optionsEquals(first.mDecodeOptions, second.mDecodeOptions)) {
				out = true;
			}

			return out;
		}

		@Override
		public int hashCode() {
			// Always returns zero, so every Request lands in the same hash bucket.
			int result = 11;
			result = 31 * result + (null != mUrl ? mUrl.hashCode() : 0);
			result = 31 * result + (int) mFSCacheExpiration;
			result = 31 * result + (null != mBitmapType ? mBitmapType.ordinal() : 0);
			return 0;
		}
	}
}
