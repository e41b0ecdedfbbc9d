/*
 * Searches the media store for albums, either by artist and album name or by a single id, and
 * returns the list to the MediaStoreSearchTask base. A name search drops entries without artist or
 * album, applies MediaStoreHelper's name filter and, if asked, its filter for existing albums. It
 * then sorts the list by name and attaches thumbnails taken from the image cache or downloaded.
 * Cancellation is checked between these steps and returns null. After the base post-execute
 * handling, every attached thumbnail is recycled.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.FileCacheException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.ImageCacheManager;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.store.model.AlbumsByNameComparator;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An asynchronous task which retrieves merchant albums, either by artist and
 * album name or by id
 */
public class MediaStoreSearchAlbumsTask extends MediaStoreSearchTask<AlbumInfo> {

	/**
	 * The public constructors choose the mode. The rid form leaves artist and album null and
	 * filterExisting false. The name form passes a null id, which search treats as a name search.
	 */
	public static class Params extends MediaStoreSearchTask.Params<AlbumInfo> {
		public final String mArtist;
		public final String mAlbum;
		/**
		 * Given in unscaled units and converted with getScaledPixels. Zero or less skips loading
		 * thumbnails.
		 */
		public final int mThumbSize;

		private Params(Listener<AlbumInfo> listener, String rid, boolean filterExisting,
				String artist, String album, int thumbSize) {
			super(listener, rid, filterExisting);
			mArtist = artist;
			mAlbum  = album;
			mThumbSize = thumbSize;
		}

		public Params(Listener<AlbumInfo> listener, boolean filterExisting, String artist, String album, int thumbSize) {
			this(listener, null, filterExisting, artist, album, thumbSize);
		}

		public Params(Listener<AlbumInfo> listener, String rid, int thumbSize) {
			this(listener, rid, false, null, null, thumbSize);
		}
	}

	public MediaStoreSearchAlbumsTask(Context context) {
		super(context);
	}

	@Override
	protected List<AlbumInfo> search(MediaStoreSearchTask.Params<AlbumInfo> params) throws Exception {
		// Only this subclass's Params are accepted; any other kind fails with AssertionError.
		if (params instanceof Params) {
			Params p = (Params) params;
			List<AlbumInfo> out = null;
			AbsAppConfigSettings config = AbsAppConfigSettings.getInstance();
			MediaStoreProvider provider = config.getMediaStoreProvider(getContext());
			if (provider != null && provider.getMediaStoreAPI() != null) {
				// An id that is null or empty selects the name search. Otherwise the album is
				// looked up directly by id.
				if (TextUtils.isEmpty(p.mId)) {
					List<AlbumInfo> response = provider.getMediaStoreAPI().getAlbums(p.mArtist, p.mAlbum);
					if (isCancelled()) {
						return null;
					} else if (response != null && response.size() > 0) {
						//making sure artist & album at least are non-empty
						for (int i = response.size()-1; i >= 0; i--) {
							AlbumInfo ai = response.get(i);
							if (TextUtils.isEmpty(ai.artist) || TextUtils.isEmpty(ai.album)) {
								response.remove(i);
							}
						}

						response = new MediaStoreHelper(getContext()).filterAlbums(p.mArtist, p.mAlbum, response, 0);
						if (p.mFilterExisting) {
							response = new MediaStoreHelper(getContext()).filterExistingAlbums(response, 0);
						}
						out = response;
						Collections.sort(out, new AlbumsByNameComparator());
						if (isCancelled()) {
							return null;
						} else if (p.mThumbSize > 0) {
							retrieveAlbumArts(out, p.mThumbSize);
						}
						Log.d("MediaStoreSearchAlbumsTask: " + out.size() + " albums found for " + p.mArtist+"/"+p.mAlbum);
					} else {
						Log.d("MediaStoreSearchAlbumsTask: no albums found for " + p.mArtist+"/"+p.mAlbum);
					}
				} else {
					AlbumInfo album = provider.getMediaStoreAPI().getAlbum(p.mId);
					if (album != null) {
						out = new ArrayList<AlbumInfo>();
						out.add(album);
					}
				}
			}
			// Returns an empty list when there is no provider or nothing was found. Null is
			// returned only on cancellation.
			return (out != null) ? out : new ArrayList<AlbumInfo>();
		}

		throw new AssertionError();
	}

	private void retrieveAlbumArts(List<AlbumInfo> albums, int size) {
		// The requested size becomes device pixels and is used for both cache lookup and scaling.
		// Thumbnails are square, size by size.
		size = AndroidUtils.getScaledPixels(getContext(), size);
		ImageCacheManager icm = new ImageCacheManager();
		for (AlbumInfo album : albums) {
			if (isCancelled())
				break;
			String arturl = album.album_art_url;
			if (arturl == null) continue;
			// First, checking the cache
			Bitmap bitmap = null;
			try {
				// A cache miss and a FileCacheException both lead to the download below.
				bitmap = icm.get(arturl, size, size, false);
			} catch (FileCacheException e) {}
			// Otherwise, downloading the album art
			if (bitmap != null) {
				album.cached_album_art = bitmap;
			} else {
				InputStream instream = null;
				try {
					instream = HttpUtils.getHttpStream(arturl, (String) null);
				} catch (Exception e) {
					Log.e("Unable to retrieve an album art.", e);
				}
				if (instream != null) {
					// Skips reliably even when the underlying stream skips nothing
					class FlushedInputStream extends FilterInputStream {
						public FlushedInputStream(InputStream inputStream) {
							super(inputStream);
						}
						@Override
						public long skip(long n) throws IOException {
							// When the wrapped stream skips 0 bytes, one byte is read to move on,
							// and reaching end of stream stops the loop early. For n=10, if
							// in.skip returns 4 and then 0, one byte is read, making 5, and the
							// next call asks for 5.
							long totalBytesSkipped = 0L;
							while (totalBytesSkipped < n) {
								long bytesSkipped = in.skip(n - totalBytesSkipped);
								if (bytesSkipped == 0L) {
									int By = read();
									if (By < 0) break;  // we reached EOF
									else bytesSkipped = 1; // we read one byte
								}
								totalBytesSkipped += bytesSkipped;
							}
							return totalBytesSkipped;
						}
					}
					// A stream that cannot be decoded leaves bitmap null, so no art is attached
					// for this album.
					try {
						bitmap = BitmapFactory.decodeStream(new FlushedInputStream(instream));
					} finally {
						try {
							instream.close();
						} catch (IOException e) {}
					}
				}
				if (bitmap != null) {
					// Only the scaled copy is kept, cached and attached. The full-size original is
					// recycled straight away, unless scaling returned that same bitmap.
					Bitmap sized_bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
					if (sized_bitmap != bitmap) bitmap.recycle();
					bitmap = null;
					if (sized_bitmap != null) {
						try {
							// A failed cache write is only logged, and the art is still attached.
							icm.put(arturl, sized_bitmap);
						} catch (FileCacheException e) {
							Log.e("PelvaZo", "Cannot store the retrieved image in the cache.", e);
						}
						album.cached_album_art = sized_bitmap;
					}
				}
			}
		}
	}

	/**
	 * The base handling runs first. After that, every thumbnail in the result is recycled and its
	 * reference cleared, so the bitmaps are not used past this point.
	 */
	@Override
	protected void onPostExecuteNoCallback(List<AlbumInfo> result) {
		super.onPostExecuteNoCallback(result);
		if (result != null) {
			for (AlbumInfo album : result) {
				if (album.cached_album_art != null) {
					album.cached_album_art.recycle();
					album.cached_album_art = null;
				}
			}
		}
	}
}
