/*
 * Handles clicks on a feed cell's primary area. When the clicked view's tag is a
 * SongboxListItemInfo it calls onItemAction with false, the counterpart of the secondary handler's
 * true. Other tags are ignored.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

final class DashboardItemPrimaryClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    DashboardItemPrimaryClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            fragment.onItemAction(songboxlistiteminfo, false);
        }
    }
}
