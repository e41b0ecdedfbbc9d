/*
 * Adds the options menu to the player in MusicPlayerBase and handles two extra menu items. After
 * inflating the menu, it removes the maps item unless the app config supports maps. It also
 * removes the radio-station and artist-page items unless isVerizonMode returns true. Those two
 * items create an ExternalRadioAppHelper from the current status and launch it, and every
 * selection is then also passed to the base class.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.Menu;
import android.view.MenuItem;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class MusicPlayer extends MusicPlayerBase {

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.musicplayer_menu, menu);
        
        if (!AbsAppConfigSettings.getInstance().supportsMaps()) {
        	// Finds the inflated item and removes it by its own id.
        	menu.removeItem(menu.findItem(R.id.menu_music_maps).getItemId());
        }
        
        if (!VerizonUtils.isVerizonMode(this)) {
        	menu.removeItem(menu.findItem(R.id.menu_make_radio_station).getItemId());
        	menu.removeItem(menu.findItem(R.id.menu_view_artists_page).getItemId());
        }
        return true;
    }
	
	@Override
	protected int[] getMediastoreItems() {
		// Builds a new array on each call, listing the item ids for media-store actions.
		return new int[] { R.id.menu_add_playlist, R.id.menu_delete_song, 
				R.id.menu_set_ringtone };
	}
	
	@Override
	protected int[] getMetadataItems() {
		return new int[] {R.id.menu_blip, R.id.menu_resync,
				R.id.menu_music_maps, R.id.menu_videos };
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_view_artists_page:
			// Both actions read the album, artist and title from the current status before
			// starting the external app.
			ExternalRadioAppHelper artistPage = new ExternalRadioAppHelper(this, 
					getStatus().album, getStatus().artist, getStatus().title);
			artistPage.startViewArtistPageRhapsody();
            break;
		case R.id.menu_make_radio_station:
			ExternalRadioAppHelper radioApp = new ExternalRadioAppHelper(this, 
					getStatus().album, getStatus().artist, getStatus().title);
			radioApp.startMakeRadioApp();
			break;
		}
		
		// Runs for every item, including the two handled above, so the base class's return value
		// is always the result.
		return super.onOptionsItemSelected(item);
	}
}
