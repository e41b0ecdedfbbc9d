/*
 * Describes the USER dashboard feed, the active songbox feed shown to a logged-in user, with its
 * column span, item layout and analytics screen. Its cache is obtained from the shared songbox
 * caches.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.cache.RefreshableArrayCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public final class UserSongboxFeed extends DashboardFeedDesc {

    public UserSongboxFeed(int columnSpan, int itemLayoutRef) {
        super(
                DashboardFeed.USER,
                true,
                columnSpan,
                itemLayoutRef,
                10, 1,
                R.string.feed,
                TwAnalyticScreen.SONGBOX_ACTIVE
        );
    }

    /**
     * Uses the standard feed item layout when none is given.
     */
    public UserSongboxFeed(int columnSpan) {
        this(columnSpan, R.layout.dashboard2_feeddataitem_feed);
    }

    @Override
    public final RefreshableArrayCache<SongboxListItemInfo> createCache() {
        return UserSongboxFeed.getCaches().getSongboxCaches().getActiveFeedCache();
    }
}
