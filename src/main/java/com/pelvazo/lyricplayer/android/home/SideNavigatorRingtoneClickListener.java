/*
 * Launches a ringtone search seeded with the current song, records a Get Ringtone analytics event
 * under the fragment's screen name, and dismisses the navigator.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.ValueHolder;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.partner.toneshub.TonesHubHelper;
import com.pelvazo.partner.toneshub.TonesHubHelper.TonesHubCampaign;

final class SideNavigatorRingtoneClickListener implements View.OnClickListener {
    /**
     * Supplied at construction alongside the fragment and used only for the event tracked on
     * click.
     */
    private final PelvaZoAnalytics analytics;
    final SideNavigatorFragment fragment;

    SideNavigatorRingtoneClickListener(SideNavigatorFragment f, PelvaZoAnalytics a) {
        this.fragment = f;
        this.analytics = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The song is read from the holder at click time, so the search uses whatever song is
        // current at that moment.
        ValueHolder<Song> currentSong = SideNavigatorFragment.getMainActivity(this.fragment).getPlaybackHelper().getCurrentSong();
        // The SIDENAV campaign value marks the search as started from this side navigator entry.
        TonesHubHelper.launchToneSearch(SideNavigatorFragment.getActivityContext(this.fragment), TonesHubCampaign.SIDENAV, currentSong.get());
        this.analytics.trackEvent(this.fragment.getScreenName(), "Get Ringtone", null, 0L);
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
