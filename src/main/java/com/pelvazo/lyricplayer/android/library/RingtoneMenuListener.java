/*
 * Song callback that opens a TonesHub tone search for the given song, tagged with the LIBRARY_MENU
 * campaign, and then records a "Get Ringtone" event under the activity's tracking category.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.model.Song;
import com.pelvazo.partner.toneshub.TonesHubHelper;
import com.pelvazo.partner.toneshub.TonesHubHelper.TonesHubCampaign;

final class RingtoneMenuListener implements SongCallback
{
    final ContextListActivity activity;

    RingtoneMenuListener(ContextListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onSong(Song song)
    {
        TonesHubHelper.launchToneSearch(activity.getActivity(), TonesHubCampaign.LIBRARY_MENU, song);
        // The event has no label and a value of zero, and it is recorded even if the song passed
        // in was null.
        activity.getTracker().trackEvent(activity.getTrackingCategory(), "Get Ringtone", null, 0L);
    }
}
