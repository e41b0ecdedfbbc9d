/*
 * Shows a two-entry menu for top-50 artists and top-50 songs and records the screen and each
 * choice as analytics events. A tap asks the hosting AbsMainActivity to switch to the matching
 * screen, passing its launch arguments in a Bundle.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;

public class Top50MenuActivity extends MenuActivity
{

	public Top50MenuActivity()
	{
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.getInstance().onEvent("top 50 songs");
	}

	

	@Override
	protected String[] getMenuItems()
	{
		// This order fixes the positions used in onListItemClick: 0 is artists, 1 is songs.
		return new String[]{ getString(R.string.top50_artists), getString(R.string.top50_songs) };
	}
	
	@Override
	protected String getTopBarTitle()
	{
		return getString(R.string.top50);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Bundle b = new Bundle();
		// Positions follow getMenuItems; any other position does nothing.
		switch( position )
		{
		case 0:
		    FlurryAgent.getInstance().onEvent("top 50 all");
			// The parent is cast to AbsMainActivity, so this screen must be hosted by one or the
			// cast throws ClassCastException.
			b.putString(Top50Country3.KEY_COUNTRY_CODE, "US");
			((AbsMainActivity)getParent()).setCurActivity("artists_top50", b, false);
			break;
		case 1:
		    FlurryAgent.getInstance().onEvent("top 50 by country");
			// The world and country launch tags both get the same value, pls_top50.
			b.putString(Top50Country2.KEY_TAG_LAUNCH_WORLD, "pls_top50");
			b.putString(Top50Country2.KEY_TAG_LAUNCH_COUTRY, "pls_top50");
			b.putString(Top50Country2.KEY_TITLE, getString(R.string.top50_songs));		  
			((AbsMainActivity)getParent()).setCurActivity("com_top50_world/country",b,false);
			break;
		default:
			break;
		}
	}

}
