/*
 * Playback commands, position and duration queries, and status input used by the lyric screens.
 * SyncPlaybackControls is one implementation, backed by the media service.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.media.MPDStatus;

/**
 * Interface for classes that control playback.
 */
public interface PlaybackControls
{
    public void seekTo(int destinationMillis);

    public void play();

    public void sync();

    public void reset();

    public void playPause();

    public void onStatusChanged(MPDStatus status);

    public int getPosition();

    public int getDuration();

    public void playNext();

    public boolean isPlaying();

    public boolean hasStatus();
}
