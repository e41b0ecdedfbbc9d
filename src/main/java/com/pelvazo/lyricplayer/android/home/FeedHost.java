/*
 * Contract that each dashboard feed page fragment fulfils. The pager host casts page fragments to
 * it and reads getFeedSection to decide ad visibility.
 */
package com.pelvazo.lyricplayer.android.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.fragments.AnalyticsScreenProvider;

interface FeedHost {

    AnalyticsScreenProvider getFragmentHandle();
    DashboardFeedDesc getFeedSection();

    Fragment getFeedFragment();

    void onItemClicked(View clicked, SongboxListItemInfo item);
    void onRefresh();

}
