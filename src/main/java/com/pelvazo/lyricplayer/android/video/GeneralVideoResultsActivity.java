/*
 * Runs the base results screen for an artist/title search. setArguments stores the terms under the
 * keys the base init reads, which starts performSearch. Long-pressing a row offers play and
 * add-to-favorites.
 */
package com.pelvazo.lyricplayer.android.video;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class GeneralVideoResultsActivity extends AbsGeneralVideoResultsActivity {
	
    /**
     * Hides the base MENU_PLAY_VIDEO (4), so the long-press menu uses 22 while the base row popup
     * still uses 4.
     */
    protected static final int MENU_PLAY_VIDEO = 22;

    
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
	        case MENU_PLAY_VIDEO:
	    	    getFragmentActivity().getMediaPlayerHelper().startPlayingVideo(mVideos, mContextPosition);
	    	    break;
	    }
		
    	// The base handles MENU_ADD_LIBRARY; for play its switch finds no match and it still
    	// returns true.
    	return super.onContextItemSelected(item);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.add(0, MENU_PLAY_VIDEO, 0, getString(R.string.play));
        menu.add(0, MENU_ADD_LIBRARY, 0, getString(R.string.add_favorites));
    }

	@Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.VIDEO_SEARCH_RESULTS;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.videos);
    }

    /**
     * Stores title and artist under the base search keys; a null artist with a null title would
     * make init report no results.
     */
    public void setArguments(String artist, String title) {
        Bundle args = new Bundle();
        args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, title);
        args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, artist);
        setArguments(args);
    }
}
