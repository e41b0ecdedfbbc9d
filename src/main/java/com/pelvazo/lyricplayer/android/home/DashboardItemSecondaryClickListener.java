/*
 * Handles clicks on a feed cell's secondary area. A SongboxListItemInfo tag is passed to
 * onItemAction with true, matching the primary handler's false; views with other tags do nothing.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

final class DashboardItemSecondaryClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    DashboardItemSecondaryClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            fragment.onItemAction(songboxlistiteminfo, true);
        }
    }
}
