/*
 * Search results screen that supplies its title and analytics screen; setArguments wraps an artist
 * and a song into a SearchRequest under the "searchrequest" key, which the base class reads to
 * start the search.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;
import com.pelvazo.lyricplayer.library.R;

public class SongSearchResultsActivity extends AbsSongSearchResultsActivity {

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.search_results);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SEARCH_RESULTS;
    }
    
    public void setArguments(String artist, String song) {
        Bundle b = new Bundle();
        b.putParcelable("searchrequest", new SearchRequest(artist, song, null));
        setArguments(b);
    }

}
