/*
 * Receives remote-control metadata callbacks and turns them into Song objects for
 * ExternalMusicService, posting each one to the service's handler as a SongMetadataTask.
 * setCurrentClientId decides whether the current publisher is another app, and metadata from this
 * app's own package is dropped. Playback-state, control-flag and artwork callbacks are accepted
 * and ignored.
 */
package com.pelvazo.lyricplayer.android.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.pelvazo.common.model.Song;

final class MediaTransportCallback extends android.media.a {

    final ExternalMusicService service;
    /**
     * Starts true, so metadata that arrives before any setCurrentClientId call is still processed.
     */
    private boolean isActiveClient = true;

    MediaTransportCallback(final ExternalMusicService svc) {
        service = svc;
    }

    @Override
    public final void setCurrentClientId(final int clientId, final PendingIntent broadcast, boolean clearing) throws RemoteException {
        // metadata published by this application itself is ignored
        isActiveClient = broadcast == null
                || !service.getApplicationContext().getPackageName().equals(broadcast.getTargetPackage());
    }

    @Override
    public final void setPlaybackState(int state, int position, long transportControlFlags) throws RemoteException {

    }

    @Override
    public final void setTransportControlFlags(int clientId, int transportControlFlags) throws RemoteException {
    }

    @Override
    public final void setMetadata(int clientId, Bundle metadata) throws RemoteException {
        updateMetadata(metadata);
    }

    @Override
    public final void setArtwork(int clientId, Bitmap bitmap) throws RemoteException {

    }

    @Override
    public final void setAllMetadata(int clientId, Bundle metadata, Bitmap bitmap) throws RemoteException {
        updateMetadata(metadata);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMetadata(Bundle metadata) {
        if (isActiveClient) {
            Song song = new Song();
            // The artist comes from key "2", falling back to key "13" only when "2" is absent.
            song.artist = metadata.getString("2");
            if (null == song.artist) {
                song.artist = metadata.getString("13");
            }
            song.title = metadata.getString("7");
            song.album = metadata.getString("1");
            // Posted to the service's handler rather than run in place.
            service.handler.post(new SongMetadataTask(this, song));
        }
    }
}
