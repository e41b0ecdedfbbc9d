/*
 * Handles editor actions on a top-songs search field: when the keyboard reports the done action,
 * it calls MainTopSongsActivity.access$2100 with the owning activity.
 */
package com.pelvazo.lyricplayer.android.video;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TopSongsSearchEditorListener implements TextView.OnEditorActionListener {

    final MainTopSongsActivity activity;
    
    TopSongsSearchEditorListener(final MainTopSongsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every other action is ignored, and returning false lets the field run its default
        // handling as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            MainTopSongsActivity.access$2100(activity);
        }
        
        return false;
    }

}
