/*
 * Menu screen of the community tab that lists three or four entries, depending on whether maps are
 * supported. It logs an analytics event each time it starts. A click maps the chosen entry to a
 * screen tag and switches the parent tab host to it.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;

public class CommunityLandingActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.getInstance().onEvent("community tab");
	}

	@Override
	protected String[] getMenuItems() {
		
		// The maps entry appears only when maps are supported, which shifts charts and hot
		// playlists down one place. onListItemClick has to follow the same order.
		return AbsAppConfigSettings.getInstance().supportsMaps() ? new String[] {
			getString(R.string.song_lyrics_search),
			getString(R.string.music_maps),
			getString(R.string.pelvazo_charts),
			getString(R.string.hot_playlists)
		} : new String[] {
			getString(R.string.song_lyrics_search),
			getString(R.string.pelvazo_charts),
			getString(R.string.hot_playlists)
		};
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.pelvazo_community_title);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		final String tabTag;
		// Header rows are subtracted so that 0 is the first menu entry. For example, with maps
		// off, index 1 is charts and index 2 is hot playlists; with maps on, they are 2 and 3.
		switch(position - getListView().getHeaderViewsCount()){
		case 0:
			tabTag = "com_search_song_menu";
			break;
		case 1:
			if(AbsAppConfigSettings.getInstance().supportsMaps())
				tabTag = "com_maps_list";
			else
				tabTag = "com_top50_artist/song";
			break;
		case 2:
			if(AbsAppConfigSettings.getInstance().supportsMaps())
				tabTag = "com_top50_artist/song";
			else
				tabTag = "com_hotplst_list";
			break;	
		case 3:
			tabTag = "com_hotplst_list";
			break;
		// Header taps and indexes beyond the menu pick no tag, so nothing switches.
		default:
			tabTag = null;
			break;
		}
		
		if(tabTag != null){
			((AbsMainActivity)getParent()).setCurActivity(tabTag);
		}
		
	}
	

	/**
	 * onConfigurationChanged
	 * 
	 * Resets resources
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Lets the framework update first, then calls reinit inherited from MenuActivity.
		super.onConfigurationChanged(newConfig);
		reinit();
	}	
}
