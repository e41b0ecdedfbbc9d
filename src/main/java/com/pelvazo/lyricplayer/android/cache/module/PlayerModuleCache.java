/*
 * Fetches player modules for a song through an LRU cache that holds at most three results in
 * memory. getModules fills a ModuleRequestData from the song, the default locale tag, the device
 * id and the app version. It then passes a ModuleHandler to the base getData, and ModuleCacheItem
 * reads the request back from that handler when it goes to the network. Modules are never stored
 * in the database, so clearDB has nothing to remove.
 */
package com.pelvazo.lyricplayer.android.cache.module;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.model.ModuleRequestData;
import com.pelvazo.common.twapi.model.ModuleResult;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.BaseCacheLruItems;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;

public class PlayerModuleCache extends BaseCacheLruItems<ModuleKey, ModuleResult, CancellableHandler<ModuleResult>>
{
    // TODO: turn this into a byte size limit
    private static final int MAX_MODULES_IN_MEMORY = 3;
    
    private DataCache mDataCache;
    
    public PlayerModuleCache(DataCache dataCache)
    {
        super(MAX_MODULES_IN_MEMORY);
        mDataCache = dataCache;
    }
    
    public Cancellable getModules(Song song, int modulesSinceUpgrade, CacheDataHandler<ModuleResult> notifier) 
    {
        // The language is read from the default locale on every call, so a locale change yields a
        // different key and a separate cache item.
        String lang = AndroidUtils.getIETFLanguageTagForDefaultLocale();
        
        // build request data
        ModuleRequestData request = new ModuleRequestData();
        request.setArtist(song.artist);
        request.setTitle(song.title);
        request.setDeviceId(mDataCache.getProtocol().getDeviceId());
        request.setLanguage(lang);
        request.setAppVersion(String.valueOf(mDataCache.getAppVersionCode()));
        request.setModulesSinceUpgrade(modulesSinceUpgrade);
        
        // The key omits artist, title and modulesSinceUpgrade, so calls for the same song id and
        // language share one item even when those fields differ.
        ModuleKey mk = new ModuleKey(song.song_id, lang);
        ModuleHandler handler = new ModuleHandler(notifier, request);
        
        // try to get it from local storage, and rely on the cache item to
        // go back to the network if we need the latest
        getData(mk, handler);        
        return handler;
    }

    @Override
    protected BaseCacheItem<ModuleResult, CancellableHandler<ModuleResult>> create(ModuleKey key,
            CancellableHandler<ModuleResult> handler)
    {
        // Neither key nor handler is passed in; the item sees requests only through the handlers
        // queued on it.
        ModuleCacheItem item = new ModuleCacheItem(mDataCache);
        return item;
    }

    @Override
    protected void clearDB() {
        // we never save modules to the DB
        
    }

}
