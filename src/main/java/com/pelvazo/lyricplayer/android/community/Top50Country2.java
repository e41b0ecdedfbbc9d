/*
 * Shows a two-item Top 50 menu that opens either the worldwide chart or the country picker. The
 * tab tags to launch come from the host's launch extras or, on create only, from its most recent
 * saved state, and onTabSaveInstanceState writes them back.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;

public class Top50Country2 extends MenuActivity implements TabChildActivity
{
	public static String KEY_TITLE =  "title";
	public static String KEY_TAG_LAUNCH_WORLD =  "open_for_world";
	public static String KEY_TAG_LAUNCH_COUTRY =  "open_for_countries";	
	
	// tab tags launched for the world and per-country choices
	protected String mLaunchTagWorld;
	protected String mLaunchTagCountry;
	
	private String mTitle;	
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		initState(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initState(true);
	}
	
	@Override
	protected String[] getMenuItems()
	{
		return new String[]
			{				
				getString(R.string.all_countries),
				getString(R.string.by_country),				
			};		
	}
	
	@Override
	protected String getTopBarTitle()
	{
		return getString(R.string.top50);
	}
	
	/**
	 * Launch extras are read first; the saved state is a fallback only on create, so a resume
	 * without extras keeps the tags already held.
	 */
	private void initState(boolean resume)
	{
		Bundle lBundle = ((TabHostActivity)getParent()).getExtras("com_top50_world/country");
		if(lBundle == null && !resume)
		{
			lBundle = ((TabHostActivity)getParent()).getMostRecentState("com_top50_world/country");
		}
		
		if(lBundle != null)
		{
			mLaunchTagWorld = lBundle.getString(KEY_TAG_LAUNCH_WORLD);
			mLaunchTagCountry = lBundle.getString(KEY_TAG_LAUNCH_COUTRY);
		}		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		String tag = null;
		Bundle b = new Bundle();

		// Positions follow getMenuItems: 0 opens the world chart with the all-countries name, and
		// 1 opens the com_top50_countries picker and passes it the tag to launch once a country is
		// chosen.
		switch (position)
		{
		case 0:
			tag = mLaunchTagWorld;
			b.putString(Top50Country3.KEY_COUNTRY_NAME, getResources().getString(R.string.all_countries));
			break;
		case 1:
			tag = "com_top50_countries";
			b.putString(Top50Country3.KEY_TAG_LAUNCH, mLaunchTagCountry);
			break;
		}
				
		// A position other than 0 or 1 leaves tag null, and nothing is launched.
		if (tag != null)
		{
			((AbsMainActivity)getParent()).setCurActivity(tag, b, false);
		}
	}
	
	@Override
	public void onTabSaveInstanceState(Bundle pOutState)
	{
		pOutState.putString(KEY_TAG_LAUNCH_WORLD, mLaunchTagWorld);
		pOutState.putString(KEY_TAG_LAUNCH_COUTRY, mLaunchTagCountry);		
		pOutState.putString(KEY_TITLE, mTitle);		
	}

	@Override
	public Object onTabSaveObject()
	{
		return null;
	}
}
