/*
 * Shows lyrics for one song passed in through the fragment arguments. showFor builds those
 * arguments with makeArguments, then either replaces an already showing lyrics screen or pushes a
 * new one. onActivityCreated reads the song back. The base class then uses getPlayerModuleTag and
 * addPlayerModuleArgs to build a single lyrics player page for it. A song metadata fragment fills
 * the bottom area, and most of the base menu items are hidden.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

/**
 * Screen used to show lyrics for selected song.
 */
public class ViewPagerFragmentNowPlayingLyrics extends ViewPagerFragmentNowPlayingMenu
	implements IAdditionalBottomFragmentProvider {
    
    /**
     * The same key is used to write the song in makeArguments and to read it back in
     * onActivityCreated.
     */
    private static final String KEY_SONG = "song";
    /**
     * Stays null until onActivityCreated reads it from the arguments.
     */
    private Song mSong;
    
    /** Creates and shows the screen for a given song */
	public static void showFor(ScreenNavigator navigator, Song song) {
	    // A null song opens nothing; the call only logs and returns.
	    if (song == null) {
	        Log.d("ViewPagerFragmentNowPlayingLyrics: no song");
	        return;
	    }
	    
	    // When the current pager is already a lyrics screen, the new one replaces it instead of
	    // stacking, so repeated calls do not pile up lyrics screens.
	    boolean replacing = navigator.getCurrentViewPager() instanceof ViewPagerFragmentNowPlayingLyrics;
	    Bundle b = makeArguments(song);
        ViewPagerFragmentNowPlayingLyrics fragment = new ViewPagerFragmentNowPlayingLyrics();
        fragment.setArguments(b);
        if (replacing)
            navigator.replace(fragment);
        else
            navigator.show(fragment);
	}
    
    /** Prepares arguments for the screen */
    public static Bundle makeArguments(Song song) {
        Bundle b = new Bundle();
        b.putParcelable(KEY_SONG, song);
        return b;
    }
	

    public ViewPagerFragmentNowPlayingLyrics() {
        // Passes false for the base's featureMonitorCurrentSong flag; the song comes from the
        // arguments instead.
        super(false);
    }
    
    @Override
    public void  onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments made by makeArguments; if getArguments returned null this line would
        // throw.
        mSong = (Song)args.getParcelable(KEY_SONG);
    }

    @Override
    protected String getPlayerModuleTag() {
        return LyricsPlayerActivity.class.getCanonicalName();
    }

    @Override
    protected void addPlayerModuleArgs(Bundle moduleArgs) {
        // Hands the song read in onActivityCreated to the lyrics player module's page arguments.
        LyricsPlayerActivity.setArguments(moduleArgs, mSong);
    }
    
    @Override
    public Song getCurrentSong() {
        // Replaces the base's current song, so base actions such as posting and lyric art work on
        // the argument song.
        return mSong;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Of this menu's items, only translate, post, post photo and flag lyrics keep the
        // visibility the base gave them.
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.menu_set_ringtone);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_edit_tags);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_keep_screen_on);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_keep_screen_on_disable);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_start_sleep_timer);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_cancel_sleep_timer);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_sync_lyrics);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_add_to_playlist);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_delete);
        menuItem.setVisible(false);
    }

    @Override
    public Fragment createAdditionalBottomFragment() {
        return new SongMetadataFragment();
    }

}
