/*
 * Forwards item drops in the play queue list to its PlayQueueListActivity.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class PlayQueueItemDropListener implements ItemDropListener {
        final PlayQueueListActivity activity;
        
        PlayQueueItemDropListener(PlayQueueListActivity activity) {
                this.activity = activity;
        }
        
        @Override
        public final void onItemDrop(final View view, final int start, final int end) {
                // Stored before handleItemDrop runs, so the handler and later code can read where
                // the item landed.
                activity.dropPosition = end;
                activity.handleItemDrop(view, start, end);
        } 
}
