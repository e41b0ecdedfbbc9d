/*
 * Handles search-button clicks by calling MainVideoActivity.access$2900, the same call
 * VideoSearchEditorListener makes on the done action.
 */
package com.pelvazo.lyricplayer.android.video;

import android.view.View;

final class VideoSearchClickListener implements View.OnClickListener {

    final MainVideoActivity activity;

    VideoSearchClickListener(final MainVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainVideoActivity.access$2900(activity);
    }

}
