/*
 * Finishes the +1 activity whenever the view it is attached to is clicked.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.view.View;

final class CloseOnClickListener implements View.OnClickListener {
    final GooglePlayPlusOneActivity activity;

    CloseOnClickListener(GooglePlayPlusOneActivity plusOneActivity) {
        activity = plusOneActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
