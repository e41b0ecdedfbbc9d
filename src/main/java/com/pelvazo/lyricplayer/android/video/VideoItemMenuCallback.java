/*
 * Supplies the item menu for one video library row and forwards the choice. getItems offers a
 * single remove entry, and onProgress passes both the remembered row and the incoming value to
 * VideoLibraryActivity.access$2400.
 */
package com.pelvazo.lyricplayer.android.video;

import android.view.Menu;

import com.pelvazo.common.ItemsProvider;
import com.pelvazo.common.ResourceEntry;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;

final class VideoItemMenuCallback implements ItemsProvider {
    final VideoLibraryItemClickListener owner;
    private final int position;

    VideoItemMenuCallback(VideoLibraryItemClickListener l, int position) {
        owner = l;
        this.position = position;
    }

    /**
     * The parameter shadows the field. this.position is the row captured at construction, while
     * the plain position is the value the caller passes in.
     */
    @Override
    public final void onProgress(int position) {
        VideoLibraryActivity.access$2400(owner.activity, this.position, position);
    }

    @Override
    public final ArrayList<ResourceEntry> getItems() {
        // A new list is built on every call, holding one entry with Menu.NONE as its id.
        ArrayList<ResourceEntry> entries = new ArrayList<ResourceEntry>();
        entries.add(new ResourceEntry(Menu.NONE, R.string.remove));
        return entries;
    }
}
