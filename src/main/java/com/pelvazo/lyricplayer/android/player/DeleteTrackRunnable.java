/*
 * Deletes one track. It removes the song from the player through the media service, deletes it
 * from the device media store by id, and confirms with a pluralized toast.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * Runnable to delete a track.
 */
final class DeleteTrackRunnable implements Runnable
{
    final ViewPagerFragmentNowPlayingMenu menu;
    private final Song song;
    private final Context context;

    DeleteTrackRunnable(ViewPagerFragmentNowPlayingMenu menu, Song song, Context context)
    {
        this.menu = menu;
        this.song = song;
        this.context = context;
    }

    @Override
    public final void run()
    {
        // remove the track from the player
        IPelvaZoMPD mediaService = ((MainTabbedActivity) this.menu.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            try
            {
                // A remote failure is ignored so the media store deletion below still happens.
                // With no service bound, the player step is skipped.
                mediaService.deleteFromQueue(new int[] { this.song.id });
            }
            catch(RemoteException e)
            {
                // ignored
            }
        }

        // delete the track from the store
        MediaStoreUtils.deleteSongs(this.context, new int[] { this.song.id });

        // The first 1 selects the singular form, and the second 1 fills in the count in the
        // message.
        final String resultMessage = this.menu.getResources().getQuantityString(R.plurals.N_tracks_deleted_from_storage,
                1, 1);
        Toast.makeText(this.context, resultMessage, Toast.LENGTH_SHORT).show();
    }
}
