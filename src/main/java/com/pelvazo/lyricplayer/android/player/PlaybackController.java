/*
 * Turns playback requests from the main activity into action objects and hands each one to the
 * connection manager's runWhenConnected, so the actual work happens in those actions, not here.
 * The manager comes from the activity's getMenuBuilder at construction, and every action receives
 * this controller. showLocalPlayer and showShoutcastPlayer push a fresh now-playing pager onto the
 * activity's screen navigator, either as a dialog or as a regular fragment. Song ID and YouTube
 * playback first queue a stop action through resetPlayback.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.database.CursorUtils;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PlayerConnectionManager;

/**
 * Controller for song playback.
 *
 */
public final class PlaybackController {

	/**
	 * All actions go through runWhenConnected on this manager.
	 */
	private PlayerConnectionManager fragmentHost;
	MainTabbedActivity activity;
	
	public PlaybackController(MainTabbedActivity ctx) {
		activity = ctx;
		fragmentHost = ctx.getMenuBuilder();
	}
	
	/**
	 * Same as playQueueAt with goToQueue false.
	 */
	public final void playQueue(int shuffleType, int section, int subSection, boolean activityPaused, String displayFormat, int id, int defaultSelection)
	{
		playQueueAt(shuffleType, section, subSection, activityPaused, displayFormat, id, defaultSelection, false);
	}
	
	public final void playQueueAt(int shuffleType, int section, int subSection, boolean activityPaused, String displayFormat, int id, int defaultSelection, boolean goToQueue)
	{
		// launch an action
		PlaySongAction action = new PlaySongAction(this, activityPaused, shuffleType, section, subSection, displayFormat, id, defaultSelection, goToQueue);
		// All parameters are carried unchanged into a PlaySongAction; nothing is validated here.
		fragmentHost.runWhenConnected(action);
	}
	
	public final void showPlayerDefault() {
		showPlayer(false);
	}
	
	/**
	 * Show the player with defaults
	 */
	public final void showPlayer(boolean force) {
		// launch an action
		PlayWithDefaultsAction action = new PlayWithDefaultsAction(this, force);
		fragmentHost.runWhenConnected(action);
	}
	/**
	 * Synchronized on the controller, though it only builds and queues a CheckStorageAction; the
	 * constructor takes defaultSelection second, ahead of subSection.
	 */
	public final synchronized void playSongsFrom(int section, int subSection, int id, int shuffleType, int defaultSelection) 
	{
		CheckStorageAction action = new CheckStorageAction(this, section, defaultSelection, subSection, id, shuffleType);
		fragmentHost.runWhenConnected(action);
	}

	public final void playCursor(Cursor cursor, int position)
	{
		// play the cursor data, start at 'position'
		int[] ids = CursorUtils.toIntArray(cursor);
		// A null or empty id list falls back to showing the local player as a regular fragment
		// instead of starting playback.
		if( null != ids && 0 < ids.length )
		{
			for(int i = 0; i < ids.length; ++i)
				Log.debug("AbsMainFragmentActivityMusic - startPlaying - songid:" + ids[i]);
			playSongIds(ids, position);
		}
		else
		{
			Log.debug("AbsMainFragmentActivityMusic: startPlayingMusic(). SECTION_NOW_PLAYING_LOCAL");
			showLocalPlayer(false);
		}
	}
	
	/**
	 * position goes unchecked into PlayIndexListAction.
	 */
	public final void playSongIds(int[] ids, int position) {
		PlayIndexListAction action = new PlayIndexListAction(this, ids, position);
		fragmentHost.runWhenConnected(action);
	}
	
	/**
	 * Play the given list of songs and start at the beginning of the list
	 * @param songs
	 */
	public final void playSongs(Song[] songs) {
		playSongsAt(songs, 0);
	}
	
	/**
	 * Play the given list of songs and start at index
	 * @param songs
	 */
	public final void playSongsAt(Song[] songs, int position) {
		PlaySongsAction action = new PlaySongsAction(this, songs, position);
		fragmentHost.runWhenConnected(action);
	}
	
	public final void showMediaPlayerDefault() {
		showMediaPlayer(false);
	}
	
	/**
	 * Show the embedded music player. 
	 */
	public final void showMediaPlayer(boolean force) {
		Log.debug("AbsMainFragmentActivityMusic: showMediaPlayer");
		ShowMediaPlayerAction action = new ShowMediaPlayerAction(this, force);
		fragmentHost.runWhenConnected(action);
	}
	
	
	/**
	 * Creates a new local now-playing pager each time; useDialog picks the navigator's dialog path
	 * or its fragment path.
	 */
	final void showLocalPlayer(boolean useDialog)
	{
		Log.debug("AbsMainFragmentActivityMusic: showAudioPlayer()");
		ViewPagerFragmentNowPlayingLocal f = new ViewPagerFragmentNowPlayingLocal();
		if (useDialog) {
			activity.getScreenNavigator().show(f);
		} else {
			activity.getScreenNavigator().show(f);
		}
	}	

	public final void playShoutcastStation(ShoutCastStation station) {
		Log.infoTagged("PelvaZo", "Attempting to play ShoutCast station: " + station);
		fragmentHost.runWhenConnected(new PlayStationAction(this, station));
	}	
	
	final void showShoutcastPlayer(boolean useDialog)
	{
		Log.debug("AbsMainFragmentActivityMusic: showShoutcastPlayer() " + useDialog);
		if (useDialog) {
			activity.getScreenNavigator().show(new ViewPagerFragmentNowPlayingShoutcast());
		} else {
			activity.getScreenNavigator().show(new ViewPagerFragmentNowPlayingShoutcast());
		}
	}
	
	/**
	 * Queues a StopAction; used before Song ID and YouTube playback.
	 */
	private void resetPlayback() {
		fragmentHost.runWhenConnected(new StopAction(this));
	}
	
	// ----------------------- Playback commands and showing components -----------------------------//
	
	public final void togglePause() {
		// Queues a TogglePauseAction.
		fragmentHost.runWhenConnected(new TogglePauseAction(this));
	}
	
	public final void skipForward() {
		// Queues a SkipForwardAction.
		fragmentHost.runWhenConnected(new SkipForwardAction(this));
	}
	
	public final void skipBack() {
		// Queues a ServiceCallAction.
		fragmentHost.runWhenConnected(new ServiceCallAction(this));
	}
	
	public final void showSongId(Song song, long startTimeDetected) {
		// Playback is reset first, then the Song ID pager is always shown as a dialog.
		resetPlayback();
		ViewPagerFragmentNowPlayingSongId.showFor(activity.getScreenNavigator(), song, startTimeDetected, true);
	}
	
	public final void playYoutubeVideo(Video[] videos, int position) {
		resetPlayback();
		// A null array does nothing beyond the reset; an out-of-range position or no app handling
		// the vnd.youtube URI both throw and are caught below, which ends in the no-app toast.
		if (videos != null) {
			try {								
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videos[position].video_id));
				activity.startActivity(intent);
			} catch (Exception e) {
				Log.verboseWithThrowable("can not play youtube video", e);
				Toast.makeText(activity, R.string.no_youtube_app, Toast.LENGTH_LONG).show();					
			}	
		}
	}
	
}
