/*
 * Now-playing screen for Shoutcast streams built on the shared menu base. The base getPages gives
 * it the Shoutcast player module as its only page, and the Shoutcast controls fragment fills the
 * bottom. It marks itself as a go-up target and hides the ringtone, tag editing, lyric sync,
 * add-to-playlist and delete items.
 */
package com.pelvazo.lyricplayer.android.player;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.library.R;

/** 
 * Main screen for now playing Shoutcast streams.
 * Contains various fragments with player functionality.
 */
public class ViewPagerFragmentNowPlayingShoutcast extends ViewPagerFragmentNowPlayingMenu 
	implements IAdditionalBottomFragmentProvider, GoUpMarker {

    @Override
    public Fragment createAdditionalBottomFragment() {
        return new ShoutcastPlayerControlsFragment();
    }

    @Override
    public boolean goUpToMe() {
        return true;
    }

    public ViewPagerFragmentNowPlayingShoutcast() {
        // Passes true for the base's featureMonitorCurrentSong flag, as the local screen does.
        super(true);
    }
    
    @Override
    protected String getPlayerModuleTag() {
    	// The base getPages names the single page with this tag, and getLyricGidNotLocked finds
    	// the player page by it.
    	return ShoutcastPlayerActivity.class.getCanonicalName();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.menu_set_ringtone);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_edit_tags);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_sync_lyrics);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_add_to_playlist);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_delete);
        menuItem.setVisible(false);
    }

}
