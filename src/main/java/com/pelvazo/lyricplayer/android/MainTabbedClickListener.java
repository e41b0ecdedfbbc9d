/*
 * Forwards any click on the attached view to the activity's main-layout click handling.
 */
package com.pelvazo.lyricplayer.android;

import android.view.View;

final class MainTabbedClickListener implements View.OnClickListener {
    final MainTabbedActivity activity;

    MainTabbedClickListener(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.notifyMainLayoutClicked();
    }
}
