/*
 * Lets the user tap a lyric line on the Shoutcast player to realign the lyric timing with the live
 * stream. On a tap, it reads the stream position from the media service and asks the lyric view
 * for the time of that line. It stores the difference as the activity's lyricTimeOffset, scrolls
 * the view to the line and has the activity recompute the timing.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.ShoutcastAnimatedLyricView;

/**
 * AdapterView.OnItemClickListener for Shoutcast lyrics.
 */
final class ShoutcastTimingClickListener implements AdapterView.OnItemClickListener {

    final ShoutcastPlayerActivity activity;

    ShoutcastTimingClickListener(ShoutcastPlayerActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> l, View view, int position, long id) {
        // Taps are ignored before any status is known and after the fragment is detached.
        if (activity.getStatus() == null || !activity.isAdded()) {
            return;
        }

        IPelvaZoMPD mediaService = ((MainTabbedActivity) activity.getActivity()).getPlayerConnection().getPlayerServiceInterface();
        if (mediaService != null) {
            // align the lyric timing with the tapped line
            try {
                long currentPos = mediaService.getCurrentPosition();
                long posInSong = activity.lyricView2.getPositionForLine(position);

                // The offset is the line's time minus the stream's time. For example, a line at
                // 45000 ms tapped while the stream reads 12000 ms gives an offset of 33000.
                activity.lyricTimeOffset = posInSong - currentPos;

                Log.debug("ShoutcastPlayerActivity::manuallySetTiming: currentPos = " + currentPos + ", posInSong = "
                        + posInSong);

                activity.lyricView2.setScrollMode(ShoutcastAnimatedLyricView.ScrollMode.LINE_SELECTED);
                activity.lyricView2.setPosition(posInSong, true);

                activity.updateLyricTiming();
            } catch (RemoteException e) {
                Log.verbose("An error occurred while trying to retrieve the currnet position");
            }
        }
    }

}
