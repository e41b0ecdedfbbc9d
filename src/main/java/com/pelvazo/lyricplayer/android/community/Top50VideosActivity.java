/*
 * Extends the top-50 video list's context menu with an add-to-library entry. In Verizon mode only,
 * it also adds two entries that pass the selected video's artist and song to
 * ExternalRadioAppHelper to make a radio station or open an artist page.
 */
package com.pelvazo.lyricplayer.android.community;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class Top50VideosActivity extends AbsTop50VideosActivity
{
	/**
	 * IDs 19 and 20 above Menu.FIRST; they must differ from the other item IDs in this menu, such
	 * as MENU_ADD_LIBRARY, for the switch below to tell them apart.
	 */
	protected static final int MENU_MAKE_RADIO_STATION = Menu.FIRST + 19;
	protected static final int MENU_VIEW_ARTIST_DETAILS = Menu.FIRST + 20;

	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// mContextPosition must index a valid entry of mVideos whenever a context item is chosen.
		final String artist = mVideos[mContextPosition].artist;
		final String song = mVideos[mContextPosition].song_title;
		switch (item.getItemId())
		{
		case MENU_MAKE_RADIO_STATION:
			ExternalRadioAppHelper startAppHelper = new ExternalRadioAppHelper(this, "", artist, song);
			startAppHelper.startMakeRadioApp();
			break;
		case MENU_VIEW_ARTIST_DETAILS:
			startAppHelper = new ExternalRadioAppHelper(this, "", artist, song);
			startAppHelper.startViewArtistPageRhapsody();
			break;
		}
		
		// Every item, including the two handled above, is also passed to the parent
		// implementation.
		return super.onContextItemSelected(item);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_ADD_LIBRARY, 0, getString(R.string.add_to_video_library));
		// The radio and artist-page entries exist only in Verizon mode, so those two cases in
		// onContextItemSelected can only be reached then.
		if (VerizonUtils.isVerizonMode(this))
		{
			menu.add(0, MENU_MAKE_RADIO_STATION, 1, getString(R.string.make_radio_station));
			menu.add(0, MENU_VIEW_ARTIST_DETAILS, 1, getString(R.string.view_artists_details));
		}
	}		
}
