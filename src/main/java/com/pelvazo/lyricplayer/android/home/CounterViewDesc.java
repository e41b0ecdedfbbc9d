/*
 * Lists each dashboard counter with the three resources updateCounter needs: the TextView that
 * shows the number, the TextView for its label, and the plurals resource that words the label.
 * DashboardHelper.updateViews passes one constant per counter together with its value from
 * DashboardInfo.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.R;

enum CounterViewDesc
{
    SONG(R.id.dashboard2_info_songs_count, R.id.dashboard2_info_songs_count_label, R.plurals.N_dashboard_songs),
    
    ALBUM(R.id.dashboard2_info_albums_count, R.id.dashboard2_info_albums_count_label, R.plurals.N_dashboard_albums),

    ARTIST(R.id.dashboard2_info_artists_count, R.id.dashboard2_info_artists_count_label, R.plurals.N_dashboard_artists),

    SHARE(R.id.dashboard2_info_shares_count, R.id.dashboard2_info_shares_count_label, R.plurals.N_dashboard_shares),

    FAN(R.id.dashboard2_info_fans_count, R.id.dashboard2_info_fans_count_label, R.plurals.N_dashboard_followers),

    MUSE(R.id.dashboard2_info_muses_count, R.id.dashboard2_info_muses_count_label, R.plurals.N_dashboard_following),

    NEWS(R.id.dashboard2_info_news_count, R.id.dashboard2_info_news_count_label, R.plurals.N_dashboard_notifications),
    
    RADIO_FAVORITE(R.id.dashboard2_info_radiofavorites_count, R.id.dashboard2_info_radiofavorites_count_label, R.plurals.N_dashboard_favorites);
    
    public final int countId;
    /**
     * The label view may be absent from a layout, in which case updateCounter skips the label and
     * sets only the number.
     */
    public final int labelId;
    public final int pluralId;
    
    private CounterViewDesc(int countId, int labelId, int pluralId)
    {
        this.countId = countId;
        this.labelId = labelId;
        this.pluralId = pluralId;
    }
}
