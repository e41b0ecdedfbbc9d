/*
 * Shows the result of a Song ID operation. showFor packs the detected song and its start time into
 * the arguments, then either replaces the current screen or pushes a new one. onActivityCreated
 * reads both back and logs a SONG_ID action. The base then builds the single player page from
 * getPlayerModuleTag and addPlayerModuleArgs, which hands the song and start time to the Song ID
 * player module. The detected song also becomes the base's current song for menu actions, though
 * most of those items are hidden here.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.fragments.IAdditionalBottomFragmentProvider;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

/**
 * Screen is entered when user performs successful Song ID operation.
 */
public class ViewPagerFragmentNowPlayingSongId extends ViewPagerFragmentNowPlayingMenu
    implements IAdditionalBottomFragmentProvider, GoUpMarker {
    private static final String KEY_SONG = "song";
    private static final String KEY_START_TIME = "id_start_time";
    /**
     * Boxed copy of the start time from the arguments; stays null until onActivityCreated runs.
     */
    private Long mStartTimeDetected;
    private Song mSongDetected;
    
    /** Creates and launches the screen with data returned from the result of the Song ID operation.
     * @param navigator root navigator to use
     * @param song detected song
     * @param startTime start time used for the detected song
     * @param replaceCurrent true to show as replacement for the current screen, false for a separate screen
     */
	public static void showFor(ScreenNavigator navigator, Song song, long startTime, boolean replaceCurrent) {
	    // The caller chooses replace or show through replaceCurrent, whereas the lyrics screen
	    // decides by checking the current pager.
	    Bundle b = new Bundle();
	    b.putParcelable(KEY_SONG, song);
	    b.putLong(KEY_START_TIME, startTime);
        ViewPagerFragmentNowPlayingSongId fragment = new ViewPagerFragmentNowPlayingSongId();
        fragment.setArguments(b);
        if (replaceCurrent)
            navigator.replace(fragment);
        else
            navigator.show(fragment);
	}

	
	public ViewPagerFragmentNowPlayingSongId() {
        // Passes false for the base's featureMonitorCurrentSong flag; the song comes from the
        // arguments.
        super(false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // getLong yields 0 when the key is missing, so in that case the field holds 0 rather than
        // null.
        mStartTimeDetected = args.getLong(KEY_START_TIME);
        mSongDetected = (Song)args.getParcelable(KEY_SONG);
        Log.v("ViewPagerFragmentNowPlayingSongId mStartTimeDetected: " +  mStartTimeDetected);
        Log.d("ViewPagerFragmentNowPlayingSongId detected song: " + mSongDetected);
        // Logs a SONG_ID action through the hosting activity whenever this callback runs.
        getFragmentActivity().logObveFenAction(ObveFenAction.SONG_ID);
    }

    @Override
    protected String getPlayerModuleTag() {
        return SongIdPlayerActivity.class.getCanonicalName();
    }

    @Override
    protected void addPlayerModuleArgs(Bundle moduleArgs) {
        // Gives the detected song and its start time to the Song ID player module's page
        // arguments.
        SongIdPlayerActivity.setArguments(moduleArgs, getCurrentSong(), mStartTimeDetected);
    }
    

    @Override
    protected Song getCurrentSong() {
        // Base menu actions such as posting and lyric art work on this detected song.
        return mSongDetected;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the ringtone, tag, sleep timer, sync, playlist and delete items, while
        // keep-screen-on, translate, post and flag keep the base's visibility.
        MenuItem menuItem = menu.findItem(R.id.menu_set_ringtone);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_edit_tags);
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
        // Uses the same song metadata bottom fragment as the lyrics screen.
        return new SongMetadataFragment();
    }

    @Override
    public boolean goUpToMe() {
        return true;
    }

}
