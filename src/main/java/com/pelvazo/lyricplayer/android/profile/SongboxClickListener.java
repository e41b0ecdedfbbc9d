/*
 * Click listener for one songbox grid cell: it keeps the item captured when the cell was bound and
 * passes it to the item click listener on click, skipping the call when that listener is null.
 * Because the item is fixed at bind time, each rebind must create a new listener to point at the
 * new item.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.adapters.ItemClickListener;

final class SongboxClickListener  implements View.OnClickListener {

    SongboxClickListener(SongboxGridAdapter parent,
            ItemClickListener<SongboxListItemInfo> listener, int position,
            SongboxListItemInfo song, View view) {
        this.adapter = parent;
        this.listener = listener;
        this.position = position;
        this.song = song;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(this.song);
        }
    }

    private final ItemClickListener<SongboxListItemInfo> listener;
    private final int position;
    private final SongboxListItemInfo song;
    private final View view;
    final SongboxGridAdapter adapter;

}
