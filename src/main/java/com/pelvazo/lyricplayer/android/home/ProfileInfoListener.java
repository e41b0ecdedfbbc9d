/*
 * Receives the signed-in user's profile counts from a cache load, copies share, fan and muse
 * counts into a temporary DashboardInfo, merges it into the helper's shared info and asks the host
 * to redraw. onFinish tells the helper the listener is no longer active; errors are only logged,
 * so the previous counts stay shown.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

import java.util.List;

final class ProfileInfoListener implements CacheListener {
    
    final DashboardHelper helper;
    
    ProfileInfoListener(DashboardHelper helper_) {
        this.helper = helper_;
    }

	@Override
	public final void onCacheDataReady(Object data) {
		ListenerProfileInfo resp = (ListenerProfileInfo)data;
        
        DashboardInfo tmp = new DashboardInfo();
        tmp.shareCount = resp.getShareCount();
        // A negative share count falls back to the size of the shares list, e.g. -1 with 5 shares
        // gives 5, and 0 when there is no list.
        if (tmp.shareCount < 0) {
            List<SongboxListItemInfo> shares = resp.getShares();
            tmp.shareCount = (shares != null) ? shares.size() : 0;
        }
        tmp.fanCount = resp.getFanCount();
        tmp.museCount = resp.getMuseCount();

        Log.d("DashboardHelper::startLoadingProfileInfo::onCacheDataReady: got: share.cnt=" + tmp.shareCount + " fan.cnt=" + tmp.fanCount + " muse.cnt=" + tmp.museCount);
        
        helper.info.mergeShareInfo(tmp);
        helper.callbacks.refreshDashboard();
		
	}	

	@Override
	public final void onStart() {
		//  doesn't callback
	}

	@Override
	public final void onFinish() {
		Log.d("DashboardHelper::startLoadingProfileInfo::onStopLoad:");
	    //
        // mark as not active
        helper.deactivateProfileInfoListener();
	}

	@Override
	public final void onError(NetworkDataError err, int code) {
	    Log.d("DashboardHelper::startLoadingProfileInfo::onCacheDataError: err=" + err + " err.code=" + code);
	}
}
