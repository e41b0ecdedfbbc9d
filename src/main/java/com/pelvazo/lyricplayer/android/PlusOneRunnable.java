/*
 * Opens the Google Play +1 activity from the main activity and records in preferences that it was
 * shown.
 */
package com.pelvazo.lyricplayer.android;

import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.GooglePlayPlusOneActivity;

final class PlusOneRunnable implements Runnable {
    final MainTabbedActivity activity;

    PlusOneRunnable(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.debug("MainTabbedActivity::onUiShown::showplusone::run: ");
        Intent intent = new Intent(activity.getApplicationContext(), GooglePlayPlusOneActivity.class);
        // The mark is written only after startActivity returns. If starting throws, the screen is
        // not recorded as shown.
        activity.startActivity(intent);
        activity.getPreferenceTools().setPlusOneShown(true);
    }
}
