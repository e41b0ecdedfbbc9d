/*
 * The Search tab menu with two entries. A click asks the parent main activity to show the
 * "com_search_song" form, with a flag choosing song or phrase mode that SongSearchFormActivity
 * reads in initState.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;

/**
 * Activity representing the Search tab in the main activity.
 *
 */

public class SongSearchMenuActivity extends MenuActivity {
	
	@Override
	protected String[] getMenuItems() {
	    return new String[]{getString(R.string.search_by_song), getString(R.string.search_by_phrase)};
	}
	
	@Override
    protected String getTopBarTitle() {
        return getString(R.string.song_lyrics_search);
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The superclass click handling runs first.
        super.onListItemClick(l, v, position, id);
        String tag = "com_search_song";
        Bundle b = new Bundle();
        // Position 0 is the first entry (search by song); any other position selects phrase
        // search.
        if (position == 0) {
            b.putBoolean(SongSearchFormActivity.KEY_SONG_SEARCH, true);
        } else {
            b.putBoolean(SongSearchFormActivity.KEY_PHRASE_SEARCH, true);
        }
        ((AbsMainActivity)getParent()).setCurActivity(tag, b, false);
    }
}
