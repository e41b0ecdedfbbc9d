/*
 * Supplies elapsed time to the lyric views of the full-screen activity, choosing its source by the
 * activity's trackerMode.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.SystemClock;

import com.pelvazo.common.view.ElapsedTimeSource;

/**
 * Provides access to the playback position. Based on the tracking mode, the
 * position can either track the actual song or a virtual timer (used when
 * adjusting timings in song synchronization)
 */
final class PlaybackPositionProvider implements ElapsedTimeSource
{
    final AbsLyricFullScreenActivity activity;

    private PlaybackPositionProvider(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    PlaybackPositionProvider(AbsLyricFullScreenActivity parent, byte unused)
    {
        this(parent);
    }

    @Override
    public final int getElapsedTime()
    {
        switch (activity.trackerMode)
        {
        case 1:
            // virtual timer
            if (activity.trackerStartTime != Long.MAX_VALUE)
            {
                long temp = SystemClock.elapsedRealtime() - activity.trackerStartTime;
                return (int)temp;
            }
            else
            {
                return 0;
            }
        case 2:
            // song position relative to the tracker start
            if (activity.trackerStartTime != Long.MAX_VALUE)
            {
                // Mode 2 measures playback relative to the start point; for example, a start of
                // 10000 and a position of 13500 give 3500 ms.
                long temp = activity.syncControls.getPosition() - activity.trackerStartTime;
                return (int)temp;
            }
            else
            {
                return 0;
            }
        default:
            // Any other mode returns the raw playback position from the sync controls.
            return activity.syncControls.getPosition();
        }
    }
}
