/*
 * Dashboard feed for the photo stream: it fixes the DashboardFeed id, the trending cache feed, the
 * title string and the analytics screen, and takes only its position.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public final class PhotoStreamFeed extends TrendingDashboardFeed {

    public PhotoStreamFeed(int position_) {
        super(DashboardFeed.PHOTOSTREAM, position_, TrendingCache.Feed.PHOTO_STREAM, R.string.photo_stream, TwAnalyticScreen.COMMUNITY_PHOTO_STREAM); 
    }

}
