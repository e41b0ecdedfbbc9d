/*
 * Checks whether the currently typed screen name is available; ScreenNameTextWatcher schedules it
 * after typing pauses. For a non-empty handle, it shows the loading state, cancels any lookup
 * still pending and starts a new HandleLookupTask that reports to ScreenNameCheckCallback. An
 * empty handle is marked invalid at once.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.view.View;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.task.HandleLookupTask;

final class ScreenNameCheckRunnable implements Runnable {
    final ChangeScreenNameActivity activity;

    ScreenNameCheckRunnable(ChangeScreenNameActivity changeScreenNameActivity) {
        activity = changeScreenNameActivity;
    }

    @Override
    public final void run() {
        if(StringUtils.isNotEmpty(this.activity.handle)) {
            this.activity.validationIndicator.setVisibility(View.VISIBLE);
            this.activity.validationIndicator.showLoading();

            // Only one lookup is kept pending; the previous task is cancelled before its
            // replacement is stored.
            if(this.activity.pendingTask != null) {
                this.activity.pendingTask.cancel();
            }

            this.activity.pendingTask = new HandleLookupTask(new ScreenNameCheckCallback(this), ChangeScreenNameActivity.mainActivityOf(this.activity).getTwapiClient(),
                    this.activity.handle);
            this.activity.pendingTask.execute();
        } else {
            this.activity.validationIndicator.setVisibility(View.VISIBLE);
            this.activity.validationIndicator.showInvalid();
        }

    }
}
