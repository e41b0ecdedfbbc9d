/*
 * Acts as a central registry that creates the app's caches, databases and image loaders on first
 * request and returns the same instance afterwards. It owns two execution paths: a single-thread,
 * max-priority executor for database work, and a Handler that runs posted runnables and a delayed
 * cleanup message. The activity lifecycle drives it. onActivityCreate schedules a cleanup when the
 * last one is over a week old and starts library listening. onActivityDestroy cancels any pending
 * cleanup, shuts the executor down and stops listening.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.loader.DrawableLoader;
import com.pelvazo.common.loader.DrawableLoaderImpl;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.loader.GenericImageScaler;
import com.pelvazo.common.loader.LoaderProvider;
import com.pelvazo.common.media.LibraryDataManager;
import com.pelvazo.common.media.album.AlbumArtCache2;
import com.pelvazo.common.media.album.GenericAlbumArtLoader;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.TrendingCache.Feed;
import com.pelvazo.lyricplayer.android.cache.db.LanguageDB;
import com.pelvazo.lyricplayer.android.cache.db.LyricCacheDB;
import com.pelvazo.lyricplayer.android.cache.db.NewsDB;
import com.pelvazo.lyricplayer.android.cache.db.SongBoxDB;
import com.pelvazo.lyricplayer.android.cache.db.UserProfileCacheDB;
import com.pelvazo.lyricplayer.android.cache.lyric.LyricCache;
import com.pelvazo.lyricplayer.android.cache.profile.UserProfileCache;
import com.pelvazo.lyricplayer.android.cache.storagecache.StorageCacheImpl;
import com.pelvazo.lyricplayer.android.lyricart.cache.CacheLyricArtStockImages;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * As the LoaderProvider, it hands out the same lazily built drawable loader, image loader, scaler
 * and album-art loader that the rest of this class uses.
 */
public class DataCache implements LoaderProvider {
    /** clean cache DB 7 days */
    private static final long CLEAN_PERIOD = DateUtils.WEEK_IN_MILLIS;
    /** clean cache DB 1 minute after application start */
    private static final long CLEAN_TIME_AFTER_START = DateUtils.MINUTE_IN_MILLIS;
    /** clean cache DB message */
    private static final int CLEAN_CACHE = 1;
    private Context mAppContext;
    /**
     * A single worker thread means DB operations run one at a time, in the order they are
     * submitted.
     */
    private ExecutorService mDBExecutor;
    private PreferenceTools mPreferences;
    /**
     * Holds one TrendingCache per feed. The map stays null until getTrendingCache is first called.
     */
    private HashMap<Feed, TrendingCache> mTrendingCaches;
    private LanguageCache mLanguageCache;
    private UserCache mUserCache;
    private LyricCache mLyricCache;
    private UserProfileCache mUserProfileCache;
    private DrawableLoader mDrawableLoader;
    private GenericImageLoaderImpl mGenericImageLoader;
    private GenericImageScalerImpl mGenericImageScaler;
    private SongBoxDB mSongBoxDB;
    private PelvaZoProtocol mProtocol;
    private NewsDB mNewsDB;
    private LyricCacheDB mLyricCacheDB;
    private UserProfileCacheDB mUserProfileCacheDB;
    /**
     * Set only by getLibraryDataManager. onActivityDestroy reads this field directly, so it
     * depends on onActivityCreate having created the manager first.
     */
    private LibraryDataManager mLibDataManager;
    private AlbumArtCache2 mAlbumArtCache2;
    private RemoteImageLoader mRemoteImageLoader;
    private Handler mHandler;
    private BitmapMemoryCache mBitmapMemoryCache;
    private CacheLyricArtStockImages mCacheLyricArtStockImages;
    private StorageCacheImpl mStorageCache;
    private LanguageDB mLanguageDB;

