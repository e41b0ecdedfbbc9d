/*
 * Forwards player status events from the main activity to the full-screen lyric activity's sync
 * controls.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.activity.MainStatusListener;

final class FullScreenStatusListener implements MainStatusListener
{
    final AbsLyricFullScreenActivity activity;

    FullScreenStatusListener(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void onStatusAndQueueChanged(MPDStatus status)
    {
        // A combined status and queue change first refreshes the activity's sync state, then
        // passes the status on.
        activity.updateSyncState();
        activity.syncControls.onStatusChanged(status);
    }

    @Override
    public final void onStatusChanged(MPDStatus status)
    {
        activity.syncControls.onStatusChanged(status);
    }

    /**
     * Changes to the play queue alone need no action here.
     */
    @Override
    public final void onPlayQueueChanged()
    {
        // n/a
    }
}
