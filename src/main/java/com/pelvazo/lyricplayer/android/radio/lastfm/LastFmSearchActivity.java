package com.pelvazo.lyricplayer.android.radio.lastfm;

import com.pelvazo.common.activity.AbstractSearchActivity;
import com.pelvazo.lyricplayer.android.R;

/**
 * Search screen that lets the user enter a query (artist or user) for a Last.fm station.
 */
public class LastFmSearchActivity extends AbstractSearchActivity {

    /**
     * The layout returned here supplies the search screen's views to the shared search base class.
     */
    @Override
    protected int getContentLayout() {
	return R.layout.last_fm_search;
    }
}
