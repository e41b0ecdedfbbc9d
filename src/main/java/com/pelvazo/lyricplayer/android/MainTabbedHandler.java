/*
 * Handler for the main tabbed activity that catches message code 1 before normal dispatch and
 * refreshes the activity's UI and ad state.
 */
package com.pelvazo.lyricplayer.android;

import android.os.Handler;
import android.os.Message;

final class MainTabbedHandler extends Handler {
    final MainTabbedActivity activity;

    MainTabbedHandler(MainTabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message message) {
        switch (message.what) {
            case 1:
                // Skipped while the activity is stopped. The message is consumed either way and
                // never reaches handleMessage.
                if (!activity.stopped) {
                    MainTabbedActivity.refreshUiState(activity);
                    MainTabbedActivity.refreshAdState(activity);
                }
                return;

            default:
                // Other codes follow normal Handler dispatch, including posted callbacks.
                super.dispatchMessage(message);
                break;
        }
    }
}
