/*
 * Turns playback requests from the tabbed activity into PlayerServiceCommand objects and hands
 * them to the activity's PlayerConnection, which runs each one against the IPelvaZoMPD player
 * service. After a playback call succeeds, several commands show a now-playing fragment through
 * the activity's screen navigator, either the local audio player or the ShoutCast player. The
 * public overloads narrow down to a few command-building variants, and every one shares the
 * activity and the connection captured in the constructor. Exceptions thrown inside a command are
 * logged and not rethrown, so callers never learn of a failure. showMediaPlayer reads the service
 * status to choose between the local player, a random start of all music, and the ShoutCast
 * player.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PlayerConnection;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

/**
 * Helper class for MediaPlayer
 */
public class MediaPlayerHelper {

	/**
	 * Supplies the screen navigator for fragments and dialogs, the context for Toasts and string
	 * lookups.
	 */
	private MainTabbedActivity mActivity;
	/**
	 * Read once from the activity when the helper is built; every command and status read below
	 * goes through this reference.
	 */
	private PlayerConnection mPlayerConnection;
	
	public MediaPlayerHelper(MainTabbedActivity activity) {
		mActivity = activity;
		mPlayerConnection = activity.getPlayerConnection();
	}
	
	/**
	 * Passes replaceCurrentFragment as false, so the player fragment is shown rather than swapped
	 * in for the current one.
	 */
	public void startPlayingMusic(final int artist_id, final int album_id, final int playlist_id, final boolean random, final String filter, final int start_pos, final int start_id) {
		startPlayingMusic(artist_id, album_id, playlist_id, random, filter, start_pos, start_id, false);
	}

	/**
	 * Shuffle is set on the service before playback is requested with the same random flag. The
	 * local player fragment appears only after both calls return; an exception from either is
	 * logged and no fragment is shown.
	 */
	public void startPlayingMusic(final int artist_id, final int album_id, final int playlist_id, final boolean random, final String filter, final int start_pos, final int start_id, final boolean replaceCurrentFragment) {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try {
					playerService.setShuffle(random);
					playerService.startPlaying(artist_id, album_id, playlist_id, random, filter, start_pos, start_id);
					showAudioPlayer(replaceCurrentFragment);
				}
				catch (Exception ex) {
					Log.e("Error strting music playing", ex.toString());
				}
			}			
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	public void showAllAudioRandom() {
		showAllAudioRandom(false, false);
	}
	public void showAllAudioRandom(boolean replaceCurrentFragment) {
		showAllAudioRandom(replaceCurrentFragment, false);
	}
	
	/**
	 * Unless startPlayback is true, pausePlaybackInitially is called first. The nested start then
	 * asks for all music: artist, album and playlist are 0, random is true, there is no filter,
	 * start_pos is -1 and start_id is 0. That start is sent as a second command through the same
	 * connection from inside this one.
	 */
	public void showAllAudioRandom(final boolean replaceCurrentFragment, final boolean startPlayback) { 
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try {
					if (!startPlayback) {
						playerService.pausePlaybackInitially();
					}
					
					//play all music
					startPlayingMusic(0, 0, 0, true, null, -1, 0, replaceCurrentFragment);
				}
				catch (Exception ex) {
					Log.e("Error strting music playing", ex.toString());
				}
			}			
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	public synchronized void addToQueue(final int songId, final int albumId, final int artistId, final int playlistId, final int addMode) {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try{
					boolean success = false;
					// Each id above zero triggers its own add call, but success keeps only the
					// result of the last call made. For example, a failed song add followed by a
					// successful album add shows no dialog. If every id is zero or negative,
					// success stays false and the dialog appears.
					if(songId > 0) {
						int[] songIds = { songId };
						success = playerService.addSongIdsToQueue(songIds, addMode);
					}
					if(albumId > 0)
						success = playerService.addAlbumToQueue(albumId, addMode);
					if(artistId > 0)
						success = playerService.addArtistToQueue(artistId, addMode);
					if(playlistId > 0)
						success = playerService.addPlaylistToQueue(playlistId, addMode);
					
					if(!success) {
						// Shows an OK-only confirmation with the app title and the sd_error text.
						DialogConfirmation dialog = new DialogConfirmation();
						dialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.sd_error, true);
						mActivity.getScreenNavigator().show(dialog);
					}
				}catch(Exception ex){
					Log.e(ex.toString());
				}
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	
	public void startPlayingMusic(Cursor c, int pos) {
		startPlayingMusic(c, pos, false);
	}

	/**
	 * The playlist flag is not used. Song ids are read from the cursor right away, before the
	 * command is queued, so a caller may close the cursor as soon as this returns. An empty or
	 * null id array only shows the local player and leaves playback unchanged.
	 */
	public void startPlayingMusic(Cursor c, int pos, boolean playlist) {
		int[] songs = SQLUtils.getAllIds(c);
		if (songs != null && songs.length > 0) {
			for (int i = 0; i < songs.length; i++) {
				Log.d("AbsMainFragmentActivityMusic - startPlaying - songid:" + songs[i]);
			}
			// Shuffle is passed as false, so the songs play in the cursor's order starting at
			// index pos.
			startPlayingMusic(songs, pos, false);
		}
		else {			
			Log.d("AbsMainFragmentActivityMusic: startPlayingMusic(). SECTION_NOW_PLAYING_LOCAL");
			showAudioPlayer(false);
		}
	}

