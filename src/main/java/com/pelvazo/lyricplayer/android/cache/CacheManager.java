/*
 * Holds one lazily created instance of each shared cache, all built from the same CacheComponents,
 * and offers a single call that resets them together.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.lyricplayer.android.cache.lyrics.LyricsCache;

/**
 * For clearing and refreshing cached data
 */
public final class CacheManager {

    private CacheComponents context;

    private ActiveSongBoxCache songboxListCache;
    private PlaybacksCache playbacksCache;
    private LyricsCache lyricsCache;
    private MentionsCache mentionsCache;

    private NewsFeedCacheItem metadataCache;

    public CacheManager(CacheComponents context) {
        this.context = context;
    }

    /**
     * The songbox, playbacks and metadata caches are refreshed, while lyrics are cleared and
     * mentions emptied. Calling this first creates any cache not yet built.
     */
    public final void refreshAll() {
        getSongboxListCache().refreshAll();
        getPlaybacksCache().refreshAll();
        getLyricsCache().clear();
        getMetadataCache().refreshAll();
        getMentionsCache().clearMentions();
    }

    /**
     * Each getter creates its cache once on the first call and returns that same instance
     * afterwards.
     */
    public final ActiveSongBoxCache getSongboxListCache() {
        if (songboxListCache == null) {
            songboxListCache = new ActiveSongBoxCache(context);
        }
        return songboxListCache;
    }

    public final PlaybacksCache getPlaybacksCache() {
        if (playbacksCache == null) {
            playbacksCache = new PlaybacksCache(context);
        }
        return playbacksCache;
    }

    public final LyricsCache getLyricsCache() {
        if (lyricsCache == null) {
            lyricsCache = new LyricsCache(context);
        }
        return lyricsCache;
    }

    public final MentionsCache getMentionsCache() {
        if (mentionsCache == null) {
            mentionsCache = new MentionsCache(context);
        }
        return mentionsCache;
    }

    public final NewsFeedCacheItem getMetadataCache() {
        if (metadataCache == null) {
            metadataCache = new NewsFeedCacheItem(context);
        }
        return metadataCache;
    }

    /**
     * Hint that the songbox needs to be refreshed
     */
    public final void refreshSongboxList() {
        // This only marks the songbox cache dirty; no fetch starts here.
        getSongboxListCache().setDirty(true);
    }

}
