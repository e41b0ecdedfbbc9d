/*
 * Forwards item drops from an albums list to AbsAlbumsListActivity.handleItemDrop, passing the
 * view and both positions through unchanged.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class AlbumsItemDropListener implements ItemDropListener {
        final AbsAlbumsListActivity activity;
        
        AlbumsItemDropListener(AbsAlbumsListActivity activity) {
                this.activity = activity;
        }
        
        @Override
        public final void onItemDrop(final View view, final int start, final int end) {
                activity.handleItemDrop(view, start, end);
        }
}
