/*
 * Forwards item drops from the playlist list to PlaylistListActivity.handleItemDrop, passing the
 * view, start and end through unchanged and storing no state here.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class PlaylistItemDropListener implements ItemDropListener {
        final PlaylistListActivity activity;
        
        PlaylistItemDropListener(PlaylistListActivity activity) {
                this.activity = activity;
        }

        @Override
        public final void onItemDrop(final View view, final int start, final int end) {
                activity.handleItemDrop(view, start, end);
        }
}
