/*
 * Once the player service connects, reads the song of its current track and opens a share screen
 * for it with no title. A remote failure while reading the track is logged and the share is
 * skipped.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PostShareCommandListener implements PlayerServiceCallback {
    final MainMenuHandler owner;

    PostShareCommandListener(MainMenuHandler handler) {
        owner = handler;
    }

    @Override
    public void onPlayerConnected(IPelvaZoMPD player) {
        try {
            Song song = player.getCurrentTrack().getSong();
            PostFragment postFragment = new PostFragment();
            postFragment.shareSongWithLyrics(song, null);
            // The share screen is opened through the menu handler's activity navigator, as on the
            // direct NowPlaying path.
            owner.activity.getScreenNavigator().showFragment(postFragment);
        } catch (RemoteException e) {
            Log.verboseWithThrowable("Share: Could not get current song for sharing.  Igorning command", e);
        }
    }
}
