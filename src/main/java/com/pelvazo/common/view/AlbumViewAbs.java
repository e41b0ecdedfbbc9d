/*
 * An ImageView that shows album art for a Song and falls back to a default drawable resource.
 * setSong checks the metadata, cancels any earlier work and, through a handler, waits until the
 * view has a positive padded size. It then looks in a key/value cache keyed by song identity and
 * size. On a miss, tryNextStorage runs one retrieval task at a time for each allowed source, in
 * the order media store, SD card cache, network; each task's empty result or error calls
 * tryNextStorage again to move on. A found image is scaled, cached, optionally reflected, shown
 * and reported to an ImageSetListener.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Contains the implementation for the AlbumView abstract class.
 */
@Deprecated
public abstract class AlbumViewAbs extends ImageView {
	/**
	 * Bit flags combined into mDataModeFlag: DATA_MODE_LOCAL is 3 and DATA_MODE_ALL is 7.
	 * tryNextStorage compares them numerically, so their order 1 < 2 < 4 is also the search order.
	 */
	public static final int DATA_MODE_NONE = 0;
	public static final int DATA_MODE_MEDIASTORE = 1 << 0;
	public static final int DATA_MODE_SDCARD_CACHE = 1 << 1;
	public static final int DATA_MODE_LOCAL = DATA_MODE_MEDIASTORE | DATA_MODE_SDCARD_CACHE;
	public static final int DATA_MODE_NETWORK = 1 << 2;
	public static final int DATA_MODE_ALL = DATA_MODE_MEDIASTORE | DATA_MODE_SDCARD_CACHE | DATA_MODE_NETWORK;
	/**
	 * Message code for a setAlbumArt call postponed until the view has a size.
	 */
	private static final int C_MSG_POSTSIZED = 10;
    /**
     * The only task tracked; setSong cancels it and applyImageFromStorage clears it once an image
     * is applied.
     */
    private AlbumArt.RetrieveAlbumArtTask mCurrentTask;
	public int ID;
    private ImageSetListener mImageSetListener = null;
	private int mDefaultArtResId = 0;
	private int mDataModeFlag = DATA_MODE_LOCAL;
    private boolean mSaveCache = true;
    /**
     * Content size without padding, zero until onSizeChanged sees a positive size; it goes into
     * cache keys and is passed to every task.
     */
    private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * True while a found image or a reflected default is shown, false for the plain default.
	 */
	private boolean mImageVisible = false;
	/**
	 * When true and the song has a positive album_id, songs of one album share a cache entry.
	 */
	private boolean mCacheByAlbumId = false;

    protected boolean useReflectionImage = false;
    protected ProgressBar mLoadingProgress = null;

	/**
	 * Shared by every instance unless setPrivateCache replaces it; built with cacheNulls false, so
	 * failure markers are not stored in it.
	 */
	private static final PrivateCache cDefaultPrivateCache = new PrivateCache(false);
	private PrivateCache mPrivateCache;

	public boolean isImageVisible() {
		return mImageVisible;
	}

	public AlbumViewAbs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AlbumViewAbs(Context context) {
		this(context, null);
	}
	
