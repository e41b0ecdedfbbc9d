/*
 * Adapts lyric service cache events to FetchLyricController.onLyricResult, passing either the
 * error or the lyric and null for the other.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

final class LyricFetchCallback implements CacheListener
{
    final FetchLyricController controller;

    LyricFetchCallback(FetchLyricController parent)
    {
        this.controller = parent;
    }

    @Override
    public final void onError(NetworkDataError dataError, int status)
    {
        controller.onLyricResult(dataError, null);
    }

    /**
     * Start and finish events need no action here.
     */
    @Override
    public final void onStart()
    {
    }

    @Override
    public final void onSuccess(Object value)
    {
        // The value must be a Lyric; any other type throws ClassCastException at this cast.
        Lyric lyric = (Lyric)value;
        controller.onLyricResult(null, lyric);
    }

    @Override
    public final void onFinish()
    {
    }
}