    public DataCache(PelvaZoProtocol protocol, Context appContext, PreferenceTools preferences) {
        mProtocol = protocol;
        // The no-argument Handler binds to the Looper of the constructing thread, so cleanup
        // messages and runInHandler operations run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case CLEAN_CACHE:
                    // Only the trigger runs on the handler thread; cleanCacheDB hands the actual
                    // work to the DB executor.
                    cleanCacheDB();
                    break;
                }
            }
        };
        mAppContext = appContext;
        mPreferences = preferences;
        // create DB executor
        mDBExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            // Threads are numbered from 1. A single-thread executor creates a new thread only when
            // its worker has died.
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread out = new Thread(r, "DataCache #" + mCount.getAndIncrement());
                // max priority
                out.setPriority(Thread.MAX_PRIORITY);
                return out;
            }
        });
    }

    /**
     * Get bitmap memory cache
     * 
     * @return non null cache object
     */
    public BitmapMemoryCache getBitmapMemoryCache() {
        if (mBitmapMemoryCache == null) {
            mBitmapMemoryCache = new BitmapMemoryCache(mAppContext);
        }
        return mBitmapMemoryCache;
    }

    /**
     * Get/create remote image loader
     * 
     * @return non null instance
     */
    public RemoteImageLoader getRemoteImageLoader() {
        if (mRemoteImageLoader == null) {
            // Shares the bitmap memory cache and storage cache with the album-art cache and the
            // image scaler, so every image path draws on one memory budget.
            mRemoteImageLoader = new RemoteImageLoader(getBitmapMemoryCache(), getStorageCache());
        }
        return mRemoteImageLoader;
    }

    /**
     * Get user all caches
     */
    public UserCache getUserCache() {
        if (mUserCache == null) {
            mUserCache = new UserCache(this);
        }
        return mUserCache;
    }

    /**
     * Called when the activity is created
     */
    public void onActivityCreate() {
        // check if need to clean cache
        if (mPreferences.getCacheLastCleanTime() + CLEAN_PERIOD < System.currentTimeMillis()) {
            // Example: a last clean on day 0 checked on day 8 is past the 7-day period, so cleanup
            // is scheduled one minute later. A last-clean time of 0 triggers it at any current
            // time.
            mHandler.sendEmptyMessageDelayed(CLEAN_CACHE, CLEAN_TIME_AFTER_START);
        }
        // start listening for library changes
        LibraryDataManager libManager = getLibraryDataManager();
        // This creates the library manager if needed, and onActivityDestroy later relies on it
        // existing.
        libManager.listenForLibChanges();
    }

    /**
     * Called when the activity is destroyed
     */
    public void onActivityDestroy() {
        // The executor is created only in the constructor. After this shutdown, queued operations
        // may still finish, but every later runDBOperation call is ignored for this instance.
        mHandler.removeMessages(CLEAN_CACHE);
        mDBExecutor.shutdown();
        mLibDataManager.stopListeningForLibChanges();
    }

    /**
     * Get user profiles cache (instance)
     *
     * @return non null instance
     */
    public UserProfileCache getUserProfileCache() {
        if (mUserProfileCache == null) {
            mUserProfileCache = new UserProfileCache(this);
        }
        return mUserProfileCache;
    }

    /**
     * Get/create lyric caches
     *
     * @return non null instance
     */
    public LyricCache getLyricCache() {
        if (mLyricCache == null) {
            mLyricCache = new LyricCache(this, mPreferences);
        }
        return mLyricCache;
    }

    /**
     * Get local library data manager
     *
     * @return non null manager
     */
    public LibraryDataManager getLibraryDataManager() {
        if (mLibDataManager == null) {
            mLibDataManager = new LibraryDataManager(mAppContext);
        }
        return mLibDataManager;
    }

    /**
     * Get trending caches (for discover)
     *
     * @param feed requested feed
     * @return cache for the feed, created if needed
     */
    public TrendingCache getTrendingCache(Feed feed) {
        // containsKey followed by put creates at most one cache per feed, so repeated calls for
        // the same feed return the same instance.
        if (mTrendingCaches == null) {
            mTrendingCaches = new HashMap<Feed, TrendingCache>();
        }
        // check if cache already loaded
        if (!mTrendingCaches.containsKey(feed)) {
            // create cache for this feed
            mTrendingCaches.put(feed, new TrendingCache(this, feed, mPreferences));
        }
        // return cache
        return mTrendingCaches.get(feed);
    }

    /**
     * Preload all trending feeds
     */
    public void preloadTrendingFeeds() {
        // Requests page 0 with 8 items for every feed, using a handler that does nothing, only so
        // the caches start loading early.
        for (Feed f : Feed.values()) {
            TrendingCache tc = getTrendingCache(f);
            // get trending as soon as possible
            tc.getData(new CacheDataHandler<ArrayList<SongboxListItemInfo>>() {

                @Override
                public void onStartLoad() {
                    // nothing to do
                }

                @Override
                public void onStopLoad() {
                    // nothing to do
                }

                @Override
                public void onCacheDataReady(ArrayList<SongboxListItemInfo> data) {
                    // nothing to do
                }

                @Override
                public void onCacheDataError(NetworkDataError error, int errorCode) {
                    // nothing to do
                }
            }, 0, 8);
        }
    }

    /**
     * songbox song update requested
     */
    public void updateSongBoxItem(SongboxListItemInfo si) {
        // update trending service active
        if (mTrendingCaches != null) {
            // Only feeds whose caches already exist are updated; no new trending caches are built
            // for this.
            for (Map.Entry<Feed, TrendingCache> c : mTrendingCaches.entrySet()) {
                c.getValue().updateItem(si);
            }
        }
        // update user's services caches
        UserCache ucache = getUserCache();
        // Both user caches are updated through UserCache, which is created here if it does not
        // exist yet.
        ucache.getActiveSongBoxCache().updateItem(si);
        ucache.getSongBoxPlaybacksCache().updateItem(si);
    }

    public LanguageCache getlanguageCache() {
        if (mLanguageCache == null) {
            mLanguageCache = new LanguageCache(this);
        }
        return mLanguageCache;
    }

    /**
     * Free unused objects
     */
    public void onLowMemory() {
        // free bitmap memory
        getBitmapMemoryCache().clear();
    }

    /**
     * run async DB operation in separate thread
     *
     * @param operation non null runnable
     */
    public void runDBOperation(Runnable operation) {
        // Once the executor is shut down, the operation is dropped without notice. The Future that
        // submit returns is discarded, so an exception thrown inside an operation is not reported
        // to the caller.
        if (!mDBExecutor.isShutdown()) {
            mDBExecutor.submit(operation);
        }
    }

    /**
     * run operation through the message handler
     *
     * @param operation non null runnable
     */
    void runInHandler(Runnable operation) {
        // The runnable runs on the Handler's thread, after any messages already queued there.
        mHandler.post(operation);
    }

    /**
     * Get songbox DB
     *
     * @return non null instance
     */
    SongBoxDB getSongBoxDB() {
        // Package-private. Caches in this package, such as the mentions cache, use it to obtain
        // read and write database handles.
        if (mSongBoxDB == null) {
            mSongBoxDB = new SongBoxDB(mAppContext);
        }
        return mSongBoxDB;
    }

    public PelvaZoProtocol getProtocol() {
        return mProtocol;
    }

    public LyricCacheDB getLyricCacheDB() {
        if (mLyricCacheDB == null) {
            mLyricCacheDB = new LyricCacheDB(mAppContext);
        }
        return mLyricCacheDB;
    }

    public NewsDB getNewsDB() {
        if (mNewsDB == null) {
            mNewsDB = new NewsDB(mAppContext);
        }
        return mNewsDB;
    }

    public UserProfileCacheDB getUserProfileCacheDB() {
        if (mUserProfileCacheDB == null) {
            mUserProfileCacheDB = new UserProfileCacheDB(mAppContext);
        }
        return mUserProfileCacheDB;
    }

    public LanguageDB getLanguageDB() {
        if (mLanguageDB == null) {
            mLanguageDB = new LanguageDB(mAppContext);
        }
        return mLanguageDB;
    }

    /**
     * Get lyric art stock image cache
     *
     * @return cache instance (non null)
     */
    public CacheLyricArtStockImages getCacheLyricArtStockImages() {
        if (mCacheLyricArtStockImages == null) {
            mCacheLyricArtStockImages = new CacheLyricArtStockImages(this);
        }
        return mCacheLyricArtStockImages;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Get current app version code
     *
     * @return version code
     */
    public int getAppVersionCode() {
        int version = 0;
        try {
            // If the lookup throws NameNotFoundException, the error is only logged and 0 is
            // returned.
            version = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionCode", e);
        }
        return version;
    }

    /**
     * clean database
     */
    private void cleanCacheDB() {
        // Runs on the DB thread. The last-clean time is saved only after both cleanups return, so
        // an exception in either leaves it unchanged and the next onActivityCreate schedules
        // cleanup again.
        runDBOperation(new Runnable() {
            @Override
            public void run() {
                getUserProfileCacheDB().cleanOldProfiles();
                getLyricCacheDB().cleanLyrics();
                // save clean date
                mPreferences.setCacheLastCleanTime(System.currentTimeMillis());
            }
        });
    }

    @Override
    public DrawableLoader getDrawableLoader() {
        if (mDrawableLoader == null) {
            mDrawableLoader = new DrawableLoaderImpl(mAppContext);
        }
        return mDrawableLoader;
    }

    @Override
    public GenericImageLoader getGenericImageLoader() {
        if (mGenericImageLoader == null) {
            // The remote image loader and the album art cache it depends on are created here first
            // if they do not exist yet.
            mGenericImageLoader = new GenericImageLoaderImpl(getRemoteImageLoader(),
                    getAlbumArtCache(), mProtocol);
        }
        return mGenericImageLoader;
    }

    @Override
    public GenericImageScaler getGenericImageScaler() {
        if (mGenericImageScaler == null) {
            mGenericImageScaler = new GenericImageScalerImpl(getBitmapMemoryCache());
        }
        return mGenericImageScaler;
    }

    @Override
    public GenericAlbumArtLoader getGenericAlbumArtLoader() {
        // The album art cache doubles as the generic album art loader, so this getter and
        // getAlbumArtCache return the same instance.
        return getAlbumArtCache();
    }

    public AlbumArtCache2 getAlbumArtCache() {
        if (mAlbumArtCache2 == null) {
            mAlbumArtCache2 = new AlbumArtCache2(mAppContext, getStorageCache(), getBitmapMemoryCache(), getProtocol());
        }
        return mAlbumArtCache2;
    }

    /**
     * Get storage cache
     *
     * @return non-null instance
     */
    public StorageCacheImpl getStorageCache() {
        if (mStorageCache == null) {
            mStorageCache = new StorageCacheImpl(mAppContext);
        }
        return mStorageCache;
    }

    /**
     * Get storage cache instance (without creating it if not created before).
     *
     * @return nullable instance (if cache not created before)
     */
    public StorageCacheImpl getStorageCacheNoCreate() {
        // Lets a caller use the storage cache only if something has already created it, without
        // allocating one.
        return mStorageCache;
    }

    /**
     * Clear trending cache
     */
    public void clearTrendingCache() {
        // clear feeds cache
        for (Feed f : Feed.values()) {
            // Goes through getTrendingCache, so clearing also creates a cache for any feed not yet
            // requested.
            getTrendingCache(f).clearData();
        }
    }

}
