/*
 * Applies a drag-and-drop reorder in the play queue list to the media service's queue, then
 * reloads the list while keeping its view state.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Parcelable;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.AbsDragAndDropListView;
import com.pelvazo.common.view.OnReorderListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PlayQueueReorderListener implements OnReorderListener {
        
        final PlayQueueListActivity activity;
        private final AbsDragAndDropListView listView;
        
        PlayQueueReorderListener(PlayQueueListActivity activity, AbsDragAndDropListView lv) {
                this.activity = activity;
                this.listView = lv;
        }

        @Override
        public final void onReorder(final int from, final int to) {
                // A move to from itself or to from + 1 counts as no change and is skipped; for
                // example from 3 to 4 does nothing, while from 3 to 1 or from 3 to 5 is sent.
                if ((from != to) && (from + 1 != to)) {
                        // Captured before refreshQueue so that the list's state can be put back
                        // after the reload.
                        final Parcelable state = this.listView.onSaveInstanceState();
                        final IPelvaZoMPD mpd = this.activity.getMpdService();
                        if (mpd != null) {
                                try {
                                        mpd.moveSongTo(from, to);
                                } catch (Exception e) {
                                        Log.verboseWithThrowable("Failed to reorder playlist", e);
                                }
                        }
                        // Runs even when the service is missing or the move failed, so the list is
                        // reloaded either way.
                        this.activity.refreshQueue();
                        this.listView.onRestoreInstanceState(state);
                }
        }
       
}
