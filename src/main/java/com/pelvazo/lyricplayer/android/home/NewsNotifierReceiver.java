/*
 * Receives news broadcasts and passes the parcelable "response" extra to
 * DashboardHelper.onNewsReceived; any Exception from reading the extra or handling it is logged
 * and swallowed inside onReceive.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.common.receiver.BaseBroadcastReceiver;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;

/** internal class for handling news updates */
final class NewsNotifierReceiver extends BaseBroadcastReceiver {
    
    final DashboardHelper helper;
    
    NewsNotifierReceiver(DashboardHelper helper_) {
        helper = helper_;
    }

    @Override
    public final void onReceive(Intent intent) {
        try {
            NewsNotifierResponse response = intent.getParcelableExtra("response");
            
            helper.onNewsReceived(response);
            
        } catch (Exception e) {
            Log.vt("DashboardHelper::startListeningToNews::onReceive: failed", e);
        }
        
    }
}
