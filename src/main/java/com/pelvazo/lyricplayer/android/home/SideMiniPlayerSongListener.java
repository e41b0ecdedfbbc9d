/*
 * Passes each Song this callback receives to SideMiniPlayer.updateSong with the bound mini player;
 * a null song is passed on unchanged.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideMiniPlayerSongListener implements ValueCallback<Song> {
    final SideMiniPlayer player;

    SideMiniPlayerSongListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Song song) {
        SideMiniPlayer.updateSong(this.player, song);
    }
}
