/*
 * Broadcast receiver that reads a NewsNotifierResponse from the "response" extra and hands it to
 * SongDetailsFragment.onNewsReceived. A missing extra arrives there as null.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Intent;

import com.pelvazo.common.broadcast.BaseBroadcastReceiver;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;

final class SongDetailsNewsReceiver extends BaseBroadcastReceiver
{
    final SongDetailsFragment owner;

    SongDetailsNewsReceiver(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onReceive(Intent intent)
    {
        NewsNotifierResponse r = (NewsNotifierResponse)intent.getParcelableExtra("response");
        SongDetailsFragment.onNewsReceived(owner, r);
    }
}
