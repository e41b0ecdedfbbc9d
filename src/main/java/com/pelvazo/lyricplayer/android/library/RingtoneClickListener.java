/*
 * Handles a click on a song's ringtone control by opening the TonesHub tone search for that song
 * under the library campaign, then recording a "Get Ringtone" analytics event in the activity's
 * category.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.partner.toneshub.TonesHubHelper;

final class RingtoneClickListener implements View.OnClickListener {
        final AbsSongsListActivity activity;
        private final Song song;
        private final PelvaZoAnalytics analytics;
        
        RingtoneClickListener(AbsSongsListActivity activity, Song song, PelvaZoAnalytics analytics) {
                this.activity = activity;
                // The song is fixed at construction, so the listener always searches for the song
                // it was created with.
                this.song = song;
                this.analytics = analytics;
        }
        
        @Override
        public final void onClick(final View view) {
                TonesHubHelper.launchToneSearch(activity.getMainActivity(), TonesHubHelper.TonesHubCampaign.LIBRARY,
                        this.song);
                // The event is tracked after the search is launched, with a null label and a value
                // of 0.
                this.analytics.trackEvent(activity.getAnalyticsCategory(), "Get Ringtone", null, 0L);
        }
}
