/*
 * Forwards item drops from the artists list to ArtistsListActivity.handleItemDrop, passing the
 * view and both positions through unchanged.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class ArtistsItemDropListener implements ItemDropListener {
        final ArtistsListActivity activity;
        
        ArtistsItemDropListener(ArtistsListActivity activity) {
                this.activity = activity;
        }
    

        @Override
        public final void onItemDrop(View v, int start, int end) {
                activity.handleItemDrop(v, start, end);
        }
}
