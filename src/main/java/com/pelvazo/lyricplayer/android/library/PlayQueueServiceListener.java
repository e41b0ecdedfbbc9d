/*
 * Relays media service notifications to a PlayQueueListActivity. Status changes update the play
 * state, combined status and queue changes also update the queue position, and queue changes
 * reload the queue.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.activity.MainStatusListener;

final class PlayQueueServiceListener implements MainStatusListener {

        final PlayQueueListActivity activity;
        
        PlayQueueServiceListener(PlayQueueListActivity activity) {
                this.activity = activity;
        }

        @Override
        public final void onStatusAndQueueChanged(final MPDStatus status) {
                activity.updatePlayState();
                // The play state is refreshed before the queue position.
                this.activity.updateQueuePosition();
        }

        @Override
        public final void onStatusChanged(final MPDStatus status) {
                activity.updatePlayState();
        }

        @Override
        public final void onPlayQueueChanged() {
                Log.info("PlayQueueListActivity::mServiceListener::onPlayQueueChanged");
                activity.refreshQueue();
        }
}
