/*
 * Adds the SongboxListItemInfo tagged on the clicked view to the songbox through the fragment's
 * cache components, passing the fragment along. Views tagged otherwise are ignored, and no login
 * check happens here.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

final class SongboxAddClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    SongboxAddClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            fragment.getCacheComponents().addToSongbox(fragment, songboxlistiteminfo);
        }
    }
}
