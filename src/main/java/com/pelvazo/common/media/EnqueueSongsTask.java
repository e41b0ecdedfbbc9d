/*
 * Defers playing the given songs: when run, it turns them into song ids and has the controller
 * play them at the stored position.
 */
package com.pelvazo.common.media;

import com.pelvazo.common.model.Song;

final class EnqueueSongsTask implements Runnable {

    final MPDController controller;
    private final Song[] songs;
    private final int position;

    EnqueueSongsTask(MPDController controller, Song[] songs, int position) {
        this.controller = controller;
        this.songs = songs;
        this.position = position;
    }
    
    @Override
    public final void run() {
        this.controller.playSongIdsAt(SongIdPlaylist.toIds(this.songs), this.position);
    }
}
