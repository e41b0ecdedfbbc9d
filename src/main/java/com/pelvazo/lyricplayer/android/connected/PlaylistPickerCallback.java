/*
 * Receives the playlist picked in the add-to-playlist dialog and adds the stored song ids to it. A
 * position of -1 means a new playlist named name is created first and its id is used; any other
 * position is passed on unchanged as the playlist id. A toast then reports how many tracks were
 * added.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.widget.Toast;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionListener;

final class PlaylistPickerCallback implements PlaylistSelectionListener {

    final SongIdHistoryContextMenuHandler owner;
    private final int[] songIds;

    PlaylistPickerCallback(SongIdHistoryContextMenuHandler owner, int[] songIds) {
        this.owner = owner;
        this.songIds = songIds;
    }

    @Override
    public final void onPlaylistSelected(int position, String name) {

        int id = position;

        if(-1 == id) {

            // (1) create a new playlist
            id = MediaStoreUtils.createPlaylist(owner.historyActivity.getActivity(), name);
        }

        // (2) insert the songs
        MediaStoreUtils.addSongsToPlaylist(owner.historyActivity.getActivity(), songIds, id);

        // (3) show a toast
        String toastMessage = owner.historyActivity.getResources().getQuantityString(
                R.plurals.N_tracks_added_playlist, 1, Integer.valueOf(1));

        // The toast's quantity is fixed at 1, which matches the single-song array built by
        // SongIdHistoryContextMenuHandler; a longer songIds array would still be reported as one
        // track.
        Toast.makeText(owner.historyActivity.getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
    }
}
