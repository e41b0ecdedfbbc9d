/*
 * Builds the list adapter for lyric lines in the full-screen activity, pairing the lyric's lines
 * with the given callback.
 */
package com.pelvazo.lyricplayer.android.player;

import android.widget.ListAdapter;

import com.pelvazo.common.model.AbsLyricViewController.SongLyric;
import com.pelvazo.common.view.AdapterCallback;
import com.pelvazo.common.view.ListAdapterFactory;
import com.pelvazo.lyricplayer.android.adapters.LyricLinesAdapter;

final class LyricAdapterFactory implements ListAdapterFactory
{
    final AbsLyricFullScreenActivity activity;

    private LyricAdapterFactory(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    /**
     * The byte argument is ignored, and this constructor only delegates to the private one.
     */
    LyricAdapterFactory(AbsLyricFullScreenActivity parent, byte unused)
    {
        this(parent);
    }

    @Override
    public final ListAdapter createAdapter(SongLyric lyric, AdapterCallback callback)
    {
        // The inflater comes from the activity's getLayoutInflater, called with a null saved
        // state.
        return new LyricLinesAdapter(activity.getLayoutInflater(null), lyric.getLines(), callback);
    }
}
