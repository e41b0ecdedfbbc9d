/*
 * Callback that receives one loaded Song, which can be null when no song could be loaded.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.model.Song;

interface SongCallback
{
    void onSong(Song song);
}
