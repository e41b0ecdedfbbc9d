/*
 * Runs the sync screen's once-per-second position refresh for SyncPlaybackControls.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for UI position updates.
 */
final class SyncTickHandler extends Handler
{
    final SyncPlaybackControls controls;

    SyncTickHandler(SyncPlaybackControls parent)
    {
        this.controls = parent;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            // update the position
            controls.fragment.updatePosition();
            // Reschedules itself every 1000 ms, so the loop stops only when message 1 is removed,
            // as SyncPlaybackControls does on reset or on a non-playing status. Other message
            // codes are ignored.
            sendEmptyMessageDelayed(1, 1000);
            break;
        }
    }

}
