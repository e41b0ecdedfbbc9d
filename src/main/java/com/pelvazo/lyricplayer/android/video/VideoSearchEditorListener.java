/*
 * Handles the done action on the video title field that VideoListItemFactory sets up. It reaches
 * the activity through the factory's activity field and calls MainVideoActivity.access$2900 with
 * it.
 */
package com.pelvazo.lyricplayer.android.video;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class VideoSearchEditorListener implements TextView.OnEditorActionListener {

    final VideoListItemFactory owner;

    VideoSearchEditorListener(VideoListItemFactory f) {
        owner = f;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for every action keeps the field's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            MainVideoActivity.access$2900(owner.activity);
        }

        return false;
    }

}
