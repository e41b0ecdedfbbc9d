/*
 * Owns and wires together the app's caches: bitmap memory and storage caches, album art,
 * per-database SQLite helpers, and list, settings, playlist and trending feed caches. Each is
 * built on its first request and then reused for the life of this object. The image pieces share
 * instances, so the bitmap loader, scaler, remote loader and album art cache all sit on the same
 * BitmapMemoryCache and StorageCacheImpl. Background work goes through one single-thread executor,
 * so tasks run one at a time in submission order. A CacheHandler on the constructing thread's
 * looper carries UI-thread and delayed work, including the weekly cleanup that refreshIfStale
 * schedules and CacheHandler hands back to the executor.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.pelvazo.common.Log;
import com.pelvazo.common.image.BitmapLoader;
import com.pelvazo.common.image.BitmapProcessor;
import com.pelvazo.common.image.ImageHost;
import com.pelvazo.common.image.ResourceLoader;
import com.pelvazo.common.image.ResourceLoaderImpl;
import com.pelvazo.common.media.MediaStatsLoaderManager;
import com.pelvazo.common.media.album.AlbumArtCache;
import com.pelvazo.common.media.album.AlbumArtProvider;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.TrendingCache.Feed;
import com.pelvazo.lyricplayer.android.cache.lyrics.SettingsCache;
import com.pelvazo.lyricplayer.android.cache.list.ListCache;
import com.pelvazo.lyricplayer.android.cache.database.LanguageDbHelper;
import com.pelvazo.lyricplayer.android.cache.database.LyricsDbHelper;
import com.pelvazo.lyricplayer.android.cache.database.NewsDbHelper;
import com.pelvazo.lyricplayer.android.cache.database.SongBoxDbHelper;
import com.pelvazo.lyricplayer.android.cache.database.UserProfileDbHelper;
import com.pelvazo.lyricplayer.android.cache.storagecache.StorageCacheImpl;
import com.pelvazo.lyricplayer.android.lyricart.cache.StockImageCache;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Central location for cache data components.
 */
public final class CacheComponents implements ImageHost
{
    /**
     * Supplies the last cleanup time to refreshIfStale and is passed on to the settings and
     * trending caches.
     */
    PreferenceTools preferences;
    private ExecutorService executor;
    private Context context;

    /**
     * The handler is bound to the looper of the thread that runs the constructor, so that thread
     * must have a looper; postToUiThread and the delayed cleanup message both go through it.
     */
    private Handler handler;

    private BitmapMemoryCache store;
    private RemoteImageLoader albumSource;
    private ResourceLoader resourceLoader;
    private GenericImageScalerImpl requestManager;
    private GenericImageLoaderImpl downloader;
    private AlbumArtCache albumCache;

    private StorageCacheImpl storageCache;

    private SongBoxDbHelper songBoxCache;
    private UserSession2 songboxApi;

    private LyricsDbHelper lyricsCache;

    private UserProfileDbHelper userProfileCache;
    private LanguageCacheItem playlistCache;

    private NewsDbHelper newsCache;
    private LanguageDbHelper languageCache;

    private CacheManager songBoxUpdater;

    private ListCache listCache;

    private SettingsCache settingsCache;

    private MediaStatsLoaderManager mediaScanner;

    /**
     * Holds one TrendingCache per Feed value, created on demand by getTrendingCache; it stays null
     * until the first request, which lets updateSongInfo skip feeds that were never built.
     */
    private HashMap<Feed, TrendingCache> trendingCaches;

    private StockImageCache lyricArtCache;

    public CacheComponents(UserSession2 songboxApi, Context context,
            PreferenceTools preferences)
    {
        this.songboxApi = songboxApi;
        handler = new CacheHandler(this);
        this.context = context;
        this.preferences = preferences;
        // All execute calls queue on this single worker thread, which CacheThreadFactory names and
        // gives maximum priority.
        executor = Executors.newSingleThreadExecutor(new CacheThreadFactory(
                this));
    }

