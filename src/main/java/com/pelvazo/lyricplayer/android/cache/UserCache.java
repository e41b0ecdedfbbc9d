/*
 * Groups the caches tied to the current user, each built lazily with the shared DataCache on its
 * first get, and offers one call that clears them all and one that marks the active song box feed
 * for refresh.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.lyricplayer.android.cache.module.PlayerModuleCache;

public class UserCache {
    private DataCache mDataCache;
    private CacheMentions mCacheMentions;
    private ActiveSongBoxCache mSongBoxCache;
    private SongBoxPlaybacksCache mSongBoxPlaybacks;
    private NewsCache mNewsCache;
    private PlayerModuleCache mPlayerModuleCache;
    
    public UserCache(DataCache dataCache) {
        mDataCache = dataCache;
    }

    /**
     * clear user cache
     */
    public void clear() {
        // Goes through the getters, so a cache never used before is created just to be cleared.
        getActiveSongBoxCache().clearData();
        getSongBoxPlaybacksCache().clearData();
        getPlayerModuleCache().clearData();
        getNewsCache().clearData();
        getCacheMentions().clearData();
    }
    
    public ActiveSongBoxCache getActiveSongBoxCache() {
        if (mSongBoxCache == null) {
            mSongBoxCache = new ActiveSongBoxCache(mDataCache);
        }
        return mSongBoxCache;
    }
    
    public SongBoxPlaybacksCache getSongBoxPlaybacksCache() {
        if (mSongBoxPlaybacks == null) {
            mSongBoxPlaybacks = new SongBoxPlaybacksCache(mDataCache);
        }
        return mSongBoxPlaybacks;
    }

    public PlayerModuleCache getPlayerModuleCache() {
        if (mPlayerModuleCache == null) {
            mPlayerModuleCache = new PlayerModuleCache(mDataCache);
        }
        return mPlayerModuleCache;
    }
    
    public NewsCache getNewsCache() {
        if (mNewsCache == null) {
            mNewsCache = new NewsCache(mDataCache);
        }
        return mNewsCache;
    }
    
    public void markFeedForRefresh() {
        // Only the active song box cache is affected; it is told to ignore its refresh interval on
        // the next load.
        getActiveSongBoxCache().setIgnoreRefreshInterval(true);
    }

    public CacheMentions getCacheMentions() {
        if (mCacheMentions == null) {
            mCacheMentions = new CacheMentions(mDataCache);
        }
        return mCacheMentions;
    }
}
