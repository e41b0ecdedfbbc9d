/*
 * Delivers news broadcasts to the dashboard by passing the parcelable "response" extra of each
 * intent to the fragment's onNewsReceived.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.common.broadcast.BaseBroadcastReceiver;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;

final class NewsBroadcastReceiver extends BaseBroadcastReceiver {
    final DashboardFragment fragment;

    NewsBroadcastReceiver(DashboardFragment dashboardfragment) {
        super();
        fragment = dashboardfragment;
    }

    @Override
    public final void onReceive(Intent intent) {
        try {
            NewsNotifierResponse newsnotifierresponse = (NewsNotifierResponse) intent.getParcelableExtra("response");
            fragment.onNewsReceived(newsnotifierresponse);
            return;
        } catch (Exception exception) {
            Log.verboseWithThrowable("DashboardFragment::startListeningToNews::onReceive: failed", exception);
        }
    }
}
