/*
 * Deferred action that plays the whole song array through a player helper created from the owner's
 * activity when the task runs.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.Song;

final class PlaySongsTask implements Runnable {
 
        final IntentHandler owner;
	    private final Song[] songs;

        PlaySongsTask(IntentHandler owner, Song[] songs) {
                this.owner = owner;
                this.songs = songs;
        }

        @Override
        public final void run() {
                owner.mainActivity.getMediaPlayerHelper().startPlayingMusic(songs, 0);
        }
}
