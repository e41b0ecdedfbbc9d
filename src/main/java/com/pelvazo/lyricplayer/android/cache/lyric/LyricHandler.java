/*
 * Pairs a LyricsRequest with the caller's CacheDataHandler, so LyricCacheItem can read the request
 * back from its queued handlers when it loads.
 */
package com.pelvazo.lyricplayer.android.cache.lyric;

import com.pelvazo.common.twapi.model.LyricsRequest;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;

public class LyricHandler<L> extends CancellableHandler<L> {
    private LyricsRequest mRequest;
    
    public LyricHandler(LyricsRequest request, CacheDataHandler<L> handler)
    {
        super(handler);
        mRequest = request;
    }
    
    public LyricsRequest getRequest()
    {
        return mRequest;
    }
}
