/*
 * Toggles the favorite state of the station that the Shoutcast controls are playing. It takes the
 * station URL from the service status and checks it against the favorites store. If the station is
 * not a favorite, it asks the service to add it; otherwise it removes it through
 * ShoutCastData.removeFromFavorites. It then shows a toast and refreshes the favorite indicator for
 * that URL.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class FavoriteToggleListener implements View.OnClickListener
{
    final ShoutcastPlayerControlsFragment fragment;

    FavoriteToggleListener(ShoutcastPlayerControlsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        IPelvaZoMPD mediaService = ((MainTabbedActivity) this.fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if(mediaService != null)
        {
            String url = null;
            try
            {
                MPDStatus status = mediaService.getMPDStatus();
                url = status.fileUrl;

                // With no URL, or when the status call throws, the click does nothing and gives no
                // feedback.
                if(url == null)
                {
                    return;
                }
            }
            catch(Exception e)
            {
                return;
            }

            // The message defaults to "added", and only the removal branch replaces it.
            int toastMessage = R.string.station_added_to_favorites;
            if(!ShoutCastData.isFavorite(fragment.getActivity().getApplicationContext(), url))
            {
                try
                {
                    mediaService.addCurrentStationFavorites();
                }
                catch(Exception e)
                {
                    Log.verboseTaggedWithThrowable(this.fragment.getString(R.string.pelvazo), "remote error occured", e);
                    // A failure while adding returns before the toast and the indicator update, so
                    // the UI keeps its old state.
                    return;
                }
            }
            else
            {
                ShoutCastData.removeFromFavorites(fragment.getActivity().getApplicationContext(), url);
                toastMessage = R.string.station_removed_from_favorites;
            }

            // display feedback
            Toast.makeText(this.fragment.getActivity(), toastMessage, Toast.LENGTH_SHORT).show();

            ShoutcastPlayerControlsFragment.updateFavoriteState(this.fragment, url);
        }
    }
}
