/*
 * Opens song info for a clicked feed item. The item must be stored as the view's tag; views with
 * any other tag are ignored.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

/* package */final class SongboxItemClickListener implements View.OnClickListener {

    final DashboardFragmentBase owner;

    SongboxItemClickListener(DashboardFragmentBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof SongboxListItemInfo) {
            SongboxListItemInfo item = (SongboxListItemInfo) tag;
            owner.tryShowingSongInfo(item, true);
        }
    }
}