    public final BitmapMemoryCache getStore()
    {
        if (store == null)
        {
            store = new BitmapMemoryCache(context);
        }
        return store;
    }

    public final RemoteImageLoader getAlbumSource()
    {
        if (albumSource == null)
        {
            // Built over the shared memory store and storage cache, and creates either one if it
            // does not exist yet.
            albumSource = new RemoteImageLoader(getStore(),
                    getStorageCache());
        }
        return albumSource;
    }

    /**
     * Lazily created manager of the songbox list and playbacks caches.
     */
    public final CacheManager getSongBoxUpdater()
    {
        if (songBoxUpdater == null)
        {
            songBoxUpdater = new CacheManager(this);
        }
        return songBoxUpdater;
    }

    /**
     * Schedule a cache cleanup if the last one is more than a week old, then
     * load the media stats.
     */
    public final void refreshIfStale()
    {
        // A week is 604,800,000 ms, which still fits in an int before being added to the long. For
        // example, a last clean at time T schedules cleanup only once the current time passes T +
        // 604,800,000.
        long lastClean = preferences.getCacheLastCleanTime();
        if (lastClean + 1000 * 60 * 60 * 24 * 7 < System.currentTimeMillis())
        { // every week
            // Message code 1 is the one CacheHandler turns into a cleanup task; the 60,000 ms
            // delay defers it by one minute.
            handler.sendEmptyMessageDelayed(1, 1000 * 60);
        }

        // The media stats load runs on every call, whether or not a cleanup was scheduled.
        getMediaScanner().load();
    }

    public final ListCache getListCache()
    {
        if (listCache == null)
        {
            listCache = new ListCache(this);
        }
        return listCache;
    }

    public final SettingsCache getSettingsCache()
    {
        if (settingsCache == null)
        {
            settingsCache = new SettingsCache(this, preferences);
        }
        return settingsCache;
    }

    public final MediaStatsLoaderManager getMediaScanner()
    {
        if (mediaScanner == null)
        {
            mediaScanner = new MediaStatsLoaderManager(context);
        }
        return mediaScanner;
    }

    public final TrendingCache getTrendingCache(Feed type)
    {
        if (trendingCaches == null)
        {
            trendingCaches = new HashMap<Feed, TrendingCache>();
        }
        // The containsKey guard gives each Feed exactly one TrendingCache, built with this object
        // and the shared preferences.
        if (!trendingCaches.containsKey(type))
        {
            trendingCaches.put(type, new TrendingCache(this, type, preferences));
        }
        return trendingCaches.get(type);
    }

    public final void loadTrendingFeeds()
    {
        // Walks every Feed value, creating caches as needed, and asks each one for items with
        // arguments 0 and 8 and a fresh NoOpHandler per feed.
        Feed types[] = TrendingCache.Feed.values();
        for (Feed type : types)
        {
            getTrendingCache(type).requestItems(new NoOpHandler(this), 0,
                    8);
        }
    }

    public final void refreshTrendingFeeds()
    {
        Feed types[] = TrendingCache.Feed.values();
        for (Feed type : types)
        {
            // Feeds whose caches were never built are created here before refreshAll runs on them.
            getTrendingCache(type).refreshAll();
        }
    }

    public final void updateSongInfo(SongboxListItemInfo info)
    {
        // Only trending caches that already exist are updated. The songbox manager, by contrast,
        // is created if missing, so its list and playbacks caches always receive the item.
        if (trendingCaches != null)
        {
            for (Map.Entry<Feed, TrendingCache> cache : trendingCaches
                    .entrySet())
            {
                cache.getValue().updateItem(info);
            }
        }

        CacheManager cacheMgr = getSongBoxUpdater();
        cacheMgr.getSongboxListCache().updateItem(info);
        cacheMgr.getPlaybacksCache().updateItem(info);
    }

    public final LanguageCacheItem getPlaylistCache()
    {
        if (playlistCache == null)
        {
            playlistCache = new LanguageCacheItem(this);
        }
        return playlistCache;
    }