	public AlbumViewAbs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setImageFromResource();
		setPrivateCache(cDefaultPrivateCache);
	}
	
	/**
	 * With reflection on and a reflected bitmap built, shows it and marks the image visible.
	 * Otherwise it recycles any decoded original and shows the plain resource with mImageVisible
	 * false.
	 */
	private void setImageFromResource() {
        if (useReflectionImage){
            Bitmap originalImage = BitmapFactory.decodeResource(getResources(), mDefaultArtResId);
            Bitmap reflectedBitmap = BitmapUtil.getReflectedBitmap(originalImage);
            if (reflectedBitmap != null){
                setImageBitmap(reflectedBitmap);
                mImageVisible = true;
                return;
            } else {
                if (originalImage != null) {
                    originalImage.recycle();
                }
            }
        }
        setImageResource(mDefaultArtResId);
        mImageVisible = false;
	}

    public void setReflectionShowFlag(boolean reflectionFlag){
        useReflectionImage = reflectionFlag;
    }
	
	public void setDefaultArtResId(int resourceId) {
		setDefaultArtResId(resourceId, false);
	}
	
	/**
	 * Stores the id; with apply true it is shown at once and the listener is told, otherwise it is
	 * used the next time a default is applied.
	 */
	public void setDefaultArtResId(int resourceId, boolean apply) {
		mDefaultArtResId = resourceId;
		if(apply) {
			applyDefaultImage();
		}
	}

    /**
     * Indicates if art obtained from the network should be persisted to SD card
     *
     */
    public void setSaveCache(boolean on) {
        mSaveCache = on;
    }

    /**
     * Returns true if we will attempt to save a copy of the cache image on the SD card
     *
     */
    public boolean willSaveCache() {
        return mSaveCache;
    }

	/**
	 * Configure which sources art is loaded from (MediaStore, File System Cache (SDCard), Network) by using a Bitmask
	 * composed of the DATA_MODE constants for each choice. Allowed sources are always tried in the order
	 * MediaStore, SDCard cache, Network.
	 *
	 */
	public void setDataModeFlag(int bitmask) {
		mDataModeFlag = bitmask;
	}
	
	public int getDataModeFlag() {
		return mDataModeFlag;
	}
	
	public boolean willAccessSDCardCache() {
		// True only when this bit is set, whatever other bits are set too.
		return (DATA_MODE_SDCARD_CACHE == (mDataModeFlag & DATA_MODE_SDCARD_CACHE));
	}
	
	public boolean willAccessNetwork() {
		return (DATA_MODE_NETWORK == (mDataModeFlag & DATA_MODE_NETWORK));
	}
	
	public boolean willAccessMediaStore() {
		return (DATA_MODE_MEDIASTORE == (mDataModeFlag & DATA_MODE_MEDIASTORE));
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // Non-positive sizes are ignored so the last usable size is kept; e.g. 200x200 with 10
        // padding on each side gives 180x180.
        if(w > 0 && h > 0) {
            mWidth = w - getPaddingLeft() - getPaddingRight();
            mHeight = h - getPaddingTop() - getPaddingBottom();
        }
	}
	
	protected boolean isSized() {
		return mWidth > 0 && mHeight > 0;
	}
	
	/**
	 * Polls for sizing: each message either applies the art or re-posts itself after 20 ms until
	 * isSized() is true.
	 */
	protected Handler mWaitTillSized = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlbumArt art = (AlbumArt) msg.obj;
			switch (msg.what) {
			case C_MSG_POSTSIZED:
				if(isSized()) {
					setAlbumArt(art);
				} else {
					postponeSetSong(art);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void postponeSetSong(AlbumArt art) {
		// The two -1 arguments are unused; only what and obj are read by the handler.
		mWaitTillSized.sendMessageDelayed(mWaitTillSized.obtainMessage(C_MSG_POSTSIZED, -1, -1, art), 20);
	}
	
	/**
	 * Sets the image on the image view from the provided Song object
	 */
	public void setSong(Song s) {
		setSong(s, null);
	}
	
	/**
	 * Sets the image on the image view from the provided Song object, also provide an alternate cache path
	 */
	public void setSong(Song s, String altCachePath) {
		// A null song shows the default image directly and does not touch pending messages or the
		// current task.
		if(s == null) {
			applyDefaultImage();
		} else {
		    boolean hasArtist = MediaStoreUtils.isStringValidMetaData(s.artist);
		    boolean hasTitle = MediaStoreUtils.isStringValidMetaData(s.title);
			boolean hasAlbum = MediaStoreUtils.isStringValidMetaData(s.album);

			// Dropping queued posts and cancelling the running task stops an earlier song's art
			// from being applied after this one.
			mWaitTillSized.removeMessages(C_MSG_POSTSIZED);
			if (mCurrentTask != null) {
				mCurrentTask.cancel();
				mCurrentTask = null;
			}
			// Needs an artist and at least one of title or album; e.g. artist plus album with no
			// title still loads.
			if(!hasArtist || (!hasTitle && !hasAlbum)) {
				hideLoadingProgress();
				applyDefaultImage();
			} else {
			    if(!isSized()) {
			        postponeSetSong(new AlbumArt(s, altCachePath));
				} else {
				    setAlbumArt(new AlbumArt(s, altCachePath));
			    }
			} 
		}
	}
	
	protected abstract String getAppName();
		
	/**
	 * Key is album-ID when caching by album and the id is positive, else song-ID when positive,
	 * else the md5 of artist+title+album. The size is appended, e.g. "song-42:180x180", so one
	 * song shown at two sizes has two entries.
	 */
	protected String makePrivateCacheKey(Song song) {
		String shortName;
		if (song.album_id > 0 && mCacheByAlbumId)
			shortName = "album-" + song.album_id;
		else if (song.song_id > 0)
			shortName = "song-" + song.song_id;
		else {
			shortName = song.artist+song.title+song.album;
			shortName = StringUtils.md5String(shortName);
		}
		return shortName+":"+mWidth+"x"+mHeight;
	}
	
	/**
	 * A cached failure marker shows the default, and a live bitmap is shown at once. A reference
	 * the GC has cleared is treated as a miss: the default is shown and the search starts from
	 * DATA_MODE_NONE, making the media store the first candidate.
	 */
	protected void setAlbumArt(AlbumArt newArt) {
		showLoadingProgress();
		final String privateCachekey = makePrivateCacheKey(newArt.getSong());
		final PrivateCacheElement cached = getFromPrivateCache(privateCachekey);
		if(cached != null) {
			if(cached.failedToGetImage) {
				hideLoadingProgress();
				applyDefaultImage();
				return;
			}
			if (cached.get() != null) {
				Log.d("PelvaZo", "set image from local cache. key " + privateCachekey);
                hideLoadingProgress();
                applyFoundImage(cached.get());
				return;
			}
		}

		applyDefaultImage();
		tryNextStorage(newArt, DATA_MODE_NONE);
		
	}
	
	private void applyDefaultImage() {
		setImageFromResource();

        if (mImageSetListener != null) {
            mImageSetListener.onImageSet(this, mDefaultArtResId);
        }
	}

	// test to see if the specified data mode is one of the allowed modes for this image view 
	private boolean allowsMode(final int dataMode) {
		// E.g. with the flag set to DATA_MODE_LOCAL (3), asking for NETWORK (4) gives 3 & 4 = 0,
		// which is not 4, so false.
		return (dataMode == (mDataModeFlag & dataMode));
	}
	
	// this will go through the next valid storage in the list for retrieving the album art
	public void tryNextStorage(AlbumArt art, final int currentStorage) {
		if (DATA_MODE_MEDIASTORE > currentStorage && allowsMode(DATA_MODE_MEDIASTORE)) {
			mCurrentTask = new RetrieveMediastoreTask(getContext(), art, mWidth, mHeight);
			Log.d("1", "[" + ID + "]retrieve mediastore - " + art.getSong().title);
		} else if (DATA_MODE_SDCARD_CACHE > currentStorage && allowsMode(DATA_MODE_SDCARD_CACHE)) {
			mCurrentTask = new RetrieveFSCacheTask(getContext(), art, mWidth, mHeight);;
			Log.d("1", "[" + ID + "]retrieve sdcard - " + art.getSong().title);
		} else if (DATA_MODE_NETWORK > currentStorage && allowsMode(DATA_MODE_NETWORK)) {
			mCurrentTask = new RetrieveNetworkTask(getContext(), art, mWidth, mHeight);
			Log.d("1", "[" + ID + "]retrieve network - " + art.getSong().title);
		} else {
			mCurrentTask = null;
		}
		
		// When no source is left, the default is shown and a failure marker is offered to the
		// cache. putToPrivateCache keeps it only if the cache stores nulls.
		if (mCurrentTask == null) {
			// didnt find it anywhere
			Log.d("1", "[" + ID + "]set default - " + art.getSong().title);
            hideLoadingProgress();
			applyDefaultImage();
            // Songs with album_id -1 are never cached, neither on failure here nor on success in
            // applyImageFromStorage.
            if (-1 != art.getSong().album_id) {
                putToPrivateCache(makePrivateCacheKey(art.getSong()), new PrivateCacheElement(null));
            }
		} else {
			// start searching storage
			mCurrentTask.execute();
		}
	}

    /**
     * When looking for data in the FileSystem cache, what postfix to the URL
     */
    protected String getCachePostfix() {
        // "thumb" when either content dimension is under 160, else "plain"; e.g. 180x120 gives
        // thumb.
        String sizeCode = "plain";
        if (160 > mWidth || 160 > mHeight) {
            sizeCode = "thumb";
        }
        return sizeCode;
    }

    /**
     * The retry count lives on the AlbumArt, so it carries over to the new tasks that each retry
     * creates. The first media store access runs in onResults while the count is 0, and later ones
     * run in doInBackground.
     */
    protected class RetrieveMediastoreTask extends AlbumArt.RetrieveMediastoreTask {
        public RetrieveMediastoreTask(Context context, AlbumArt albumArt, int width, int height) {
            super(context, albumArt, width, height);
        }
        private static final int C_MSG_RETRY = 10;
        private static final int MAX_RETRY_CNT = 3;
        /**
         * While true, doInBackground skips the first access (count 0) and leaves it to onResults.
         */
        private boolean mFirstTrySynced = true; //look at the mediastore on UI thread

        @Override
        protected Bitmap doInBackground(Void... v) throws Exception {
            Bitmap image = null;
            // the first attempt is made on the UI thread in onResults()
            if (!mFirstTrySynced || getTaskArt().getMediaStoreRetyCnt() != 0) {
                // Runs once the count is non-zero, i.e. on a retry task created by mDelayHandler.
                image = actuallyRetrieveAndCache();
            }
            return image;
        }

        protected Bitmap actuallyRetrieveAndCache() {
            Bitmap image = super.actuallyRetrieve();
                //remember result of actual access
            getTaskArt().incMediastoreRetryCnt();

            // Only on the first access (count just became 1) and only if nothing was found, the
            // file cache is tried: first with the size postfix, then with "plain" if the postfix
            // was not already plain.
            if (image == null && 1 == getTaskArt().getMediaStoreRetyCnt()) {
                //Initial case - no image of this size in cache, but there still may be a plain one
                String sizeCode = getCachePostfix();
                image = AlbumArt.getAlbumArtFromCache(mContext, getTaskArt().getSong(), sizeCode, mWidth, mHeight);
                if (image == null && !"plain".equals(sizeCode)) {
                    image = AlbumArt.getAlbumArtFromCache(mContext, getTaskArt().getSong(), "plain", mWidth, mHeight);
                }
                Log.d("cache", "loaded " + sizeCode + " image for " + getTaskArt().getSong().title);
            }
            return image;
        }

        protected Handler mDelayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case C_MSG_RETRY:
                        // Restarts from DATA_MODE_NONE, which builds a new media store task in
                        // mCurrentTask with the same AlbumArt and its raised count.
                        tryNextStorage(getTaskArt(), DATA_MODE_NONE); // will try bg mediastore again
                        break;
                }
                super.handleMessage(msg);
            }
        };

        @Override
        public void cancel() {
            super.cancel();
            // Removing the queued retry keeps a cancelled task from restarting the search after
            // setSong has moved on.
            mDelayHandler.removeMessages(C_MSG_RETRY);
        }

        @Override
        protected void onError(Throwable e, Void... params) {
            super.onError(e, params);
            Log.d("--", "AbsAlbumView: Error reading data from mediastore!", e);
            if (!isCancelled()) {
                // Passing DATA_MODE_MEDIASTORE skips to the SD card cache or network.
                tryNextStorage(getTaskArt(), DATA_MODE_MEDIASTORE);
            }
        }

        @Override
        protected void onResults(Bitmap result) {
            super.onResults(result);
            if (!isCancelled()) {
                Bitmap resultImage = result;
                // Trace: first onResults with count 0 fetches here and the count becomes 1. A null
                // result with 3 <= 1 false schedules a retry; the retry's fetch makes the count 2
                // and retries again. The next fetch makes it 3, and 3 <= 3 moves on, so the media
                // store is read at most three times.
                if (mFirstTrySynced && resultImage == null && getTaskArt().getMediaStoreRetyCnt() == 0) {
                    resultImage = actuallyRetrieveAndCache();
                }
                if (resultImage == null) {
                    // retry count 3 times maximum
                    if (MAX_RETRY_CNT <= getTaskArt().getMediaStoreRetyCnt()) {
                        tryNextStorage(getTaskArt(), DATA_MODE_MEDIASTORE);
                    } else { // retry in one second
                        mDelayHandler.sendEmptyMessageDelayed(C_MSG_RETRY, 1000);
                    }
                } else {
                    applyImageFromStorage(this, resultImage);
                }
            }
        }
    }

    /**
     * Tries the cache with the size postfix, then the song's album_art_url when it has characters,
     * then the "plain" cache entry when the postfix was not plain.
     */
    protected class RetrieveFSCacheTask extends AlbumArt.RetrieveAlbumArtTask {
        public RetrieveFSCacheTask(Context context, AlbumArt albumArt, int width, int height) {
            super(context, albumArt, width, height);
        }

        @Override
        protected Bitmap doInBackground(Void... v) throws Exception {
            String sizeCode = getCachePostfix();
            Bitmap image = AlbumArt.getAlbumArtFromCache(mContext, getTaskArt().getSong(), sizeCode, mWidth, mHeight);
            if (image == null) {
                if(StringUtils.hasChars(getTaskArt().getSong().album_art_url)) {
                    image = AlbumArt.getAlbumArtFromPath(mContext, getTaskArt().getSong().album_art_url, mWidth, mHeight);
                }
                if (image == null) {
                    if (sizeCode.equals("plain"))
                        image = null;
                    else {
                        //try to load plain if there's no thumb 
                        image = AlbumArt.getAlbumArtFromCache(mContext, getTaskArt().getSong(), "plain", mWidth, mHeight);
                        if (image == null)
                            image = null;
                        else
                            image = image;
                    }
                }
            }
            return image;
        }
        @Override
        protected void onError(Throwable e, Void... params) {
            Log.d("--", "AbsAlbumView: Error reading data from sdcard cache!", e);
            // Marks the image not visible before moving on to the next source.
            mImageVisible = false;
            if (!isCancelled()) 
                tryNextStorage(getTaskArt(), DATA_MODE_SDCARD_CACHE);
        }
        
        @Override
        protected void onResults(Bitmap result) {
            Bitmap resultImage = null;
            if(!isCancelled()) {
                if(result == null) {
                    resultImage = null;
                } else {
                    resultImage = result;
                }
                if (resultImage == null) {
                    // Passing DATA_MODE_SDCARD_CACHE moves on to the network if it is allowed,
                    // else to the default image.
                    tryNextStorage(getTaskArt(), DATA_MODE_SDCARD_CACHE);
                } else {
                    applyImageFromStorage(this, resultImage);
                }
            }
        }
    }

    protected class RetrieveNetworkTask extends AlbumArt.RetrieveNetworkTask {
        public RetrieveNetworkTask(Context context, AlbumArt albumArt, int width, int height) {
            super(context, albumArt, width, height);
        }

        @Override
        protected Bitmap doInBackground(Void... v) throws Exception {
            Bitmap image = super.doInBackground(v);
            if(image == null) {
                Log.v(getAppName(), "[" + mId + "]no image from network " + getTaskArt().getSong().title);
                image = null;
            } else {
                // Saving runs as a separate CacheSaveTask, passing a bitmap created from the
                // result and the song. The fetched image is still returned whether or not saving
                // is on.
                if(mSaveCache) {
                    Log.d("PelvaZo", "[" + mId + "] saving image for " + getTaskArt().getSong().title +
                            " w: " + mWidth + " h: " + mHeight);
                    AlbumArt.CacheSaveTask task = new AlbumArt.CacheSaveTask(mContext, Bitmap.createBitmap(image), getTaskArt().getSong());
                    task.setId(mId);
                    task.execute();
                }
                Log.v(getAppName(), "[" + mId + "]loaded image from network " + getTaskArt().getSong().title);
            }
            return image;
        }

        @Override
        protected void onError(Throwable e, Void... params) {
            super.onError(e, params);
            Log.e(getAppName(), "[" + mId + "] error loading image from network " + getTaskArt().getSong().title, e);
            if (!isCancelled()) {
                // The network is the last source, so tryNextStorage from here always reaches the
                // no-source branch and shows the default.
                tryNextStorage(getTaskArt(), DATA_MODE_NETWORK);
            }
        }

        @Override
        protected void onResults(Bitmap result) {
            super.onResults(result);
            if(!isCancelled()) {
                if (result == null) {
                    tryNextStorage(getTaskArt(), DATA_MODE_NETWORK);
                } else {
                    applyImageFromStorage(this, result);
                }
            }
        }
    }

    /**
     * Expects a non-null result. It downscales only when the image is larger than the content area
     * in both dimensions: 500x500 into 180x180 is scaled, but 500x100 is not.
     */
    public void applyImageFromStorage(AlbumArt.RetrieveAlbumArtTask task, Bitmap result) {
        final AlbumArt art = task.getTaskArt();
        Bitmap image = result;

        if (mWidth < image.getWidth() && mHeight < image.getHeight()) {
            image = AlbumArt.getScaledArt(image, mWidth, mHeight);
        }

        if (-1 != art.getSong().album_id) {
            putToPrivateCache(makePrivateCacheKey(art.getSong()), new PrivateCacheElement(image));
        }
        hideLoadingProgress();
        applyFoundImage(image);
        // Clearing the field marks the search for this song as finished.
        mCurrentTask = null;
    }

    /**
     * Falls back to the unreflected bitmap if reflection fails; the listener always gets the
     * unreflected result.
     */
    private void applyFoundImage(Bitmap result) {
        if(useReflectionImage){
            Bitmap reflectedBitmap = BitmapUtil.getReflectedBitmap(result);
            setImageBitmap(reflectedBitmap != null ? reflectedBitmap : result);
        } else {
            setImageBitmap(result);
        }

        if (mImageSetListener != null) {
            mImageSetListener.onImageSet(this, result);
        }

        mImageVisible = true;

    }

    /**
     * One callback for the default resource id, one for a found bitmap.
     */
    public static interface ImageSetListener {
        void onImageSet(final AlbumViewAbs albumView, final int defaultArtResId);
        void onImageSet(final AlbumViewAbs albumView, final Bitmap bitmap);
    }

	/**
	 * Every read and write in this class synchronizes on the map instance. mCacheNulls decides
	 * whether failure markers are stored.
	 */
	public static class PrivateCache extends HashMap<String,PrivateCacheElement> {
		
		/** Use of serialVersionUID for interoperability. */
		private static final long serialVersionUID = 3663417921723705664L;
		
		private boolean mCacheNulls = false;
		
		public PrivateCache(boolean cacheNulls) {
			mCacheNulls = cacheNulls;
		}
		
		@Override
		public void clear() {
			super.clear();
		}
	}
	
	protected boolean hasInPrivateCache(String keyId) {
		boolean hasIt = false;
		// With no cache set, every key reports absent.
		if(mPrivateCache != null) {
			synchronized(mPrivateCache) {
				hasIt = mPrivateCache.keySet().contains(keyId);
			}
		}
		return hasIt;
	}
	
	/**
	 * CAN RETURN NULL
	 */
	protected PrivateCacheElement getFromPrivateCache(String keyId) {
		PrivateCacheElement out = null;
		if(this.mPrivateCache != null) {
			synchronized(mPrivateCache) {
				out = this.mPrivateCache.get(keyId);
			}
		}
		return out;
	}
	
	protected void putToPrivateCache(String keyId, PrivateCacheElement cached) {
		// Ignores keys without characters. Failure markers are stored only when the cache allows
		// nulls, while images are always stored; cached must not be null because its flag is read.
		if(mPrivateCache != null && StringUtils.hasChars(keyId)) {
			synchronized(mPrivateCache) {
				if(cached.failedToGetImage) {
					if(mPrivateCache.mCacheNulls) {
						mPrivateCache.put(keyId, cached);
					}
				} else {
					mPrivateCache.put(keyId, cached);
				}
			}
		}
	}
	
	/**
	 * Passing null turns caching off; giving several views one instance lets them share entries.
	 */
	public void setPrivateCache(PrivateCache artCache) {
		this.mPrivateCache = artCache;
	}

	/**
	 * A soft reference lets the GC clear the bitmap under memory pressure. failedToGetImage tells
	 * a recorded failure (built with null) apart from a later cleared reference, which setAlbumArt
	 * treats as a miss.
	 */
	public static class PrivateCacheElement extends SoftReference<Bitmap> {
		
		public boolean failedToGetImage = false;
		
		public PrivateCacheElement(Bitmap r) {
			super(r);
			failedToGetImage = (r == null);
		}
	}
	
	public void setCacheByAlbumId(boolean albumid) {
		mCacheByAlbumId = albumid;
	}
	
	public void setShowLoadProgress(ProgressBar bar) {
		mLoadingProgress = bar;
	}
	
	/**
	 * Returns the bar itself, or null when none is set, rather than a flag.
	 */
	public ProgressBar isShowingLoadProgress() {
		return mLoadingProgress;
	}
	
	protected void showLoadingProgress() {
		if(mLoadingProgress != null) {
			// Indeterminate because the tasks report no progress amount.
			mLoadingProgress.setIndeterminate(true);
			mLoadingProgress.setVisibility(VISIBLE);
		}
	}
	
	protected void hideLoadingProgress() {
		if(mLoadingProgress != null) {
			mLoadingProgress.setVisibility(GONE);
		}
	}

    public void setImageSetListener(ImageSetListener imageSetListener) {
        mImageSetListener = imageSetListener;
    }

    public ImageSetListener getImageSetListener() {
        return mImageSetListener;
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an exact width and an unspecified or at-most height the view is made square; e.g.
		// exactly 300 wide with wrap_content height measures 300x300.
		if((View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST)
				&& View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, width);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the bitmap reference when the view leaves the window.
        setImageBitmap(null);
    }
}
