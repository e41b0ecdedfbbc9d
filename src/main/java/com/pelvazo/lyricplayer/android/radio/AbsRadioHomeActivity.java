/*
 * Base screen for the radio tab: it shows a titled list whose entries come from label and icon
 * arrays that a subclass fills in setListItems, and it logs a radio tab event each time it is
 * created.
 */
package com.pelvazo.lyricplayer.android.radio;

import android.os.Bundle;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.ListActivity;
import com.pelvazo.lyricplayer.android.views.TopBar;

public abstract class AbsRadioHomeActivity extends ListActivity {

	/**
	 * These arrays are static, so every instance shares them; setListItems must set both with
	 * equal length and matching order before the loop in onCreate reads them.
	 */
	protected static int[] MENU_ITEMS;
	
	protected static int[] MENU_ICONS;
	
	private TopBar mTopBar;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.list_activity );
		
		mTopBar = (TopBar)findViewById( R.id.top_bar );
		mTopBar.setTitle( getString( R.string.internet_radio ) );
		
		final IconifiedListAdapter lst = new IconifiedListAdapter( this );
		lst.setLayoutId( R.layout.menu_list_item );
		setListItems();
		for ( int i = 0; i < MENU_ITEMS.length; i++ ) {
			lst.addItem( new IconifiedListAdapter.ListItem( this, MENU_ICONS[i], getString( MENU_ITEMS[i])) );
		}
		
		setListAdapter( lst );
		FlurryAgent.getInstance().onEvent("Radio Tab");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected abstract void setListItems();
}
