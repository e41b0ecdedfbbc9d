/*
 * Songbox details screen that loads its list through an ActiveSongboxTask made with three false
 * flags. When results arrive, any update whose id matches an item already in the backing data
 * replaces that item in place, and then the results are passed to onListDataReceived. When a
 * twobble id is present, it is handed to the task and last-seen caching is turned off. A cache
 * request runs the same live fetch.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.List;

public class SongDetailsActivity extends ActiveSongboxActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.listeners_list_scrollable;
    }

    @Override
    protected String getCodeName() {
        return "119";
    }

    @Override
    public UserTask<?, ?, ?> retrieveDataFromCache() {
        return retrieveData();
    }

    @Override
    protected UserTask<?, ?, ?> retrieveData() {
        // The anonymous subclass ties the task's callbacks back to this activity.
        final ActiveSongboxTask task = new ActiveSongboxTask(this, false, false, false) {

            @Override
            public void onResults(final List<SongboxListItemInfo> results) {
                final List<SongboxListItemInfo> updates = this.getUpdates();
                final List<SongboxListItemInfo> backingData = SongDetailsActivity.this.getBackingData();

                // Replacement only runs when both lists are non-empty. For each backing item, the
                // first update with an equal id replaces it: backing ids a, b, c with an update
                // for b give a, new b, c.
                if ((updates != null) && (backingData != null) && !updates.isEmpty() && !backingData.isEmpty()) {
                    int i, j;
                    for (i = 0; i < backingData.size(); i++) {
                        for (j = 0; j < updates.size(); j++) {
                            if (updates.get(j).getBaseInfo().get("id")
                                    .equals(backingData.get(i).getBaseInfo().get("id"))) {
                                backingData.set(i, updates.get(j));
                                break;
                            }
                        }
                    }
                }
                SongDetailsActivity.this.onListDataReceived(results);
            }

            @Override
            protected void onError(final Throwable error, final String... sArgs) {
                Log.e("Error retreiving data", error);
                // Failures are logged and shown as a communication error instead of delivering any
                // list.
                SongDetailsActivity.this.showCommunicationError(false);
            }
        };
        final String twobbleId = this.getTwobbleId();
        if (twobbleId != null) {
            // Last-seen caching is switched off only when a specific twobble id is being shown.
            task.setShouldCacheLastSeen(false);
            task.setTwobbleId(twobbleId);
        }

        task.execute();
        // The started task is returned so the caller can keep a handle on it.
        return task;
    }

    @Override
    public String getActivityTag() {
        return "songbox_details";
    }

}
