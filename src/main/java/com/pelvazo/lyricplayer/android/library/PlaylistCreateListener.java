/*
 * Handles a choice from the playlist selection dialog by adding the activity's content to a
 * playlist, first creating that playlist when the dialog asks for a new one.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionListener;

final class PlaylistCreateListener implements PlaylistSelectionListener {
        final ContextListActivity activity;
        
        PlaylistCreateListener(ContextListActivity activity) {
                this.activity = activity;
        }
        
        @Override
                public final void onPlaylistSelected(final int plId, final String name) {
                        int rowid = plId;
                        // -1 asks for a new playlist with the given name
                        if (-1 == plId) {
                                rowid = MediaStoreUtils.createPlaylist(
                                                this.activity.getActivity().getApplicationContext(), name);
                                // The music cache is refreshed before the add, so the new playlist
                                // is known to the cache.
                                this.activity.getMainActivity().getCacheService().getMusicCache().refresh();
                        }
                        // An existing playlist uses plId as is; a new one uses the row id returned
                        // by createPlaylist.
                        this.activity.addToPlaylist(rowid);
                }
}
