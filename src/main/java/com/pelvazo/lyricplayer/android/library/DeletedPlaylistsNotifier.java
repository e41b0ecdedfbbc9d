/*
 * Deletes the playlist whose id is the first value of the activity's selection. It then shows the
 * deleted row count in a plural-aware toast, invalidates the cached playlists and reloads the
 * list.
 */
package com.pelvazo.lyricplayer.android.library;

import android.widget.Toast;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.R;

final class DeletedPlaylistsNotifier implements Runnable
{
    final ContextListActivity activity;

    DeletedPlaylistsNotifier(ContextListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // actually perform deletion
        int rowsDeleted = MediaStoreUtils.deletePlaylist(activity.getActivity().getApplicationContext(),
                activity.selection.getFirst());
        // Zero deleted rows still produce a toast, because the count only chooses the plural form.
        String toastMessage = activity.getResources().getQuantityString( R.plurals.N_playlists_deleted,
                rowsDeleted );					Toast.makeText(activity.getActivity(), toastMessage,
                Toast.LENGTH_SHORT).show();
        // This runs before reload(), so the cached playlist list is dropped before the list is
        // rebuilt.
        ContextListActivity.access$2100(activity).getMediaCache().getPlaylists().invalidate();
        activity.reload();
    }
}
