/*
 * Runs after a communications error. It stops playback through the service captured when the error
 * dialog was built, then exits the player if the Shoutcast fragment is still attached.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * Stops playback after a communications error and leaves the player.
 */
final class StopAfterErrorRunnable implements Runnable
{
    final CommunicationsErrorRunnable parent;
    private final IPelvaZoMPD service;

    StopAfterErrorRunnable(CommunicationsErrorRunnable parent, IPelvaZoMPD service)
    {
        this.parent = parent;
        this.service = service;
    }

    @Override
    public final void run()
    {
        if(this.service != null)
        {
            try
            {
                // A failing stop is only logged, and the exit check below still runs.
                this.service.stop();
            }
            catch(Exception e)
            {
                Log.verboseTaggedWithThrowable("LyricPlayer", "ShoutcastPlayer: While trying to stop after communications error:", e);
            }
        }

        // Stopping happens even when the fragment is detached, but the exit is skipped once the
        // fragment is being removed or is no longer added.
        if(parent.activity.isRemoving() || !parent.activity.isAdded())
        {
            return;
        }

        parent.activity.exit();
    }
}
