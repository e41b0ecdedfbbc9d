/*
 * Forwards item drops from a songs list to AbsSongsListActivity.handleItemDrop, passing the view
 * and both positions through unchanged.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

final class SongsItemDropListener implements ItemDropListener {
        final AbsSongsListActivity activity;

        SongsItemDropListener(AbsSongsListActivity activity) {
                this.activity = activity;
        }

        @Override
        public final void onItemDrop(View v, int start, int end) {
                activity.handleItemDrop(v, start, end);
        }
}
