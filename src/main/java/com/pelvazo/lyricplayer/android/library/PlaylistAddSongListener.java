/*
 * Handles a playlist selection by renaming playlist plId to the chosen name through
 * MediaStoreUtils, then reloading the activity's list so that it shows the new name.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionListener;

final class PlaylistAddSongListener implements PlaylistSelectionListener {
        final ContextListActivity activity;
        
        PlaylistAddSongListener(ContextListActivity activity) {
                this.activity = activity;
        }
        
        @Override
        public final void onPlaylistSelected(final int plId, final String name) {
                MediaStoreUtils.renamePlaylist(this.activity.getActivity(), name, plId);
                this.activity.reload();
        }
}
