/*
 * Drives a now-playing screen that talks to a background playback service through a bound remote
 * interface. onResume starts and binds the service. Once connected, the screen checks the reported
 * mode, starts a 250 ms polling loop on the main-thread Handler that pulls buffering, position and
 * duration, and registers a listener whose callbacks are reposted to that same Handler, so
 * onStatusChanged and updateControls always run on the UI thread. onPause undoes this: it stops
 * polling, unregisters, unbinds and cancels any pending seek loops. Long-pressing a skip button
 * starts a seek loop that reposts itself until the finger lifts, and touches show a control
 * overlay that hides itself after four seconds.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.CustomAndroidUtils;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.dialog.DataModeWarningDialog;
import com.pelvazo.lyricplayer.android.preferences.DataManager;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

public class MusicPlayerBase extends AbsMusicPlayer {
	/**
	 * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; most callers
	 * check it, or mIsBinded, before calling into the service.
	 */
	protected IPelvaZoMPD mInterface;
	/**
	 * Set once onServiceConnected has run, even if setup there threw a RemoteException; onPause
	 * uses it to decide whether to unregister the listener.
	 */
	private boolean mIsBinded = false;
	/**
	 * Created on the activity's thread, so everything posted here (progress polling, seek loops,
	 * status callbacks, overlay hiding) runs on the UI thread, one task at a time.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Checked by mUpdateProgress after each tick; clearing it stops the loop from reposting
	 * itself.
	 */
	private boolean mThreadRunning = false;
	private static final int REFRESH_DELAY = 250;
	protected ProgressBar mBufferingIndeterminteProgressBar;
	private ImageButton mRepeatButton;
	/**
	 * True while the pressed-controls overlay is showing; onAdVisibilityChanged will not bring the
	 * idle view back in that state.
	 */
	protected boolean mIsPressedState = false;
	protected View mIdleView;
	protected View mPressedView;
	protected static final long PRESSED_STATE_HIDE_DELAY = 4000;
	/**
	 * Compared with MPDStatus.mode; subclasses can change it. With the value 1, a status of mode
	 * 1, or of mode 0 when idle is accepted, keeps the screen open.
	 */
	protected int mAcceptedMode = 1;
	/**
	 * One seeker per direction, so each button's loop can be cancelled on its own with
	 * removeCallbacks.
	 */
	private final SeekRunnable mForwardSeeker = new SeekRunnable(SeekRunnable.FORWARD);
	private final SeekRunnable mBackwardSeeker = new SeekRunnable(SeekRunnable.BACKWARDS);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}
	
	protected void initLayout() {
		setContentView(R.layout.now_playing_local);
		mBufferingIndeterminteProgressBar = (ProgressBar)findViewById(R.id.music_progress_buffering);	
        mRepeatButton = (ImageButton)findViewById(R.id.btn_repeat);
        mRepeatButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The current preference is read and its opposite is sent to the service. The
				// image is then redrawn from the stored preference rather than from the value just
				// sent, so if the call fails the image keeps its old state.
				boolean repeatFlag = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE).getBoolean("repeat", false);
				if (mInterface != null)
				{
					try {
						mInterface.setRepeatMode(!repeatFlag ? PlayerRepeatMode.PLAYLIST : PlayerRepeatMode.NONE);
					} catch (Exception e) {
						//Error setting repeat
					}
				}
				updateRepeatButton();
			}        	
        });
        updateRepeatButton();
        
        ImageButton blipButton = (ImageButton)findViewById(R.id.button_blip);
        blipButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				blipSong();
			}
        });
        
        ImageButton videoButton = (ImageButton)findViewById(R.id.btn_video);
        videoButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				findVideos();
			}
        });
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Tapping the lyrics resyncs the song when they have no timing, and opens song details
		// when they do.
		getLyricView().setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (!getLyricView().hasTiming()) {
					resyncSong();
				} else {
					FlurryAgent.getInstance().onEvent("lyric view open song details");
					showSongDetails(false, true);
				}
			}	
		});
		mIdleView = findViewById(R.id.hide_pressed);
		
		// The long-click listener starts a seek loop and the touch listener catches the release
		// that stops it.
		View backButton = super.getSkipBackButton();
		if (backButton != null) {
			backButton.setOnLongClickListener(this);
			backButton.setOnTouchListener(this);
		}
		
		View forwardButton = super.getSkipForwardButton();
		if (forwardButton != null) {
			forwardButton.setOnLongClickListener(this);
			forwardButton.setOnTouchListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops first so that no further progress requests are made while the service is
		// being released.
		stopUpdateThread();
		if (mIsBinded) {
			try {
				mInterface.removeStatusChangedListener(mStatusChangedBinder);
			}
			catch (RemoteException ex) {
				Log.e(getString(R.string.app_name),"Error removing status listener",ex);
			}
		}
		unbindService(mConnection);
		// Pending seek loops are cancelled so they don't keep seeking while the screen is paused.
		mHandler.removeCallbacks(mBackwardSeeker);
		mHandler.removeCallbacks(mForwardSeeker);
	}
	
	/**
	 * Example: with mAcceptedMode 1 and status.mode 0, the result is true when acceptIdle is true
	 * and false otherwise; status.mode 2 gives false either way.
	 */
	protected boolean isModeAcceptable(MPDStatus status, boolean acceptIdle) {
		return mAcceptedMode == status.mode.ordinal() || (acceptIdle && status.mode.ordinal() == 0);
	}
	
	/**
	 * Idle is accepted too, so connecting to a service with nothing playing does not close the
	 * screen.
	 */
	protected boolean isStatusAcceptable(MPDStatus status) {
		return isModeAcceptable(status, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starting the service before binding keeps it running after onPause unbinds it.
		startService(new Intent(this, PelvaZoMPD.class));
		bindService(new Intent(this,PelvaZoMPD.class), mConnection,Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sendFlurryEvent();
	}
	
	protected void sendFlurryEvent() {
		FlurryAgent.getInstance().onEvent("music player start");
	}

	/**
	 * Posts the seek loop at once; returning true consumes the long press, so no ordinary click
	 * follows it.
	 */
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.music_skip_backward) {
			mHandler.post(mBackwardSeeker);
		} else if (v.getId() == R.id.music_skip_forward) {
			mHandler.post(mForwardSeeker);
		}
		return true;
	}
	
	/**
	 * A runnable that will do seeking. It should be posted, and will post itself to seek incremental amounts. 
	 */
	private class SeekRunnable implements Runnable {
		public final int direction;
		
		public SeekRunnable(int direction) {
			this.direction = direction;
		}
		/**
		 * Each tick runs only while the progress bar is seekable. It keeps the overlay up and
		 * seeks 10 s. Forward example: position 175000 and duration 180000 give 185000, which is
		 * past the end, so the next track is played (only when the duration is above 0). Backward
		 * example: 4000 gives -6000, which is clamped to 0. When the bar is not seekable, the loop
		 * simply stops.
		 */
		public void run() {
			if (MusicPlayerBase.this.getProgressBar() != null && MusicPlayerBase.this.getProgressBar().isSeekable()) {
				viewTouched();
				try {
					if (direction == FORWARD) {
						int seekTo = mInterface.getCurrentPosition() + SEEK_AMOUNT ;
						
						if (seekTo <= mInterface.getDuration()) {
							mInterface.seek(seekTo);
						} else {
							if (mInterface.getDuration() > 0) {
								mInterface.skipForward();
							}
						}
					} else if (direction == BACKWARDS) {
						int seekTo = mInterface.getCurrentPosition() - SEEK_AMOUNT;
						if (seekTo < 0) seekTo = 0;
						mInterface.seek(seekTo);
					}
				} catch (Exception e) {
					Log.e(getString(R.string.app_name), "Error seeking in song", e);
				}
				// Reposting itself is what makes a held button keep seeking; onTouch on ACTION_UP
				// and onPause remove it.
				mHandler.postDelayed(this, 200);
			}
		}
		
		public static final int FORWARD = 0;
		public static final int BACKWARDS = 1;
		public static final int LOOP_DELAY = 200; // in ms
		public static final int SEEK_AMOUNT = 10000; //in ms
	}
	
	/**
	 * Returns false so the button still gets its normal click and long-click handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.music_skip_backward) {
				mHandler.removeCallbacks(mBackwardSeeker);
			} else if (v.getId() == R.id.music_skip_forward)  {
				mHandler.removeCallbacks(mForwardSeeker);
			}
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Removing any pending tick first keeps only one polling chain running if this is called
	 * twice.
	 */
	private void startUpdateThread() {
		mThreadRunning = true;
		mHandler.removeCallbacks(mUpdateProgress);
		mHandler.post(mUpdateProgress);
	}
	
	private void stopUpdateThread() {
		mThreadRunning = false;
		mHandler.removeCallbacks(mUpdateProgress);
	}
	
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
        	
        	mInterface = IPelvaZoMPD.Stub.asInterface(service);
        	try {
        		
				MPDStatus status = mInterface.getMPDStatus();
				// A status whose mode this screen does not accept closes the activity; otherwise
				// polling begins.
				if (status != null && !isStatusAcceptable(status)) {
					//The player is not in a mode this view handles.
					finish();
				}
				else {
					//start polling the service for progress.
					startUpdateThread();
				}
				setMPDStatus(status);
				mInterface.addStatusChangedListener(mStatusChangedBinder);
				
				// Statuses 6, 9, 12 and 13 are acted on straight after binding, so buffering,
				// connecting and error states show without waiting for a later callback.
				if (status.status == MPDStatus.STATUS.BUFFERING 
						|| status.status == MPDStatus.STATUS.COMMUNICATIONS_ERROR 
						|| status.status == MPDStatus.STATUS.LAST_FM_AUTH_ERROR
						|| status.status == MPDStatus.STATUS.QUERYING_LAST_FM) {
					//handle these states right away.
					onStatusChanged(status);
				}
				updateControls(status);
			} catch (RemoteException e) {
				Log.e(getString(R.string.app_name), e.toString());
			}
            mIsBinded = true;
        }

        public void onServiceDisconnected(ComponentName name) {
        	// Polling, the music controls and seeking check these fields and make no service calls
        	// after a disconnect.
        	mInterface = null;
        	mIsBinded = false;
        }
    };
    
    private final IStatusChangedListener.Stub mStatusChangedBinder = new IStatusChangedListener.Stub()
    {
		// Called by the service through the binder, off the UI thread; the work is posted to
		// mHandler so views are only touched on the UI thread, and it is skipped if the activity
		// is finishing by the time it runs.
		public void onStatusChanged(final MPDStatus status) throws DeadObjectException {
			//we need these updates to run on the UI thread.
			final Runnable r = new Runnable()
			{
				public void run() {
					if (!isFinishing()) {
						MusicPlayerBase.this.onStatusChanged(status);
					}
				}
			};
			
			mHandler.post(r);
		}

		// Answered directly on the calling binder thread, not posted to mHandler.
		public boolean isShowingLyrics() throws RemoteException {
			return getLyricView().hasLyrics();
		}
    };
    
    /**
     * Stores the status and refreshes the controls before acting on the code: 0 hides the spinner
     * and shows the song, 2, 3 and 5 close the screen, and the rest go to their handlers.
     */
    protected void onStatusChanged(MPDStatus status) {
    	setMPDStatus(status);
    	updateControls(status);
		switch(status.status)
		{
	    	case PLAYING:
	    		mBufferingIndeterminteProgressBar.setVisibility(View.GONE);
	    		findViewById(R.id.button_blip).setVisibility(View.VISIBLE);
	    		setArtistAndTitleUi(status.getSong());
	    		break;
	    	case STOPPED:
	    	case PLAYLIST_FINISHED:
	    	case SD_ERROR:
	    		finish();
	    		break;
	    	case BUFFERING:
	    		showBufferingProgress(status);
	    		break;
	    	case COMMUNICATIONS_ERROR:
	    		handleCommunicationsError();
	    		break;
	    	case QUERYING_LAST_FM:
	    		showBufferingLastFm();
	    		break;
	    	case LAST_FM_AUTH_ERROR:
	    		handleLastFmAuthenticationError();
	    		break;
	    	default:
	    		break;
		}
    }
    
    private void showBufferingLastFm() {
    	mBufferingIndeterminteProgressBar.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.artist)).setText(R.string.connecting);
		((TextView)findViewById(R.id.title)).setText(R.string.to_last_fm);
		findViewById(R.id.button_blip).setVisibility(View.GONE);
    }
    
    private void showBufferingProgress(MPDStatus status) {
    	mBufferingIndeterminteProgressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the message, then closes the screen.
     */
    protected void handleLastFmAuthenticationError() {
    	Toast.makeText(this, R.string.last_fm_failed_auth, Toast.LENGTH_LONG).show();
    	finish();
    }
    
    protected void handleCommunicationsError() {
    	Toast.makeText(this, R.string.communications_error, Toast.LENGTH_LONG).show();
    	finish();
    }
    
    /**
     * Status 0 or 6 shows the pause image, 12 shows stop, and any other status shows play.
     */
    protected void invalidatePlayButton(MPDStatus status) {
    	if (status.status == MPDStatus.STATUS.PLAYING || status.status == MPDStatus.STATUS.BUFFERING) {
		   ((ImageView)getPauseButton()).setImageResource(R.drawable.button_pause);
		}
    	else if (status.status == MPDStatus.STATUS.QUERYING_LAST_FM) {
    		((ImageView)getPauseButton()).setImageResource(R.drawable.button_stop);
    	}
		else {
		   ((ImageView)getPauseButton()).setImageResource(R.drawable.button_play);
		}
    }
    
	/**
	 * Runs dispatchProgressUpdate, then schedules itself 250 ms later for as long as
	 * mThreadRunning stays set.
	 */
	private final Runnable mUpdateProgress = new Runnable() {
		public void run() {
			dispatchProgressUpdate();
            if (mThreadRunning) {
                mHandler.postDelayed(this, REFRESH_DELAY);
            }			
		}
	};
	
	/**
	 * A failure is only logged, and the next tick tries again.
	 */
	protected void dispatchProgressUpdate() {
		try {
			if (mIsBinded && mInterface != null) {
				setBufferingProgress(mInterface.getBufferingPercentage());
				setPosition(mInterface.getCurrentPosition());
				setDuration(mInterface.getDuration());
			}
		} catch (Exception ex) {
			Log.e("PelvaZo" , "Exception updating progress", ex);
		}
	}

	/**
	 * 1 toggles pause, 2 plays the next track, 3 the previous one, and other values do nothing. In
	 * landscape, viewTouched keeps the overlay visible after the press.
	 */
	public void onMusicControlClicked(int which) {
		if (mIsBinded && mInterface != null) {
	        switch(which){
        		case CONTROL_PLAY_PAUSE:
        			try{
				        mInterface.togglePause();
				        //keep the controls visible
				        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				        	viewTouched();
				        }
        			}catch(RemoteException ex){
        				Log.e("PelvaZo", "RemoteException in onMusicControlClicked" , ex);
        			}
					break;
        		case CONTROL_SKIP_FORWARD:
        			try{
        				FlurryAgent.getInstance().onEvent("play next song");
        				mInterface.skipForward();
        		        //keep the controls visible
        		        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
        		        	viewTouched();
        		        }
        			}catch(RemoteException ex){
        				Log.e("PelvaZo", "RemoteException in onMusicControlClicked" , ex);
        			}
					break;
        		case CONTROL_SKIP_BACKWARDS:
        			try{
        				FlurryAgent.getInstance().onEvent("play previous song");
        				mInterface.skipBack();
        		        //keep the controls visible
        		        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
        		        	viewTouched();
        		        }
        			}catch(RemoteException ex){
        				Log.e("PelvaZo", "RemoteException in onMusicControlClicked", ex);
        			}
					break;
    		}
        }
	}

	/**
	 * The position is cast to int before seeking. Playback is paused afterwards only when pause is
	 * asked for and the last stored status is 0.
	 */
	public void seekToPosition(long pos, boolean pause) {
		if (mIsBinded && mInterface != null) {
			try {
				mInterface.seek((int)pos);
				if (pause && getStatus().status == MPDStatus.STATUS.PLAYING) {
					mInterface.togglePause();
				}
			} catch (RemoteException ex) {
				Log.e("PelvaZo", "Exception seeking", ex);
			}
		}
	}


	/**
	 * Restarts the four-second countdown; removing the pending hide first means repeated touches
	 * extend the overlay instead of hiding it at the first deadline.
	 */
	public void viewTouched() {
		mHandler.removeCallbacks(mHidePressedState);
		showPressedState();
		mHandler.postDelayed(mHidePressedState,PRESSED_STATE_HIDE_DELAY);
	}
	
	/**
	 * Hiding the ad always hides the idle view; showing the ad restores it only when the pressed
	 * overlay is not up.
	 */
	protected void onAdVisibilityChanged(boolean vis) {
		super.onAdVisibilityChanged(vis);
		if (!vis || !mIsPressedState) {
			//only alter the idle view if we're not in a pressed state.
				if (mIdleView != null) {
					mIdleView.setVisibility(vis ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	private final Runnable mHidePressedState = new Runnable()
	{
		public void run() {
			hidePressedState();
		}	
	};
	
	
	/**
	 * Does nothing unless both views are set; the visibility swap happens only when the overlay is
	 * not already visible.
	 */
	protected void showPressedState() {
		if (mPressedView != null && mIdleView != null) {
			mIsPressedState = true;
			if (mPressedView.getVisibility() != View.VISIBLE) {
				mPressedView.setVisibility(View.VISIBLE);
				mIdleView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * While progress is suspended, hiding is put off by another four seconds through viewTouched.
	 * Otherwise the overlay goes, and the idle view comes back only if the ad view is enabled and
	 * an ad is available.
	 */
	protected void hidePressedState() {
		if (mPressedView != null && mIdleView != null) {
			if (isProgressSuspended()) {
				//don't hide the views when it has been suspended.
				viewTouched();
			}
			else { 
				mIsPressedState = false;
				mPressedView.setVisibility(View.GONE);
				if (getAdView().isEnabled() && isAdAvailable()) { //only show the idle view when an ad can be shown.
					mIdleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CustomAndroidUtils.resetHebrewLocaleForModu(getBaseContext());

		getMenuInflater().inflate(R.menu.musicplayer_menu, menu);
		// Without map support, the maps item is removed from the inflated menu.
		if (!AbsAppConfigSettings.getInstance().supportsMaps()) {
			//music maps may not be supported by this configuration
			int musicMapId = menu.findItem(R.id.menu_music_maps).getItemId();
			menu.removeItem(musicMapId);
		}
		return true;
	}
	
	protected int[] getMediastoreItems() {
		return new int[] {R.id.menu_add_playlist, R.id.menu_delete_song, R.id.menu_set_ringtone};
	}
	
	protected int[] getMetadataItems() {
		return new int[] { R.id.menu_blip, R.id.menu_resync, R.id.menu_music_maps, R.id.menu_videos };
	}
	
	/**
	 * Media store items follow isMediaStore and metadata items follow hasMetaData; ids that
	 * findItem does not find are skipped. Without map support, the maps id is left out of the
	 * metadata list.
	 */
	private void setMenuItemsEnabled(Menu menu, boolean hasMetaData, boolean isMediaStore) {
		int[] items_in_mediastore =  getMediastoreItems();
		int[] items_metadata_req = getMetadataItems();
		if (!AbsAppConfigSettings.getInstance().supportsMaps()) {
			items_metadata_req = new int[] { R.id.menu_blip, R.id.menu_resync, R.id.menu_videos };
		}
		
		for (int i = 0; i < items_in_mediastore.length; i++) {
			MenuItem mi = menu.findItem(items_in_mediastore[i]);
			if (mi != null) {
				mi.setEnabled(isMediaStore);
			}
		}
		
		for (int i = 0; i < items_metadata_req.length; i++) {
			MenuItem mi = menu.findItem(items_metadata_req[i]);
			if (mi != null) {
				mi.setEnabled(hasMetaData);
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        Song song = getStatus().getSong();
		//make sure these are enabled properly. some of these conditions might change from other players, in case
		//certain things have additional data
		boolean hasMetaData = song != null && StringUtils.hasChars(song.artist) && !"<unknown>".equals(song.artist);
		boolean inMediaStore = song != null && song.song_id > 0;
		setMenuItemsEnabled(menu, hasMetaData, inMediaStore);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			loadSettings();
			break;
		case R.id.menu_music_maps:
			// Maps and resync run through DataModeWarningDialog, which is handed the action as a
			// Runnable.
			DataModeWarningDialog.showWarningIfNeeded(this, new Runnable() {
				public void run() { loadMusicMaps(); }});
			break;
		case R.id.menu_add_playlist:
			addSongPlaylist();
			break;
		case R.id.menu_full_screen:
			showSongDetails(false, true);
			break;
		case R.id.menu_resync:
			DataModeWarningDialog.showWarningIfNeeded(this, new Runnable() {
				public void run() { resyncSong(); }});
			break;
		case R.id.menu_set_ringtone:
			setAsRingtone();
			break;
		case R.id.menu_delete_song:
			deleteCurrentSong();
			break;
		}
		return false;
	}

	public boolean isNoDataMode() {
		return ! DataManager.songDataEnabled(this);
	}

	/**
	 * A failure to remove the song from the queue is tolerated; removal from storage and the toast
	 * still happen.
	 */
	@Override
	protected void deleteSong(Song song) {
		// Remove from playlist
			if (mInterface != null)
			{
				try {
					mInterface.deleteFromQueue(new int[]{song.song_id}); //might throw
				} catch (RemoteException e) {
					//ignored; the song is still removed from storage below.
				}
			}
			MediaStoreUtils.removeSongsFromStorage(this,new int[] {song.song_id});
			// Quantity 1 and format argument 1, for a single deleted track.
			String message = getResources().getQuantityString(R.plurals.N_tracks_deleted_from_storage,1,1);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	


	@Override
	protected void setArtistAndTitleUi(Song song) {
		TextView artist = (TextView)findViewById(R.id.artist);
		TextView title = (TextView)findViewById(R.id.title);
		artist.setText(song.artist);
		title.setText(song.title);
	}
	
	/**
	 * A disabled button always shows the disabled image; otherwise the image follows the stored
	 * "repeat" flag.
	 */
	protected void updateRepeatButton() {
		if (mRepeatButton != null) {
			if (!mRepeatButton.isEnabled()) {
				mRepeatButton.setImageResource(R.drawable.button_repeat_disabled);
			}
			else {
				SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
				boolean repeatFlag = settings.getBoolean("repeat", false);
				if (repeatFlag)
				{
					mRepeatButton.setImageResource(R.drawable.button_repeat_on);
				}
				else
				{
					mRepeatButton.setImageResource(R.drawable.button_repeat_off);
				}
			}
		}
	}
	
	/**
	 * Update the repeat, skip and seek controls and the play button for the given status.
	 * 
	 * @param status an MPDStatus
	 */
	private void updateControls(MPDStatus status) {
		ImageButton backButton = (ImageButton)getSkipBackButton();
		ImageButton nextButton = (ImageButton)getSkipForwardButton();
		if (backButton != null && nextButton != null && mRepeatButton != null && getProgressBar() != null) {			
			// Example: song_type 9 has bit 8 set, so repeat, skip back and seeking are all
			// disabled; skip forward is disabled only for status 12.
			boolean enableSkipBack = (status.song_type & 8) == 0;
			
			mRepeatButton.setEnabled(enableSkipBack);
	        updateRepeatButton();
		
			backButton.setEnabled(enableSkipBack);
			backButton.setImageResource(enableSkipBack ? R.drawable.button_back : R.drawable.button_rewind_disabled);
			nextButton.setEnabled(status.status != MPDStatus.STATUS.QUERYING_LAST_FM);
			getProgressBar().setSeekable(enableSkipBack);
		}
		
		// The play button is updated even when the other controls are missing.
		invalidatePlayButton(status);
	}
}
