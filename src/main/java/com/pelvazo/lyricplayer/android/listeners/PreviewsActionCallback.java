/*
 * Options callback for one preview. It keeps the chosen PreviewInfo and forwards progress and item
 * requests to the previews history activity through the parent listener.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.ItemsProvider;
import com.pelvazo.common.ResourceEntry;
import com.pelvazo.lyricplayer.android.common.db.PreviewInfo;

import java.util.ArrayList;

final class PreviewsActionCallback
        implements ItemsProvider {
		
    final PreviewsItemClickListener parent;
    private final PreviewInfo item;
    PreviewsActionCallback(final PreviewsItemClickListener parent, final PreviewInfo item) {
        this.parent = parent;
        this.item = item;
    }
    
    @Override
    public void onProgress(final int val) {
        // Progress goes out together with the stored preview, so the activity knows which entry it
        // belongs to.
        PreviewsHistoryActivity.access$2400(this.parent.activity, this.item, val);
    }

    @Override
    public ArrayList<ResourceEntry> getItems() {
        // The option list comes from the activity, not from this preview.
        return PreviewsHistoryActivity.access$2500(this.parent.activity);
    }
}
