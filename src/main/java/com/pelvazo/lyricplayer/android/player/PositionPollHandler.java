/*
 * Drives a 500 ms polling loop for the song identification player, where each message passes a
 * freshly built status map to onPositionChanged.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for UI updates.
 */
final class PositionPollHandler extends Handler
{
    final SongIdPlayerActivity activity;

    PositionPollHandler(SongIdPlayerActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        activity.onPositionChanged(activity.buildStatusOrdinalMap());
        // Once song becomes null no new message is posted, so the loop stops until something sends
        // message 0 again.
        if (activity.song != null) {
            // continue the loop as long as there's a song to play
            sendEmptyMessageDelayed(0, 500);
        }
    }

}
