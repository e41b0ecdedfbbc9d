/*
 * Exposes the activity's sync controls as a SeekTarget and passes calls through only when the
 * controls exist and have a status.
 */
package com.pelvazo.lyricplayer.android.player;

/**
 * Bridge to translate between PlaybackControls and SeekTarget.
 */
final class PlaybackControlsBridge implements SeekTarget
{
    final AbsLyricFullScreenActivity activity;

    private PlaybackControlsBridge(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    PlaybackControlsBridge(AbsLyricFullScreenActivity parent, byte unused)
    {
        this(parent);
    }

    @Override
    public final boolean isPlaying()
    {
        // True whenever the controls exist and have a status, even when paused, because the
        // playback state itself is not checked.
        return activity.syncControls != null && activity.syncControls.hasStatus();
    }

    @Override
    public final int getDuration()
    {
        if (isPlaying())
        {
            return activity.syncControls.getDuration();
        }
        else
        {
            // -1 signals that no usable controls are present, and getPosition applies the same
            // gate.
            return -1;
        }
    }

    @Override
    public final int getPosition()
    {
        if (isPlaying())
        {
            return activity.syncControls.getPosition();
        }
        else
        {
            return -1;
        }
    }

    @Override
    public final void seekTo(int ms)
    {
        if (isPlaying())
        {
            activity.syncControls.seekTo(ms);
        }
    }

    @Override
    public final void onSeekFinished()
    {
        if (isPlaying())
        {
            // Finishing a seek advances to the next track, and nothing happens without a status.
            activity.syncControls.playNext();
        }
    }
}
