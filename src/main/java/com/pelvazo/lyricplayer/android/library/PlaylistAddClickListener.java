/*
 * Turns a click on the add view into a drop reported to the playlist activity's own item drop
 * listener.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class PlaylistAddClickListener implements View.OnClickListener {
        final PlaylistListActivity activity;
        
        PlaylistAddClickListener(PlaylistListActivity activity) {
                this.activity = activity;
        }
        
        /**
         * The special playlist id goes in as the start position, with 1 as the end.
         */
        @Override
        public final void onClick(final View view) {
                // -542546 is the id of the special playlist
                this.activity.itemDropListener.onItemDrop(view, -542546, 1);
        }
}
