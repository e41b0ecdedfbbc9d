/*
 * Gets lyrics for a song in a given language through an LRU cache that holds at most three lyric
 * items in memory. getLyrics builds a LyricsRequest carrying the device id, keys it by the song's
 * context song and the request's language code, and hands a LyricHandler to the base getData. The
 * LyricCacheItem for that key decides between storage and network. updateLyrics pushes
 * user-supplied lyrics only into an item that is already held, and clearDB empties the lyric table
 * on the DataCache's database path.
 */
package com.pelvazo.lyricplayer.android.cache.lyric;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricsRequest;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.BaseCacheLruItems;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

public class LyricCache extends BaseCacheLruItems<LyricKey, Lyric, LyricHandler<Lyric>>
{
    // TODO: turn this into a byte size limit
    private static final int MAX_LYRICS_IN_MEMORY = 3; 
    
    private DataCache mDataCache;
    private PreferenceTools mPreferences;
    
    public LyricCache(DataCache dataCache, PreferenceTools preferences)
    {
        super(MAX_LYRICS_IN_MEMORY);
        mDataCache = dataCache;
        mPreferences = preferences;
    }
    
    public Cancellable getLyrics(Song song, String langCode, CacheDataHandler<Lyric> notifier)
    {
        Log.d("LyricCache::getLyrics " + langCode + " " + song);
        
        // build request
        LyricsRequest request = new LyricsRequest(song, langCode);
        request.setDeviceId(mDataCache.getProtocol().getDeviceId());

        // LyricKey compares language codes ignoring case, so requests for "EN" and "en" of one
        // song share a single cache item.
        LyricKey lk = new LyricKey(song.getContextSong(), request.getLanguageCode());
        LyricHandler<Lyric> handler = new LyricHandler<Lyric>(request, notifier);
        
        // try to get it from local storage, and rely on the cache item to
        // check if time expired, and go back to the network if updates are needed
        getData(lk, handler);        
        // The handler is also the Cancellable, which lets the caller cancel this one request while
        // other handlers queued on the same item remain.
        return handler;
    }
    
    public void updateLyrics(Song song, String langCode, Lyric lyric)
    {
        Log.d("LyricCache::updateLyrics " + langCode + " " + song);
        LyricKey lk = new LyricKey(song.getContextSong(), langCode);
        // The cast holds because create only ever builds LyricCacheItem; when no item is held for
        // the key, the lyric is dropped rather than creating one.
        LyricCacheItem item = (LyricCacheItem)getItem(lk);
        
        if(item != null)
            item.setDataFromUser(lyric, null);
    }

    @Override
    protected BaseCacheItem<Lyric, LyricHandler<Lyric>> create(LyricKey key,
            LyricHandler<Lyric> handler) {
        // The handler argument is unused here; the item reads each request later from the handlers
        // queued on it.
        LyricCacheItem item = new LyricCacheItem(mDataCache, key);
        return item;
    }
    
    @Override
    protected void clearDB()
    {
        // The empty goes through runDBOperation rather than running on the calling thread.
        mDataCache.runDBOperation(new Runnable()
        {
            @Override
            public void run() {
                mDataCache.getLyricCacheDB().emptyCache();
            }
        });
    }
}
