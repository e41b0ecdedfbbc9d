/*
 * Shared base for the now-playing screens: it inflates one options menu, sets item visibility from
 * preferences and the loaded lyrics, and routes each selected item to a private action method.
 * Subclasses supply the player module tag and, if needed, module arguments, which the default
 * getPages turns into a single page. Subclasses narrow the menu by hiding items after calling
 * super.onPrepareOptionsMenu. Actions that need a user choice open a dialog through the screen
 * navigator with a request code, and onFragmentResult continues the flow when it returns, so
 * deleting a song takes a confirm dialog followed by a remove dialog.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.request.FlagSongRequest;
import com.pelvazo.common.twapi.task.FlagSongTask;
import com.pelvazo.lyricplayer.android.common.DialogConfirmRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.dialog.SleepTimerDialog;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.library.DialogRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.preferences.SleepTimerPreferences;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

/** 
 * Common base with life cycle and menu handling for Now Playing screens.
 */
public abstract class ViewPagerFragmentNowPlayingMenu extends ModuleViewPagerFragment
    implements FragmentResultHandler {
    
    /**
     * Prefixing with the class name keeps the key from clashing with other keys in a shared
     * bundle.
     */
    private static final String KEY_BASE = ViewPagerFragmentNowPlayingMenu.class.getName();

    /**
     * Carries the song id in the playlist dialog's arguments and is read back from the result data
     * in onFragmentResult.
     */
    private static final String KEY_DIALOG_ITEM_ID = KEY_BASE + ".dialog.item_id";
    
    /**
     * Request codes passed to showForResult and matched in onFragmentResult; each must stay
     * distinct.
     */
    private static final int REQUEST_REMOVE_SONGS = 1;
    private static final int REQUEST_CONFIRM_REMOVE_SONGS = 2;
    private static final int REQUEST_PLAYLIST_TO_ADD = 3;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item listed below counts as handled; only unknown ids fall through to the
        // superclass, whose answer is returned.
        boolean handled = true;
        if (itemId == R.id.menu_sync_lyrics) {
            actionSyncLyrics();
        }
        else if (itemId == R.id.menu_translate_lyrics) {
            actionTranslateLyrics();
        }
        else if (itemId == R.id.menu_keep_screen_on) {
            actionKeepScreenOn(true);
        }
        else if (itemId == R.id.menu_keep_screen_on_disable) {
            actionKeepScreenOn(false);
        }
        else if (itemId == R.id.menu_edit_tags) {
            actionEditTags();
        }
        else if (itemId == R.id.menu_set_ringtone) {
            actionSetAsRingtone();
        }
        else if (itemId == R.id.menu_start_sleep_timer) {
            actionStartSleepTimer();
        }
        else if (itemId == R.id.menu_cancel_sleep_timer) {
            actionCancelSleepTimer();
        }
        else if (itemId == R.id.menu_post) {
            actionPost();
            // The post and art actions also log an analytics event once the action has been
            // started.
            getAnalytics().logEvent("Lyric Art", "Action Bar Button", "Post", 0);
        }
        else if (itemId == R.id.menu_post_photo) {
            actionPostPhoto();
            getAnalytics().logEvent("Lyric Art", "Action Bar Button", "Art", 0);
        }
        else if (itemId == R.id.menu_delete) {
            actionDeleteCurrentSong();
        }
        else if (itemId == R.id.menu_add_to_playlist) {
            actionAddCurrentSongToPlaylist();
        }
        else if (itemId == R.id.flag_incorrect_lyrics) {
            actionFlagLyrics();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public ViewPagerFragmentNowPlayingMenu(boolean featureMonitorCurrentSong) {
        // The flag is only forwarded to the base; each subclass picks true or false.
        super(featureMonitorCurrentSong);
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getContext().getString(R.string.listeners_now_playing);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds now_playing_menu after the superclass's items. The findItem results in
        // onPrepareOptionsMenu here and in subclasses are used without null checks, so every item
        // they name must exist in this menu.
        inflater.inflate(R.menu.now_playing_menu, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one item of the keep-screen-on pair is visible, matching the stored preference;
        // the sleep timer pair below follows the same rule.
        boolean keepScreenOn = getPreferences().isKeepScreenOnInPlayer();
        MenuItem menuItem = menu.findItem(R.id.menu_keep_screen_on);
        menuItem.setVisible(!keepScreenOn);
        menu.findItem(R.id.menu_keep_screen_on_disable).setVisible(keepScreenOn);
        
        boolean sleepTimerOn = getPreferences().isSleepTimerScheduled();
        menuItem = menu.findItem(R.id.menu_start_sleep_timer);
        menuItem.setVisible(!sleepTimerOn);
        menu.findItem(R.id.menu_cancel_sleep_timer).setVisible(sleepTimerOn);

        menu.findItem(R.id.menu_post_photo).setVisible(true);
        
        // visible only if we have lyrics, and they're not locked
        MenuItem flagLyricsMenu = menu.findItem(R.id.flag_incorrect_lyrics);
        // Shown only while this fragment is visible and the player page holds unlocked lyrics with
        // a positive group id; getLyricGidNotLocked returns -1 otherwise.
        flagLyricsMenu.setVisible(isVisible() && getLyricGidNotLocked() > 0);
    }
    
    /**
     * Finds the player page by the subclass's module tag. Returns the lyric group id when that
     * page is an AbsPlayerActivity with lyrics loaded and not locked, and -1 in every other case.
     */
    private int getLyricGidNotLocked() {
        Fragment f = getPageFragmentByTag(getPlayerModuleTag());
        if (f instanceof AbsPlayerActivity) {
            AbsPlayerActivity ap = (AbsPlayerActivity)f;
            SongLyrics sl = ap.getSongLyrics();
            if (sl != null && !sl.isLyricLocked()) {
                return sl.getGroupId();
            }
        }
        return -1;
    }    


    @Override
    public void onFragmentResult(int requestCode, int resultCode,
            Bundle resultData) {
        Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: req=" + requestCode +
                " code=" + resultCode);
        // Only REQUEST_CONFIRM_REMOVE_SONGS and REQUEST_PLAYLIST_TO_ADD lead to further work; the
        // final removal result is only logged.
        if (requestCode == REQUEST_REMOVE_SONGS) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: rm.song - no song removed");
            }
            else {
                Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: rm.song - after song removal");
            }
        }
        else if (requestCode == REQUEST_CONFIRM_REMOVE_SONGS) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: rm.songs.confirm - declined");
            }
            else {
                // Even a confirmed dialog must carry a positive song id; zero or less ends the
                // flow.
                int songId = DialogConfirmRemoveSongsFromStorage.getResultId(resultData);
                if (songId <= 0) {
                    Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: rm.songs.confirm - nothing to delete");
                }
                else {
                    Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: rm.songs.confirm - will delete song.Id=" + songId);
                    DialogRemoveSongsFromStorage dialogRemove = new DialogRemoveSongsFromStorage();
                    // Opens the removal dialog for that one song, and its result comes back as
                    // REQUEST_REMOVE_SONGS.
                    dialogRemove.setArguments(0, 0, songId);
                    getScreenNavigator().showForResult(dialogRemove, this, REQUEST_REMOVE_SONGS);
                }
            }
        }
        else if (requestCode == REQUEST_PLAYLIST_TO_ADD) {
            if (resultCode != Activity.RESULT_OK) {
                    Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - declined");
            }
            else if (resultData == null) {
                Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - no result data");
            }
            else {
                // Reads the id that actionAddCurrentSongToPlaylist stored under
                // KEY_DIALOG_ITEM_ID. A missing key yields 0, which the next check treats as
                // nothing to add.
                int songId = resultData.getInt(KEY_DIALOG_ITEM_ID);
                if (songId <= 0) {
                    Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - nothing to add");
                }
                else {
                    int plId = DialogSelectPlaylist.getResultId(resultData);
                    String name = DialogSelectPlaylist.getResultName(resultData);
                    // A negative playlist id means a new playlist was requested, so a name is
                    // required. The playlist is created, the library data manager is told to
                    // update, and the song goes into the new id. A non-negative id adds to an
                    // existing playlist directly.
                    if (plId < 0) {
                        if (TextUtils.isEmpty(name)) {
                            Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - no name for new playlist");
                            return;
                        }
                        Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - will create pl["+name+"]");
                        plId = MediaStoreUtils.createPlaylist(getApplicationContext(), name);
                        getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
                    }
                    Log.d("ViewPagerFragmentNowPlayingMenu::onFragmentResult: addto - will add " +
                            songId + " to plId=" + plId + " name[" + name + "]");
                    MediaStoreUtils.addSongsToPlaylist(getApplicationContext(), new int[] {songId}, plId);

                    String toastMsg;
                    // Exactly one song is added here, so the plural string is formatted with a
                    // count of 1.
                    int numSongs = 1;
                    toastMsg = getResources().getQuantityString(R.plurals.N_tracks_added_playlist, numSongs, numSongs);
                    Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void actionFlagLyrics() {
        // Uses the same lookup as the menu visibility check; a non-positive id means no unlocked
        // lyrics, so no request is sent.
        int gid = getLyricGidNotLocked();
        if (gid <= 0) {
            Log.e("actionFlagLyrics: ignoring bad lyric group ID");
        } else {
            FlagSongTask task = new FlagSongTask() {
                
                // Shows the flagged toast when the task finishes, without looking at the result.
                @Override
                protected void onPostExecute(ApiResult<Void> result) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.incorrect_lyrics_flagged), Toast.LENGTH_LONG).show();
                }
            };
            // Starts the task with a request carrying the lyric group id and type BAD_LYRICS,
            // built from the activity's protocol object.
            task.execute(new FlagSongRequest(getFragmentActivity().getPelvaZoProtocol(), gid, FlagSongRequest.Type.BAD_LYRICS));
        }
    }
    
    private void actionSyncLyrics() {
        try {
            // Without a player service interface the item does nothing; a RemoteException from the
            // status call is only logged.
            IPelvaZoMPD mpdInterface = getPlayerServiceInterface();
            if (mpdInterface != null) {
                SyncLyricsFragment fragment = new SyncLyricsFragment();
                // The sync screen gets the song reported by the player service status, not the one
                // from getCurrentSong.
                fragment.setArguments(mpdInterface.getMPDStatus().getSong());
                getScreenNavigator().show(fragment);
            }
        } catch (RemoteException e) {
            Log.e("Can't launch LyricFullScreenActivity", e);
        }
    }

    private void actionTranslateLyrics() {
        getScreenNavigator().show(new LanguageSelectionActivity());
    }

    private void actionKeepScreenOn(boolean on) {
        // Only stores the preference; the visible item swaps the next time the menu is prepared.
        getPreferences().setKeepScreenOnInPlayer(on);
    }

    private void actionEditTags() {
        int songId = getCurrentSong().song_id;
        SongActivity activity = new SongActivity();
        activity.setArguments(songId);
        getScreenNavigator().show(activity);
    }

    private void actionSetAsRingtone() {
        // setRingtone yields the song title on success or null on failure, and that result picks
        // which toast is shown.
        String songTitle = MediaStoreUtils.setRingtone(getActivity().getApplicationContext(), getCurrentSong().song_id );
        if ( songTitle != null ) {
            String ringtoneSet = getString(R.string.ringtone_set, songTitle);
            Toast.makeText(this.getActivity(), ringtoneSet, Toast.LENGTH_SHORT).show();
        }
        else {
            String failed = getString(R.string.ringtone_failed);
            Toast.makeText(this.getActivity(), failed, Toast.LENGTH_SHORT).show();
        }
    }

   private void actionStartSleepTimer() {
       getScreenNavigator().show(new SleepTimerDialog());
    }    

    private void actionCancelSleepTimer() {
        SleepTimerPreferences.resetTimer(getApplicationContext());
    }
    
    private void actionPost() {
        PostFragment fragment = new PostFragment();
        fragment.setArguments(getCurrentSong());
        getScreenNavigator().show(fragment);
    }

    private void actionPostPhoto() {
        LyricArt lyricArt = new LyricArt();
        // The lyric art is built from the current song's context song.
        lyricArt.setSong(getCurrentSong().getContextSong());
        LyricArtComposer.showFor(
                getScreenNavigator(),
                null, 0,
                lyricArt, true);
    }
    
    private void actionDeleteCurrentSong() {
        DialogConfirmRemoveSongsFromStorage fragment = new DialogConfirmRemoveSongsFromStorage();
        fragment.setArgumentsForId(getCurrentSong().song_id);
        // Deleting begins with a confirmation dialog, whose answer arrives in onFragmentResult as
        // REQUEST_CONFIRM_REMOVE_SONGS.
        getScreenNavigator().showForResult(fragment, this, REQUEST_CONFIRM_REMOVE_SONGS);
    }

    private void actionAddCurrentSongToPlaylist() {
        Bundle b = new Bundle();
        // The song id rides in the dialog's arguments so onFragmentResult can find it under the
        // same key.
        b.putInt(KEY_DIALOG_ITEM_ID, getCurrentSong().song_id);
        DialogSelectPlaylist fragment = new DialogSelectPlaylist();
        fragment.setArguments(b, true);
        getScreenNavigator().showForResult(fragment, this, REQUEST_PLAYLIST_TO_ADD);
    }
    
    @Override
    protected ViewPagerState getPages() {
        Log.d("ViewPagerFragmentNowPlayingMenu::get Pages");
        // Default page list: a single page tagged with getPlayerModuleTag, with arguments filled
        // by the addPlayerModuleArgs hook. The local screen overrides this method completely.
        ViewPagerState ps = new ViewPagerState();
        Bundle args = new Bundle();
        addPlayerModuleArgs(args);
        ps.addPage(getPlayerModuleTag(), args);
        return ps;
    }

}