    public final void execute(Runnable command)
    {
        // Once the executor is shut down, commands are dropped without error. submit wraps each
        // command in a Future that is discarded here, so an exception thrown by the command is
        // held there and not reported.
        if (!executor.isShutdown())
        {
            executor.submit(command);
        }
    }

    final void postToUiThread(Runnable run)
    {
        // Runs the runnable on the handler's looper, which is the thread that constructed this
        // object.
        handler.post(run);
    }

    final SongBoxDbHelper getSongBoxCache()
    {
        // This helper is package-private, so only code in this package reaches the songbox
        // database.
        if (songBoxCache == null)
        {
            songBoxCache = new SongBoxDbHelper(context);
        }
        return songBoxCache;
    }

    public final UserSession2 getSongboxApi()
    {
        return songboxApi;
    }

    public final LyricsDbHelper getLyricsCache()
    {
        if (lyricsCache == null)
        {
            lyricsCache = new LyricsDbHelper(context);
        }
        return lyricsCache;
    }

    public final NewsDbHelper getNewsCache()
    {
        if (newsCache == null)
        {
            newsCache = new NewsDbHelper(context);
        }
        return newsCache;
    }

    public final UserProfileDbHelper getUserProfileCache()
    {
        if (userProfileCache == null)
        {
            userProfileCache = new UserProfileDbHelper(context);
        }
        return userProfileCache;
    }

    public final LanguageDbHelper getLanguageCache()
    {
        if (languageCache == null)
        {
            languageCache = new LanguageDbHelper(context);
        }
        return languageCache;
    }

    public final StockImageCache getLyricArtCache()
    {
        if (lyricArtCache == null)
        {
            lyricArtCache = new StockImageCache(this);
        }
        return lyricArtCache;
    }

    public final Context getContext()
    {
        return context;
    }

    public final int getAppVersionCode()
    {
        // Returns 0 when the package manager cannot find this package; the exception is only
        // logged.
        int version = 0;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context
                    .getPackageName(), 0);
            version = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.verboseWithThrowable("getAppVersionCode", e);
        }
        return version;
    }

    /* ImageHost implementation */

    @Override
    public final ResourceLoader getResourceLoader()
    {
        // This field holds the ResourceLoaderImpl that is handed out as the image host's resource
        // loader.
        if (resourceLoader == null)
        {
            resourceLoader = new ResourceLoaderImpl(context);
        }
        return resourceLoader;
    }

    @Override
    public final BitmapLoader getBitmapLoader()
    {
        if (downloader == null)
        {
            // The first call also builds the remote loader, album art cache, memory store and
            // storage cache, because each getter creates its own dependencies.
            downloader = new GenericImageLoaderImpl(getAlbumSource(),
                    getAlbumCache(), songboxApi);
        }
        return downloader;
    }

    @Override
    public final BitmapProcessor getBitmapProcessor()
    {
        if (requestManager == null)
        {
            // The scaler works over the same memory store that the loaders fill.
            requestManager = new GenericImageScalerImpl(getStore());
        }
        return requestManager;
    }

    @Override
    public final AlbumArtProvider getAlbumArtProvider()
    {
        // Returns the same AlbumArtCache instance as getAlbumCache, so image consumers and direct
        // callers share one album art cache.
        return getAlbumCache();
    }

    public final AlbumArtCache getAlbumCache()
    {
        if (albumCache == null)
        {
            albumCache = new AlbumArtCache(context,
                    getStorageCache(), getStore(), songboxApi);
        }
        return albumCache;
    }

    public final StorageCacheImpl getStorageCache()
    {
        if (storageCache == null)
        {
            storageCache = new StorageCacheImpl(context);
        }
        return storageCache;
    }

    public final StorageCacheImpl peekStorageCache()
    {
        // Returns the storage cache only if it has already been built, and null otherwise; unlike
        // getStorageCache, it never creates one.
        return storageCache;
    }
}
