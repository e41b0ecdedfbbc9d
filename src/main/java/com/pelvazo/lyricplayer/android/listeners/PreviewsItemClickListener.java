/*
 * Turns a dropped item on the previews history screen into an options menu for that preview.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.lyricplayer.android.adapters.PreviewsAdapter;
import com.pelvazo.lyricplayer.android.common.db.PreviewInfo;
import com.pelvazo.lyricplayer.android.library.ItemDropListener;

/*package*/ final class PreviewsItemClickListener
        implements ItemDropListener {
    final PreviewsHistoryActivity activity;
    PreviewsItemClickListener(final PreviewsHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDrop(View v, int id, int index) {
        // Does nothing while the activity has no adapter, or when no preview exists at index.
        if (this.activity.getAdapter() != null) {
            // The adapter must be a PreviewsAdapter for this cast to hold.
            PreviewInfo entry = ((PreviewsAdapter) this.activity.getAdapter()).getPreview(index);
            if (entry != null) {
                // get action options
                this.activity.showOptions(new PreviewsActionCallback(this, entry), v);
            }
        }
    }
}
