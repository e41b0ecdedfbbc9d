/*
 * Handles item actions in the video library list. It asks the activity to show an item menu for
 * the acted-on view and passes a VideoItemMenuCallback that remembers the row position.
 */
package com.pelvazo.lyricplayer.android.video;

import android.view.View;

import com.pelvazo.lyricplayer.android.adapters.ItemActionListener;

final class VideoLibraryItemClickListener implements ItemActionListener {

    final VideoLibraryActivity activity;
    VideoLibraryItemClickListener(final VideoLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemAction(View view, int position) {
        activity.showItemMenu(new VideoItemMenuCallback(this, position), view);
    }

}
