/*
 * Service callback that SyncPlaybackControls.sync uses to stop playback once the fragment's player
 * service is connected.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * Calls stop() on the playback service.
 */
final class StopServiceCallback implements PlayerServiceCallback
{
    final SyncPlaybackControls controls;

    StopServiceCallback(SyncPlaybackControls controls)
    {
        this.controls = controls;
    }

    @Override
    public final void onPlayerConnected(IPelvaZoMPD service)
    {
        try
        {
            // A failing stop is logged under the app's tag string and is not rethrown.
            service.stop();
        }
        catch(Exception e)
        {
            Log.verboseTagged(controls.fragment.getString(R.string.pelvazo), e.toString());
        }
    }

}
