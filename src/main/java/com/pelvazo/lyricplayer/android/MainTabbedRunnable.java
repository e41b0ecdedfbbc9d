/*
 * Shows the activity's overlay when run, unless the activity is finishing.
 */
package com.pelvazo.lyricplayer.android;

final class MainTabbedRunnable implements Runnable {
    final MainTabbedActivity activity;

    MainTabbedRunnable(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.getOverlay().show();
        }
    }
}
