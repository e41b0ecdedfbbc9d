/*
 * Builds a list screen whose title, rows and optional icons come from methods that subclasses
 * override. The layout is set in onCreate, and the list is filled in onPostCreate through init, so
 * any views the subclass adds during its own onCreate already exist. reinit repeats both steps to
 * rebuild the screen.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.common.ListActivity;
import com.pelvazo.lyricplayer.android.views.TopBar;

public abstract class MenuActivity extends ListActivity {

	public static int ICONS_ALIGN_RIGHT = 1;
	public static int ICONS_ALIGN_LEFT	= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( getLayoutResource() );
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );
		init();
	}

	/**
	 * Picks an adapter by what the subclass supplies: an icon adapter when there are icons,
	 * otherwise a plain text adapter when there are items, otherwise only the empty-list text.
	 */
	private void init() {
		((TopBar)findViewById(R.id.top_bar)).setTitle( getTopBarTitle() );
		// setup menu items
		Drawable[] icons = getMenuIconDrawables();
		String[] items = getMenuItems();

		if( icons != null && icons.length > 0 ) {

			IconifiedListAdapter adapter = new IconifiedListAdapter( this );
			// The loop runs over items, so items must be non-null and icons needs at least as many
			// entries as items; for example, 3 items need icons[0] to icons[2].
			for( int i = 0; i < items.length; i++ ) {
				adapter.addItem( new IconifiedListAdapter.ListItem( icons[ i ], items[ i ] ) );
			}
			setListAdapter( adapter );

		} else if( items != null ) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, R.layout.list_item, R.id.text1, items);

			setListAdapter( adapter );
		} else if( getEmptyStringRes() > 0 && getListView().getEmptyView() instanceof TextView ){
			TextView empty = (TextView)getListView().getEmptyView();
			empty.setText( getEmptyStringRes() );
		}
	}

	protected abstract String getTopBarTitle();
	protected abstract String[] getMenuItems();
	protected void reinit() {
		setContentView( getLayoutResource() );
		init();
	}
	protected int getEmptyStringRes() { return -1; }
	protected boolean shouldCatchBack() { return true; }
	protected int getLayoutResource() { return R.layout.list_activity; }
	protected int[] getMenuIcons() { return null; }
	protected Drawable[] getMenuIconDrawables() { return getDrawablesFromIds( getMenuIcons() ); } 
	protected int getIconAlignment() { return ICONS_ALIGN_RIGHT; }
	/**
	 * Loads each id through the resources; a null or zero-length array gives null, which makes
	 * init take a branch without icons.
	 */
	private Drawable[] getDrawablesFromIds( int[] ids )
	{
		Drawable[] imgs;
		if( ids != null && ids.length > 0 ) {
			imgs = new Drawable[ ids.length ];
			for( int i = 0; i < ids.length; i++ ) {
				imgs[ i ] = getResources().getDrawable( ids[ i ] );
			}
		} else {
			imgs = null;
		}

		return imgs;
	}

}
