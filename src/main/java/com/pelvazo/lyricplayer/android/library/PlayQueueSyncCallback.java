/*
 * Shows the main activity's progress indicator while a play queue task runs, then hides it and
 * refreshes the queue list when the task finishes.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.listener.AsyncTaskBase;

final class PlayQueueSyncCallback extends AsyncTaskBase {
        final PlayQueueListActivity activity;
        
        PlayQueueSyncCallback(PlayQueueListActivity activity) {
                this.activity = activity;
        }
        
        @Override
        public final void onFinished() {
                // Progress is hidden before refreshQueue starts, not after it returns.
                activity.getMainActivity().getProgressController().setProgressVisible(false);
                activity.refreshQueue();
        }
        
        @Override
        public final void onStarted() {
                activity.getMainActivity().getProgressController().setProgressVisible(true);
        }
}
