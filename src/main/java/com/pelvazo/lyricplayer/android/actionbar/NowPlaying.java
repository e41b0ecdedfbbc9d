/*
 * Lets callers ask for the current song and title without depending on the class that implements
 * it.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.pelvazo.common.model.Song;

public interface NowPlaying {
    public Song getCurrentSong();
    public String getCurrentTitle();
}
