/*
 * Runs a feed item's action. Logged-out users see the login prompt. Otherwise the fragment's
 * playbackListener acts on the tagged item, and when it returns true the adapter rebinds the cell
 * containing the clicked view.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;

final class SongboxItemActionClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    SongboxItemActionClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            if (!fragment.getSession().isLoggedIn()) {
                fragment.getCacheComponents().getLoginPrompt().show(fragment);
                return;
            }
            // A false result leaves the cell as it is drawn.
            if (fragment.playbackListener.onAction(songboxlistiteminfo, fragment))
                fragment.getFeedAdapter().refreshItem(view, songboxlistiteminfo);
        }
    }
}
