/*
 * Works like the likes handler but lists reshares. The tagged item's reshares, the trending feeds
 * and the item's song configure a new AllLikeUsersActivity, which the fragment's screen navigator
 * opens.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;

final class AllLikeUsersFeedClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    AllLikeUsersFeedClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            AllLikeUsersActivity alllikeusersactivity = new AllLikeUsersActivity();
            // Before being shown, the reshares are filtered by without(...) using the posting
            // user's id, which requires getUserInfo() to be non-null.
            alllikeusersactivity.setData(fragment.getCacheComponents().loadTrendingFeeds(), songboxlistiteminfo.getReshares().without(songboxlistiteminfo.getUserInfo().getId()), songboxlistiteminfo.toSong());
            fragment.getScreenNavigator().openScreen(alllikeusersactivity);
        }
    }
}
