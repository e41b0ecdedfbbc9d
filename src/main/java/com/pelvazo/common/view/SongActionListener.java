package com.pelvazo.common.view;

import com.pelvazo.common.model.Song;

/**
 * Listener for song actions.
 */
public interface SongActionListener
{
    /** Notifies the listener that a song action occurred */
    abstract void onSongSelected(Song song, String context);

    /** Notifies the listener that the song action was cleared */
    abstract void onCleared();
}
