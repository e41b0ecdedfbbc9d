/*
 * Receives the outcome of loading the listener's profile. On success it copies the share, fan and
 * muse counts into a DashboardInfo, merges that into the fragment's info and redraws the visible
 * rows. On finish it cancels the fragment's profile request. Errors are only logged and leave the
 * displayed counts untouched.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

import java.util.List;

final class ProfileInfoLoadCallback implements
        CacheListener {
    final DashboardFragment fragment;

    ProfileInfoLoadCallback(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onError(NetworkDataError networkdataerror, int i) {
        Log.debug((new StringBuilder()).append("DashboardFragment::startLoadingProfileInfo::onCacheDataError: err=").append(networkdataerror).append(" err.code=").append(i).toString());
    }

    @Override
    public final void onFinish() {
        Log.debug("DashboardFragment::startLoadingProfileInfo::onStopLoad:");
        fragment.cancelProfileRequest();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast assumes the cache delivers a ListenerProfileInfo; anything else throws
        // ClassCastException here.
        ListenerProfileInfo listenerprofileinfo = (ListenerProfileInfo) obj;
        DashboardInfo dashboardinfo = new DashboardInfo();
        dashboardinfo.shareCount = listenerprofileinfo.getShareCount();
        // Fall back to counting the loaded shares when no total is reported
        if (dashboardinfo.shareCount < 0) {
            // For example, a reported share count of -1 with seven loaded shares yields 7, and a
            // null share list yields 0.
            List<SongboxListItemInfo> list = listenerprofileinfo.getShares();
            int i;
            if (list != null)
                i = list.size();
            else
                i = 0;
            dashboardinfo.shareCount = i;
        }
        dashboardinfo.fanCount = listenerprofileinfo.getFanCount();
        dashboardinfo.museCount = listenerprofileinfo.getMuseCount();
        Log.debug((new StringBuilder()).append("DashboardFragment::startLoadingProfileInfo::onCacheDataReady: got: share.cnt=").append(dashboardinfo.shareCount).append(" fan.cnt=").append(dashboardinfo.fanCount).append(" muse.cnt=").append(dashboardinfo.museCount).toString());
        // The counts are merged through mergeShareInfo into the fragment's shared info object,
        // then the visible rows are redrawn to show them.
        fragment.info.mergeShareInfo(dashboardinfo);
        fragment.refreshVisibleItems();
    }
}
