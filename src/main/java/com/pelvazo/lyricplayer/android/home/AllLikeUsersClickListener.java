/*
 * Opens the list of users who liked a feed item. The clicked view's tag must be a
 * SongboxListItemInfo. Its likes and song, together with the trending feeds from the cache
 * components, configure a new AllLikeUsersActivity that the fragment's screen navigator opens.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;

final class AllLikeUsersClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    AllLikeUsersClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            // A fresh screen object is built for every click.
            AllLikeUsersActivity alllikeusersactivity = new AllLikeUsersActivity();
            alllikeusersactivity.setData(fragment.getCacheComponents().loadTrendingFeeds(), songboxlistiteminfo.getLikes(), songboxlistiteminfo.toSong());
            fragment.getScreenNavigator().openScreen(alllikeusersactivity);
        }
    }
}
