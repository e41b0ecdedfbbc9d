/*
 * Implements PlaybackControls for the lyric sync screen on top of the fragment's media service.
 * Service calls are guarded: a missing service or a failing call yields -1 for position and
 * duration, and only a log entry for commands. onStatusChanged caches the latest MPDStatus and
 * decides when to push a new song or refresh the controls. It also switches the activity's
 * position tracker and starts or stops a one-second tick through SyncTickHandler that calls
 * updatePosition. When a sync is active and playback becomes inactive, it leaves sync mode.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * Helper to handle playback control functionality. Mainly handles position
 * polling.
 */
final class SyncPlaybackControls implements PlaybackControls
{
    final SyncLyricsFragment fragment;

    /**
     * Last status seen for the fragment's current song. It is null until the first matching status
     * arrives, and again after reset.
     */
    private MPDStatus status;
    /**
     * Receives message 1 while playing; reset and any non-playing status remove pending ticks.
     */
    final Handler handler;

    public SyncPlaybackControls(SyncLyricsFragment parent)
    {
        this.fragment = parent;
        status = null;
        handler = new SyncTickHandler(this);
    }

    @Override
    public void reset()
    {
        // Clearing the status makes the next status count as the first one, so it again triggers a
        // song update and a controls refresh.
        this.status = null;
        handler.removeMessages(1);
    }

    @Override
    public int getDuration()
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        try
        {
            if(mediaService != null)
            {
                return mediaService.getDuration();
            }
            else
            {
                // -1 means unknown, and callers get it both when there is no service and when the
                // call throws.
                return -1;
            }
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    @Override
    public int getPosition()
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        try
        {
            if(mediaService != null)
            {
                return mediaService.getCurrentPosition();
            }
            else
            {
                return -1;
            }
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    @Override
    public boolean isPlaying()
    {
        return hasStatus() && status.status == MPDStatus.STATUS.PLAYING;
    }

    @Override
    public boolean hasStatus()
    {
        // Needs both a bound service and a cached status, and isPlaying builds on this check.
        return ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface() != null && this.status != null;
    }

    @Override
    public void play()
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            try
            {
                // Stopping and seeking to 0 before playPause makes play always start the track
                // from its beginning rather than toggle from the current point.
                mediaService.stop();
                mediaService.seek(0);
                mediaService.togglePause();
            }
            catch(Exception e)
            {
                Log.verboseWithThrowable("Failed to play song", e);
            }
        }
    }

    @Override
    public void playNext()
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            try
            {
                mediaService.skipForward();
            }
            catch(Exception e)
            {
                Log.verboseWithThrowable("Failed to play next song", e);
            }
        }
    }

    @Override
    public void seekTo(int destinationMillis)
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            try
            {
                mediaService.seek(destinationMillis);
            }
            catch(Exception e)
            {
                Log.verboseWithThrowable("Failed to seek song", e);
            }
        }
    }

    @Override
    public void sync()
    {
        // The stop runs through StopServiceCallback once the fragment has a service connection.
        SyncLyricsFragment.runWithService(fragment, new StopServiceCallback(this));
    }

    @Override
    public void playPause()
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            try
            {
                mediaService.togglePause();
            }
            catch(Exception e)
            {
                Log.verboseWithThrowable("Failed to play/pause song", e);
            }
        }
    }

    public Song getSong()
    {
        if(this.status != null)
        {
            return status.toSong();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onStatusChanged(MPDStatus newStatus)
    {
        Song song = fragment.getCurrentSong();
        // A status for a different song than the one the fragment shows is not cached. The
        // controls reset, and the tracker is turned off unless the fragment is still waiting for
        // its service. Controls are refreshed if the fragment is not being removed, and the method
        // returns early.
        if(song != null && !song.equals(newStatus.toSong()))
        {
            // the song has changed!
            reset();
            if(!fragment.isRemoving())
            {
                if(!fragment.isWaitingForService())
                {
                    fragment.getPlayerActivity().setPositionTrackerEnabled(false, false);
                }
                fragment.refreshControls();
            }
            return;
        }

        MPDStatus prevStatus = this.status;
        this.status = newStatus;

        Song prevSong = null;
        if(prevStatus != null)
        {
            prevSong = prevStatus.toSong();
        }
        Song currentSong = this.status.toSong();

        // prevSong is read only when prevStatus exists, so the first status always updates the
        // song.
        if(prevStatus == null || (prevSong == null ? currentSong != null : !prevSong.equals(currentSong)))
        {
            fragment.updateSong(currentSong);
        }

        if(prevStatus == null || prevStatus.status != this.status.status)
        {
            // update play/pause state
            fragment.refreshControls();
        }

        // enable the position tracker if needed
        if(!fragment.isWaitingForService())
        {
            if(this.status.isActive())
            {
                // The tracker stays enabled for any active state, and its second flag is true only
                // while playing; for example, a paused state gives (true, false).
                fragment.getPlayerActivity().setPositionTrackerEnabled(true, this.status.status == STATUS.PLAYING);
            }
            else
            {
                fragment.getPlayerActivity().setPositionTrackerEnabled(false, false);
            }
        }

        if(this.status.status == STATUS.PLAYING)
        {
            // Every playing status posts message 1, and any other state removes pending ticks so
            // updatePosition stops.
            handler.sendEmptyMessage(1);
        }
        else
        {
            handler.removeMessages(1);
        }

        // A sync that ends because the status went inactive stops the sync manager and refreshes
        // the view. It then dismisses the fragment and tells the user the sync is not complete.
        if(fragment.getPlayerActivity().getSyncManager().isActive() && !this.status.isActive() && !fragment.isRemoving())
        {
            // sync has stopped.  exit sync mode
            fragment.getPlayerActivity().getSyncManager().stop();
            fragment.getPlayerActivity().refreshView();
            fragment.dismiss();
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.sync_is_not_complete), Toast.LENGTH_LONG).show();
        }
    }

}