	public void startPlayingMusic(final int[] songs, final int pos, final boolean shuffleFlag) {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try {
					// Shuffle comes from the caller. pos is handed to the service as the start
					// index into songs.
					playerService.setShuffle(shuffleFlag);
					playerService.startPlayingSongIds(songs, pos);
					showAudioPlayer(false);
				}
				catch (Exception ex) {
					Log.e("AbsMainFragmentActivityMusic: Failed to start playing music", ex);
				}
			}			
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}


	public void startPlayingMusic(final Song[] songs, final int position) {
		startPlayingMusic(songs, position, 0);
	}

	/**
	 * Always turns shuffle off and passes seekTo through as the start offset. The fragment is
	 * chosen from the song at position: a local song_type shows the audio player, and any other
	 * type shows the ShoutCast player.
	 */
	public void startPlayingMusic(final Song[] songs, final int position, final int seekTo) {
		// Start playing the local music at the position index
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try {
					if (songs == null) {
						Log.d("AbsMainFragmentActivityMusic: Song is null");
					}
					playerService.setShuffle(false);
					playerService.startPlayingSongsAtTimeIndex(songs, position, seekTo);
					if (Song.isLocal(songs[position].song_type)) {
					    showAudioPlayer(false);
					}
					else {
						showShoutcastPlayer(false);
					}
				}
				catch (Exception ex) {
					Log.e("AbsMainFragmentActivityMusic: Failed to start playing music", ex);
				}
			}			
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}

	public void showMediaPlayer() {
		showMediaPlayer(false);
	}
	
	public void showMediaPlayer(final boolean replaceCurrentFragment) {
		Log.d("AbsMainFragmentActivityMusic: showMediaPlayer");
		PlayerServiceCommand command = new PlayerServiceCommand() {			
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD service) {
				// If the status read throws or returns null, the command returns and nothing is
				// shown.
				MPDStatus status;
				try {
					status = service.getMPDStatus();
					Log.d("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus: " + status);
				}
				catch (Exception ex) {
					Log.e("AbsMainFragmentActivityMusic: Can not read service status", ex);
					return;
				}
				
				if (status == null) {
					Log.d("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is null. return");
					return;
				}
				
				// Check if need to startup the shoutcast mediaplayer instead			
		        if (status.isLocal()) {			    	
		        	Log.d("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is local.");
			    	// With SD_ERROR the toast appears, but no player follows, because that state
			    	// is not in the list below.
			    	if (status.status == STATUS.SD_ERROR) {
				    	Toast.makeText(mActivity, R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG).show();
			    	}
		        	
			    	if (status.status == STATUS.STOPPED 
			    			|| status.status == STATUS.PAUSED 
			    			|| status.status == STATUS.PLAYING 
			    			|| status.status == STATUS.BUFFERING
			    			|| status.status == STATUS.PLAYLIST_FINISHED) {
			    		
			    		// A song_id of 0 means there is no current song. In that case all music is
			    		// started in random order through the overload that passes startPlayback
			    		// false, so the service is told to pause initially.
			    		if (status.song_id == 0) {
			    			showAllAudioRandom(replaceCurrentFragment);
			    		}
			    		else {
			    			// Now show the player
							showAudioPlayer(replaceCurrentFragment);
		    			}
		        	}
		        }
		        else {
		        	Log.d("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is NOT local.");
		        	// Make sure we are in a playing state
		        	if (status.status == STATUS.STOPPED 
				    			|| status.status == STATUS.PAUSED 
				    			|| status.status == STATUS.PLAYING 
				    			|| status.status == STATUS.PLAYLIST_FINISHED
				    			|| status.status == STATUS.BUFFERING) {
		        		showShoutcastPlayer(replaceCurrentFragment);
		        	}	        	
		        }				
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	private void showAudioPlayer(boolean replaceCurrentFragment) {
		Log.d("AbsMainFragmentActivityMusic: showAudioPlayer()");
		// A new fragment instance is built on each call. Replace swaps out the current screen, and
		// show is used otherwise.
		ViewPagerFragmentNowPlayingLocal section = new ViewPagerFragmentNowPlayingLocal(); 
		if (replaceCurrentFragment) {
			mActivity.getScreenNavigator().replace(section);
		}
		else {
			mActivity.getScreenNavigator().show(section);
		}
	}
	
	/**
	 * Returns false only when the service is bound and reports a status with a non-null path. No
	 * service, a failed read, a null status or a null path all count as empty.
	 */
	private boolean isPlaylistEmpty() {
		IPelvaZoMPD ps = mPlayerConnection.getPlayerServiceInterface();
		
		if (ps != null) {
			try {				
				MPDStatus status = ps.getMPDStatus();
				if (status != null && status.path != null) {
					return false;
				}
			}
			catch (Exception ex) {
				Log.e("Can not read service status", ex);
			}
		}
		return true;
	}
	
	private void playSongsIfNeeded() {
		IPelvaZoMPD ps = mPlayerConnection.getPlayerServiceInterface();
		if (ps == null) return;
		
		// If the queue is empty, shuffle is turned on and all songs are fetched (zeros and a null
		// filter mean no restriction). Playback is told to pause initially, then started from
		// position 0.
		if (isPlaylistEmpty()) {

			try {
				ps.setShuffle(true);
			}
			catch (Exception e) {
				Log.e(mActivity.getString(R.string.pelvazo), "Can not play all the songs", e);
				return;
			}

			// prepare list of all songs
			Cursor c = MediaCursorFetcher.getSongs(mActivity.getApplicationContext(), 
    				0,
    				0,
    				0,
    				null);
    				
			if (c != null) {
				try {
					ps.pausePlaybackInitially();					
				}
				catch (Exception ex) {
					Log.e(mActivity.getString(R.string.pelvazo), "Can not pause playback", ex);
				}
				
				startPlayingMusic(c, 0);
				// Closing here is fine, because startPlayingMusic(Cursor, int) has already copied
				// the ids into an array before it returns.
				c.close();
			}
			else {
				// check if this is due to sd card error
				boolean isLoaded = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				boolean readable_mode_available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
				if (isLoaded || readable_mode_available) {
					Toast.makeText(mActivity, R.string.no_music_to_paly, Toast.LENGTH_LONG).show();
				}
				else {					
					Toast.makeText(mActivity, R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG).show();					
				}
			}
		}
		else {
			// If the queue is not empty, the usual status-driven player choice is used instead.
			showMediaPlayer();
		}
	}

	
	public void startPlayingShoutCast(final ShoutCastStation station) {
		Log.v("PelvaZo", "Attempting to play ShoutCast station: " + station);
		PlayerServiceCommand command = new PlayerServiceCommand() {			
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				// Only RemoteException is caught here, unlike the other commands that catch
				// Exception.
				try {
					playerService.startPlayingShoutCast(station);
					showShoutcastPlayer(false);
				}
				catch (RemoteException ex) {						
					Log.e(ex.toString(), ex);
				}
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
		
	}
	
	private void showShoutcastPlayer(boolean replaceCurrentFragment) {
		Log.d("AbsMainFragmentActivityMusic: showShoutcastPlayer() " + replaceCurrentFragment);
		if (replaceCurrentFragment) {
			mActivity.getScreenNavigator().replace(new ViewPagerFragmentNowPlayingShoutcast());
		}
		else {
			mActivity.getScreenNavigator().show(new ViewPagerFragmentNowPlayingShoutcast());			
		}
	}
	
	public void pauseMPD() {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
				try {
					// Pauses only if the service is currently playing; the outcome is not reported
					// back.
					playerService.pauseIfPlaying();
				}
				catch (Exception ex) {
					Log.e(mActivity.getString(R.string.pelvazo), ex.toString());
				}
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	public void togglePauseMPD() {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD service) {
				try {
					service.togglePause();
				}
				catch (Exception ex) {
					Log.e("MediaPlayerHelper::togglePauseMPD", ex.toString());
				}
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	public void skipForwardMPD() {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD service) {
				try {
					service.skipForward();
				}
				catch (Exception ex) {
					Log.e("MediaPlayerHelper::skipForwardMPD", ex.toString());
				}
			}
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}
	
	public void stopAndExitMPD() {
		PlayerServiceCommand command = new PlayerServiceCommand() {
			@Override
			public void runPlayerServiceCommand(IPelvaZoMPD service) {
				try {
					// Asks the service to stop and exit; failures are only logged.
					service.stopExit();
				}
				catch (Exception ex) {
					Log.e(mActivity.getString(R.string.pelvazo), ex.toString());
				}
			}			
		};
		mPlayerConnection.runPlayerServiceCommand(command);
	}

	public void showSongIdPlayer(Song song, long startPos, boolean replace) {
		// The pause is queued as a command, while the song-id fragment is shown directly. The
		// fragment does not wait for the service to act on the pause.
		pauseMPD();
		ViewPagerFragmentNowPlayingSongId.showFor(mActivity.getScreenNavigator(), song, startPos, replace);
	}

	/**
	 * MPD playback is paused first. When videos is null, that pause is all that happens. Otherwise
	 * videos[pos].video_id becomes a vnd.youtube URI opened with ACTION_VIEW. A bad index or a
	 * missing handler app lands in the catch, which logs and shows the no_youtube_app toast.
	 */
	public void startPlayingVideo(Video[] videos, int pos) {
		pauseMPD();
		if (videos != null) {
			try {
		        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videos[pos].video_id));	        
		        mActivity.startActivity(i);
			}
			catch (Exception ex) {
				Log.e("can not play youtube video", ex);
		    	Toast.makeText(mActivity, R.string.no_youtube_app, Toast.LENGTH_LONG).show();
			}	    	
		}	
	}
	
}
