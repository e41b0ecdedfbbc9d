/*
 * Plays one video, or steps through a playlist built from the intent extras, full screen on a
 * SurfaceView with synchronized lyrics over it. Playback is gated by the inner controller. Surface
 * creation, URL resolution (possibly on a worker thread), surface resizing and MediaPlayer
 * preparation each set a bit; the controller posts playVideo once surface and URL are ready, and
 * startPlaying once all four bits are set. A main-thread handler delivers errors, hides the
 * controls and runs a buffering watchdog, while a second handler polls the player every 200 ms to
 * drive the progress bar, time labels and lyric position. Skipping or completion resets the
 * player, clears the relevant bits and resolves the next playlist entry.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.media.Playlist;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.community.external.BlipActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider.OnProgressTouchEvent;
import com.pelvazo.lyricplayer.android.views.LyricView;

public class VideoPlayer extends Activity implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, OnErrorListener {

	/**
	 * Watchdog period in milliseconds: if the buffering percentage does not rise for 15 s,
	 * mBufferingTimeout resets the player and shows an error.
	 */
	private static final long BUFFERRING_TIMEOUT = 15 * 1000;

	public static final String KEY_VIDEO = "video";
	public static final String KEY_PLAYLIST_ID = "pls_id";
	public static final String KEY_PLAYLIST_POSITION = "pls_pos";
	public static final String KEY_PLAYLIST_POSITION_SONG_ID = "pls_pos_song_id";
	public static final String KEY_VIDEO_ARRAY = "video_array";

	/**
	 * Any result that comes back for this request code makes onActivityResult advance to the next
	 * entry.
	 */
	public final static int REQUEST_CODE_ERROR = 545;

	private static final int REQUEST_CODE_CHANGE_LANGUAGE = 3;

	/**
	 * Controls hide 2 s after any interaction, or 3 s after playback first starts (see
	 * startPlaying).
	 */
	private static final long CONTROLS_HIDE_DELAY = 2000;
	private static final long CONTROLS_INITIAL_HIDE_DELAY = 3000;

	public static final boolean SEEK_ENABLED = false;
	 
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Created with the activity and released only in onDestroy, which sets it to null; the same
	 * instance is reset and reused for every playlist entry.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
    private int mDur;
    /**
     * Last position the progress poller read, in ms; comparing it with the next reading detects a
     * stall. This is separate from the controller's own mPos.
     */
    private int mPos = 0;
    private LyricView mLyricView;
    private IPelvaZoMPD mpInterface;
    /**
     * While true, the 200 ms progress loop stops rescheduling itself; it starts suspended until
     * startUpdateThread runs.
     */
    private boolean threadSuspended = true;
    private boolean mSuspendProgressUpdates = false;
    /**
     * Repeat flag read once in onCreate; when set, stepping past either end of the playlist wraps
     * around instead of finishing.
     */
    private boolean bRepeat = false;
    /**
     * Estimated buffered time in ms, derived from the video length and the latest buffering
     * percentage.
     */
    private int mBufferedDuration;
    
    /**
     * Index into mPlaylist; it may briefly go out of range after a skip, and prepareVideoUrl then
     * wraps it or finishes.
     */
    private int mPlaylistPosition;
    private Playlist mPlaylist;

	private static final int REQUEST_LYRIC_SYNC = 4;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private ImageButton mBlipButton;
	private LinearLayout mLoadingIndicator;
	private LinearLayout mHeader;
	private RelativeLayout mBottomControls;
	private final VideoPlayerController mController = new VideoPlayerController();

	private Video mVideo;
	private ImageView mPauseButton;
	private ImageView mNextButton;
	private ImageView mPrevButton;
	
	private HorizontalSlider mProgress;
	private TextView mArtistText;
	private TextView mTitleText;
	
	/**
	 * Set by onPause so that onResume asks the controller to play again; onResume always clears
	 * it.
	 */
	private boolean mPlayOnResume = false;
	
	/**
	 * True between onStart and onStop; the main handler drops its messages while this is false.
	 */
	private boolean mIsVisibile = false;
	
	private SharedPreferences mSharedPreferences;
	
	private TextView mProgressText;
	private TextView mDurationText;

	
	ConnectivityManager mConnMgr;
	
	/**
	 * Wires the views and player listeners, then reads the extras. A video array takes priority
	 * over a stored playlist id, and a lone video is used when neither is given. Without extras
	 * prepareVideoUrl is never called, so the URL bit is never set.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.video_player);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Screen size is captured once here and used as the bounding box for letterboxing in
		// onVideoSizeChanged.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		mLoadingIndicator = (LinearLayout) findViewById(R.id.loading_video);
		
		mPreview = (SurfaceView) findViewById(R.id.surface);
		mHolder = mPreview.getHolder();
		// Registering the callback lets surfaceCreated, surfaceChanged and surfaceDestroyed feed
		// readiness bits to the controller.
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setKeepScreenOn(true);
		 
		mPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				setControlsVisibility(true);
			}
		});
		
		 mMediaPlayer.setOnBufferingUpdateListener(this);
		 mMediaPlayer.setOnCompletionListener(this);
		 mMediaPlayer.setOnPreparedListener(this);
		 
		 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 mMediaPlayer.setScreenOnWhilePlaying(true);
		 
		 mMediaPlayer.setOnVideoSizeChangedListener( this );
		 mMediaPlayer.setOnErrorListener(this);

		 mProgress = (HorizontalSlider) findViewById(R.id.music_progress);
		 mProgress.setSeekable(false);
		
		 mHeader = (LinearLayout) findViewById(R.id.header);
		 mBottomControls = (RelativeLayout) findViewById(R.id.ll_controls);

			mDurationText = (TextView) findViewById(R.id.music_text_duration);
			mProgressText = (TextView) findViewById(R.id.music_text_position);
		 mLyricView = (LyricView) findViewById(R.id.lyrics_view);

		mSharedPreferences = getSharedPreferences(
				"PelvaZoPrefsFile", 0);
		 
		 mLyricView.setEnabled(
				 mSharedPreferences.getBoolean("lyrics_enabled", true));
		 // Show the "no lyrics" message on a single line
		 mLyricView.setNoLyricsFoundErrorMessage( getString( R.string.no_lyrics_found ).replace("\n", " ") );
		 
		 mArtistText = (TextView) findViewById(R.id.artist);
		 mTitleText = (TextView) findViewById(R.id.title);

		 ImageView mPrevSong = (ImageView)findViewById(R.id.music_skip_backward);
		 mPrevSong.setOnClickListener(new View.OnClickListener()
		 {
			public void onClick(View view)
			 {
				skipBack();
				setControlsVisibility(true);
			 }
		 });
		 
		 ImageView mNextSong = (ImageView)findViewById(R.id.music_skip_forward);
		 mNextSong.setOnClickListener(new View.OnClickListener() 
		 {	
			public void onClick(View view)
			{
				skipForward();
	 			setControlsVisibility(true);
			}
		 });
		 
		 mPauseButton = (ImageView)findViewById(R.id.music_pause_play);
		 mPauseButton.setOnClickListener(new View.OnClickListener()
		 {
			public void onClick(View view)
			{
				togglePause();
				setControlsVisibility(true);
			}
		 });
		 
		 bRepeat = getSharedPreferences(
					"PelvaZoPrefsFile", 0).getBoolean("repeat", false);
		 
		 mPrevButton = (ImageView)findViewById(R.id.music_skip_backward);
		 mNextButton = (ImageView)findViewById(R.id.music_skip_forward);
		 
		 mBlipButton = (ImageButton) findViewById(R.id.button_blip);
		 mBlipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				blipVideo();
			}
		 });
		 
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mVideo = b.getParcelable(KEY_VIDEO);
			
			int pl_id = b.getInt(KEY_PLAYLIST_ID, 0);
			 
			// Parcelable arrays come back untyped, so each element is cast to Video one at a time
			// before the playlist is built.
			final Parcelable[] vids = b.getParcelableArray(KEY_VIDEO_ARRAY);
			if (vids != null) {
				Video[] videos = new Video[vids.length];
				for( int i = 0; i < vids.length; i++ ) {
					videos[i] = (Video) vids[i];
				}
				mPlaylist = new Playlist( this, videos );
				mPlaylistPosition = b.getInt(KEY_PLAYLIST_POSITION, 0);
			} else if( pl_id != 0){
				mPlaylist = new Playlist( this, pl_id );
				mPlaylistPosition = b.getInt(KEY_PLAYLIST_POSITION, 0);
				// A negative position means the caller passed a song id instead, so the id is
				// looked up in the playlist. A failed lookup (still negative) falls back to the
				// first entry.
				if( mPlaylistPosition < 0 ) {
					mPlaylistPosition = mPlaylist.getPositionSongId(this, b.getInt(KEY_PLAYLIST_POSITION_SONG_ID, 0));
				}
				if( mPlaylistPosition < 0 ) {
					mPlaylistPosition = 0;
					Log.e("PelvaZo", "Song ID not found for video playlist");
				}
			}
			// Starts URL resolution; playback itself begins later through the controller, once the
			// surface also exists.
			prepareVideoUrl();
	    }

		NotificationUtilities.cancelPlayingNotification(this);
		
		// Shows the controls and schedules their first auto-hide.
		setControlsVisibility(true);
	}
	
	/**
	 * The icon follows the player's actual state, so this is called after every start, pause, stop
	 * or reset.
	 */
	private void invalidatePlayPauseButton() {
		mPauseButton.setImageResource(mMediaPlayer.isPlaying()? R.drawable.button_pause : R.drawable.button_play);	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		String flurryAPIKey = getString(R.string.flurry_api_key);
		FlurryAgent flurry = FlurryAgent.getInstance();
		flurry.onStartSession(this, flurryAPIKey );
		
		// Binding leads to onServiceConnected, which calls pauseIfPlaying on the music service.
		bindService(new Intent(this, PelvaZoMPD.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsVisibile = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent flurry = FlurryAgent.getInstance();
		flurry.onEndSession(this);
		
		// Pairs with the bind in onStart; the buffering watchdog is also cancelled so it cannot
		// fire while the activity is stopped.
		unbindService(mConnection);
		mIsVisibile = false;
		
		cancelBufferingTimeout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CHANGE_LANGUAGE:
			if (resultCode == 4400) {
				setLyricsViewSong();
			}
			break;
		case REQUEST_LYRIC_SYNC:
			if (resultCode == 1) {
				setLyricsViewSong();
			}
			break;
		case REQUEST_CODE_ERROR:
			nextSong();
			break;
		default:
			break;
		}
	}
	
	private static final int MESSAGE_CONNECTION_ERROR = 1;
	private static final int MESSAGE_HIDE_CONTROLS = 2;
	protected static final int MESSAGE_SHOW_LOADING = 3;
	protected static final int MESSAGE_HIDE_LOADING = 4;
	protected static final int MESSAGE_NO_RESULTS = 5;
	
	/**
	 * Decides which video is current and makes sure its URL is known. An out-of-range position
	 * wraps when repeat is on and the call recurses; for a 5-item playlist, -1 becomes 4 and 5
	 * becomes 0. Without repeat the activity finishes. A known URL sets VIDEO_HAS_URL at once;
	 * otherwise a worker thread looks it up and sets the bit off the main thread. The controller
	 * then posts the resulting playback work to the main handler.
	 */
	public synchronized void prepareVideoUrl(){
		closeOptionsMenu();
		
		// The indicator stays up until startPlaying hides it or the progress poller sees the
		// position move.
		mLoadingIndicator.setVisibility(View.VISIBLE);
		
		if (mPlaylist != null) {
			if (mPlaylistPosition < 0 || mPlaylistPosition >= mPlaylist.getCount()) {
				if( mPlaylistPosition < 0 && bRepeat && mPlaylist.getCount() > 0 ){
					mPlaylistPosition = mPlaylist.getCount() - 1;
					prepareVideoUrl();
				} else if( bRepeat && mPlaylist.getCount() > 0 ) {
					mPlaylistPosition = 0;
					prepareVideoUrl();
				} else {
					finish();
				}
				// Returns after the recursive call so this outer call does not go on with the
				// stale position.
				return;
			} else {
				mVideo = mPlaylist.getVideo(mPlaylistPosition);
			}
		}
		
		mArtistText.setText(mVideo.artist);
		mTitleText.setText(mVideo.song_title);
	
		if( getVideoUrl(mVideo) == null ) {
			// The network lookup runs off the UI thread; UI updates are posted back through
			// handler.
			Thread t = new Thread(){
				public void run(){
					try {
						mVideo.invalidateUrl();
						String url = getVideoUrl(mVideo);
						Log.e( "PelvaZo", "Video URL: " + url );
						if( url != null  ) {
							mController.setTrue(VideoPlayerController.VIDEO_HAS_URL);
						} 
						
						handler.post(new Runnable(){ public void run(){ updateControls(); } });
					} catch (CommunicationException e) {
						Log.e( "PelvaZo", "Error fetching youtube URL", e);
						// Both failures only send a message; if the activity is not visible the
						// handler drops it and no error is shown.
						handler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);
					} catch (Video.UrlUnavailableException e) {
						Log.e( "PelvaZo", "Error fetching youtube URL:",e);
						handler.sendEmptyMessage(MESSAGE_NO_RESULTS);
					}
				}
			};
			t.start();
		} else {
			mController.setTrue(VideoPlayerController.VIDEO_HAS_URL);
		}
		// Runs at once with whatever URL state is known; the worker thread runs it again after the
		// lookup.
		updateControls();
	}
	
	/**
	 * A local file, or a still-unknown URL (which isLocalVideo also counts as local), hides the
	 * artist, the blip button and the lyrics. A remote video shows lyrics only when both artist
	 * and title have text and the lyrics preference is on.
	 */
	private void updateControls () {
		if( isLocalVideo(mVideo) ) {
			setLyricViewVisibility(false);
			
			mArtistText.setVisibility(View.GONE);
			mBlipButton.setVisibility(View.GONE);
		}else{
			mArtistText.setVisibility(View.VISIBLE);
			mBlipButton.setVisibility(View.VISIBLE);
			
			if( !StringUtilsExtended.hasChars(mVideo.artist)
					|| !StringUtilsExtended.hasChars(mVideo.song_title)
					|| !mSharedPreferences.getBoolean("lyrics_enabled", true)) {
				setLyricViewVisibility(false);
			} else {
				setLyricViewVisibility(true);
			}
		}
	}
	
	/**
	 * Stops only while playing, because stop() throws IllegalStateException in some states;
	 * reset() always returns the player to idle before a new source. Clearing PREPARED and URL
	 * also reopens the controller's already-played latch, so the next URL triggers playVideo
	 * again.
	 */
	public void prevSong(){
		if( mMediaPlayer.isPlaying() ){
			try{
				mMediaPlayer.stop();
			}catch(java.lang.IllegalStateException e){
				Log.e( getString(R.string.app_name), "Illegal State trying to do mMediaPlayer.stop() inside of VideoPlayer.prevSong()", e);
			}
		}
		mMediaPlayer.reset();
		// May drop to -1; prepareVideoUrl then wraps or finishes. With no playlist,
		// prepareVideoUrl skips the lookup and reloads mVideo.
		mPlaylistPosition--;
		mController.setFalse(VideoPlayerController.MEDIA_PLAYER_PREPARED | VideoPlayerController.VIDEO_HAS_URL);
		prepareVideoUrl();
	}
	
	public void nextSong(){
		if( mMediaPlayer.isPlaying() ){
			try{
				mMediaPlayer.stop();
			}catch(java.lang.IllegalStateException e){
				Log.e( getString(R.string.app_name), "Illegal State trying to do mMediaPlayer.stop() inside of VideoPlayer.nextSong()", e);
			}		
		}
		mMediaPlayer.reset();
		// Without a playlist there is nothing after the single video, so the activity closes.
		if (mPlaylist != null) {
			mPlaylistPosition++;
			mController.setFalse(VideoPlayerController.MEDIA_PLAYER_PREPARED | VideoPlayerController.VIDEO_HAS_URL);
			prepareVideoUrl();	
		} else {
			finish();
		}
		
	}

	/**
	 * Pausing suspends the progress loop, and starting re-arms it. start() can throw
	 * IllegalStateException before preparation; that is logged and the loop stays suspended.
	 */
	public void togglePause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			stopUpdateThread();
		} else {
			try {
				mMediaPlayer.start();
				startUpdateThread();
			} catch (IllegalStateException ise) {
				Log.e( "PelvaZo", "VideoPlayer - togglePause: " + ise.getMessage(), ise);
			}
		}
		invalidatePlayPauseButton();
	}




	/**
	 * Goes to the previous entry within the first 3 s or before preparation, and restarts the
	 * current video after that. At 2500 ms the condition fails and prevSong runs; at 4000 ms it
	 * seeks to 0.
	 */
	public void skipBack()
	{			
		if( mController.isTrue(VideoPlayerController.MEDIA_PLAYER_PREPARED) 
				&& mMediaPlayer.getCurrentPosition() >= 3000 ) {
			seekTo(0);
		}
		else
		{
			// With resync off, playVideo loads lyrics for the newly selected video.
			mController.mResync = false;
			prevSong();
		}
	}
	
	public void skipForward()
	{
		mController.mResync = false;
		nextSong();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopUpdateThread();
		mController.setFalse(VideoPlayerController.MEDIA_PLAYER_PREPARED);
		mController.setPosition(mMediaPlayer.getCurrentPosition());
		mPlayOnResume = true;
		try {
				if( mMediaPlayer.isPlaying() )
				{
					togglePause();
				}
		} catch (IllegalStateException e) { }
		
		invalidatePlayPauseButton();
		
		// Some build configurations close the player here instead of only pausing it.
		if (AbsAppConfigSettings.getInstance().isBuildForModu())
			this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// play keeps the position saved in onPause and retries. startPlaying is posted only
			// if all four bits are set again, and playVideo only if the already-played latch was
			// reopened, for example by surfaceDestroyed.
			if (mPlayOnResume && mMediaPlayer != null) {
				mController.play(mController.mPos);
			}
		} catch (IllegalStateException e) {
			Log.e("PelvaZo", "Caught Exception", e);
		} finally {
			mPlayOnResume = false;
		}
		
		invalidatePlayPauseButton();
	}
	
	/**
	 * Loads the current URL into the reused player and starts asynchronous preparation; onPrepared
	 * later seeks to the position and sets the PREPARED bit. When keepOriginalSong (the
	 * controller's mResync) is true, the lyric view's song is left as it is.
	 */
	private void playVideo( int position, boolean keepOriginalSong ) {
		if (mVideo != null) {
			Log.d( "PelvaZo", "playVideo() - " + getVideoUrl(mVideo) + ", " + position + ", " + keepOriginalSong);
			
			setControlsVisibility(true);
			
			// Stored on the video so onPrepared can seek there once the player is ready.
			mVideo.current_position = position;
			
			if( !keepOriginalSong && mVideo != null ) {
				setLyricsViewSong();
				if( isLocalVideo(mVideo)) {
					setLyricViewVisibility(false);
				}
			}
		
			// Any watchdog left from the previous stream is cleared before the new one starts
			// buffering.
			cancelBufferingTimeout();
			
			try{
				if( mVideo != null && getVideoUrl(mVideo) != null ){
					Log.d( "PelvaZo", "Creating media player" );
					// reset() is needed before setDataSource on a player that already held a
					// source.
					mMediaPlayer.reset();
	
					mMediaPlayer.setDataSource( getVideoUrl(mVideo) );
					mMediaPlayer.setDisplay(mHolder);
					mMediaPlayer.prepareAsync();
					Log.d( "PelvaZo", "Created Media Player: " + getVideoUrl(mVideo));
				}
			}catch (Exception e) {
				Log.e( "PelvaZo", "error: " + e.getMessage(), e);
				ErrorDialog ed = new ErrorDialog(this, getResources().getString(R.string.failed_to_load_video));
				MessageDialog.showOk( ed );
			}
		}
	}
	
	/**
	 * Requests lyrics for the video's artist and title in the default language, with useDB false
	 * on the song and the video id attached.
	 */
	private void setLyricsViewSong() {
		Song song = new Song();
		song.title = mVideo.song_title;
		song.artist = mVideo.artist;
		song.useDB = false;
		song.youtubeVideoId = mVideo.video_id;
		mLyricView.setSong(
				song,
				LanguageServer.getInstance(this).getDefaultLanguage().languageCode,
				true);
	}

	// High quality stream on WiFi, low quality otherwise
	private String getVideoUrl(Video v) {
		return (AndroidUtils.isWifiActive(this) ? v.getUrl(1) : v.getUrl(0));
	}

	/**
	 * A null URL counts as local, so a video whose URL is still unresolved is handled as a local
	 * file by updateControls and onError.
	 */
	private boolean isLocalVideo(Video v) {
		String url = getVideoUrl(mVideo);
		return url == null || url.startsWith("/sdcard/");
	}

	/**
	 * percent runs from 0 to 100; it drives the progress bar's secondary track and the buffering
	 * watchdog.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mProgress.setSecondaryProgress(percent);
		restartBufferingTimeout(percent);
		
		if( mVideo != null ){
			Log.d( "PelvaZo", "onBufferingUpdate mBufferedDuration: " + mBufferedDuration);
			// Example: a 200-second video at 50% gives 200*1000*50/100 = 100000 ms.
			mBufferedDuration = mVideo.seconds * 1000 * percent / 100;
		}
	}
	
	public void onCompletion(MediaPlayer mp) {
		// Zeroing current_position keeps the next onPrepared from seeking. nextSong then resets
		// the player and moves on, or finishes when there is no playlist.
		stopUpdateThread();
		mVideo.current_position = 0;
		nextSong();
		
		invalidatePlayPauseButton();
		
		cancelBufferingTimeout();
	}

	public void onPrepared(MediaPlayer mp) {
		// Seeks before setting PREPARED, so when this bit completes the mask the seek has already
		// been issued ahead of start().
		Log.d( "PelvaZo", "onPrepared called");
		if( mVideo.current_position > 0 ){
			seekTo(mVideo.current_position);
		}
		mController.setTrue(VideoPlayerController.MEDIA_PLAYER_PREPARED);
	
	}
	
	private void seekTo( int pos ) {
		mMediaPlayer.seekTo(pos);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e( "PelvaZo", "Video player error: " + what +", "+ extra);
		
		cancelBufferingTimeout();
		
		showError(isLocalVideo(mVideo) ? R.string.failed_to_load_video : R.string.communications_error);
		return true;
	}
	
	private void showError(int messageResId) {
		// The same runnable is passed for both callback arguments of the dialog, so the activity
		// finishes from either one.
		Runnable closeRunnable = new Runnable() {
			public void run() {
				finish();
			}
		};

		ErrorDialog errorDialog = new ErrorDialog(this);
		MessageDialog.showOk(errorDialog,
				getResources().getString(messageResId),
				closeRunnable, closeRunnable);
	}

	/**
	 * Letterboxes the surface inside the screen while keeping the video's aspect ratio. Screen
	 * 800x480 (1.667) with a 640x360 video (1.778): the video is wider, so height =
	 * round(800/1.778) = 450 and width stays 800. A 480x360 video (1.333) is narrower, so width =
	 * round(480*1.333) = 640 and height stays 480.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d( "PelvaZo", "onVideoSizeChanged called, width=" + width + ", height=" + height);
		
	    mVideoWidth = width;
	    mVideoHeight = height;
	   
	    int target_height = mScreenHeight;
	    int target_width = mScreenWidth;
	    
	    float asp_screen = (float)mScreenWidth/mScreenHeight;
	    float asp_video = (float)mVideoWidth/mVideoHeight;
	    
	    if( asp_video > asp_screen ){
	    	target_height = Math.round(target_width/asp_video);
	    }
	    else{
	    	target_width = Math.round(target_height * asp_video);
	    }

	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
	    params.width = target_width;
	    params.height = target_height;
	    mPreview.setLayoutParams(params);
	    
        // Fixing the buffer to the video size makes the next surfaceChanged report exactly these
        // dimensions, which is what sets SURFACE_RESIZED; zero sizes skip this step.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
        	mPreview.invalidate();
	    	mPreview.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
		Log.d( "PelvaZo", "surfaceChanged called ");

        // Only a change that matches the video size counts; other sizes, such as the first layout,
        // leave the bit clear.
        if (w == mVideoWidth && h == mVideoHeight) {

        	mController.setTrue(VideoPlayerController.SURFACE_RESIZED);
        }
	}
	
	/**
	 * Runs on the main thread once all four readiness bits are set. It starts the player and the
	 * progress loop, cancels the watchdog because playback has begun, and schedules the first
	 * auto-hide of the controls.
	 */
	private void startPlaying()
	{
		try {
			Log.d( "PelvaZo", "startPlaying - start()ing MediaPlayer");
			if( mLoadingIndicator != null ) {
				mLoadingIndicator.setVisibility(View.GONE);
			}
			
			if( mMediaPlayer == null ) {
				finish();
				return;
			}
			mMediaPlayer.start();
			
			startUpdateThread();
			
	        cancelBufferingTimeout();
			
			handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_INITIAL_HIDE_DELAY);
		} catch (IllegalStateException e) {
			Log.e("PelvaZo", "Caught Exception", e);
		}
		invalidatePlayPauseButton();
	}
	
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d( "PelvaZo", "surfaceDestroyed called");
		// Losing the surface clears its two bits, which also reopens the already-played latch, so
		// a new surface reloads the video through playVideo.
		mController.setFalse(VideoPlayerController.SURFACE_CREATED | VideoPlayerController.SURFACE_RESIZED);
	}

	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}

	/**
	 * Collects readiness bits. The video is prepared once the surface exists
	 * and the URL is known, and playback starts once all bits are set.
	 */
	private class VideoPlayerController
	{
		/**
		 * Bit flags combined in mStatus: 1 surface created, 2 URL known, 4 surface resized, 8
		 * player prepared.
		 */
		public static final int SURFACE_CREATED = 1;
		public static final int VIDEO_HAS_URL = 2;
		public static final int SURFACE_RESIZED = 4;
		private int mStatus = 0;
		/**
		 * Start position handed to playVideo; it is cleared to 0 once playVideo has been posted.
		 */
		private int mPos = 0;
		/**
		 * Passed to playVideo as keepOriginalSong; both skip actions set it to false.
		 */
		private boolean mResync = false;
		public static final int MEDIA_PLAYER_PREPARED = 8;
		/**
		 * REQ_FOR_PLAY 3 is SURFACE_CREATED|VIDEO_HAS_URL, and REQ_FOR_START 15 is all four bits.
		 */
		private static final int REQ_FOR_PLAY = 3;
		private static final int REQ_FOR_START = 15;
		/**
		 * Latch that lets playVideo be posted only once each time the surface and URL bits become
		 * set together.
		 */
		private boolean mAlreadyPlayed = false;
		
		/**
		 * Each set re-evaluates readiness. It may be called from the URL worker thread, so tryPlay
		 * only posts work to the handler.
		 */
		public synchronized void setTrue(int s)
		{
			mStatus |= s;
			Log.v("PelvaZo", "VideoController: New bits \"" + s + "\", New status \"" + mStatus + "\"");
			tryPlay();
		}
		
		/**
		 * Clearing never triggers playback; it only reopens the latch when the surface or URL bit
		 * is lost.
		 */
		public synchronized void setFalse(int s)
		{
			mStatus &= ~s;
			
			boolean canPlay = isTrue(REQ_FOR_PLAY);
			if( mAlreadyPlayed && !canPlay ){
				mAlreadyPlayed = false;
			}
			
			Log.v("PelvaZo", "VideoController: Bits removed \"" + s + "\", New status \"" + mStatus + "\"");
		}
		
		/**
		 * Start takes precedence: with status 15, startPlaying is posted, and this repeats on
		 * every setTrue while all bits stay set. With status 3 or 7 and the latch open, playVideo
		 * is posted with the saved position, and the position is then cleared.
		 */
		private synchronized void tryPlay(){
			final boolean canPlay = isTrue(REQ_FOR_PLAY) && mMediaPlayer != null;
			final boolean canStart = isTrue(REQ_FOR_START) && mMediaPlayer != null;

			Log.v("PelvaZo", "tryPlay()" );
			if( canStart ) {
				handler.post(new Runnable(){
					public void run()
					{
						startPlaying();
					}
				});
			}else if( canPlay && !mAlreadyPlayed ){
				mAlreadyPlayed = true;
				
				final int pos = mPos;
				handler.post(new Runnable(){
					public void run()
					{
						playVideo(pos, mResync);
					}
				});
				mPos = 0;
			}
		}
		
		/**
		 * s is a mask, and mStatus & s can equal s only when every bit is present, so >= means all
		 * of them. Status 7 with s = 15 gives 7, which is false; status 15 gives 15, which is
		 * true.
		 */
		public boolean isTrue(int s)
		{
			return (mStatus & s) >= s;
		}
		
		public void play(int pos)
		{
			play(pos, mResync);
		}
		
		/**
		 * Stores the position and resync flag, then attempts playback at once.
		 */
		public void play(int pos, boolean sync)
		{
			mPos = pos;
			mResync = sync;

			tryPlay();
		}

		/**
		 * Stores a position without attempting playback; onPause uses this.
		 */
		public void setPosition(int pos) {
			mPos = pos;
		}
	};
	
	
	/**
	 * Only flips the flag; the queued tick sees it and stops rescheduling.
	 */
	private synchronized void stopUpdateThread(){
		threadSuspended = true;
	}
	
	/**
	 * Clears the flag and sends one message to begin the self-rescheduling 200 ms loop.
	 */
	private synchronized void startUpdateThread(){
		threadSuspended = false;
		progressHandler.sendEmptyMessage(0);
	}

	/**
	 * Any D-pad key reveals the controls; the key still goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP ){
			setControlsVisibility(true);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The menu is inflated only when the video has an artist and the current menu lacks menu_blip,
	 * so later openings reuse the existing items. The library item's label is chosen from
	 * mylibrary_id each time the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean artistInfo = StringUtilsExtended.hasChars(mVideo.artist);

		final boolean inDB = mVideo.mylibrary_id > 0;
		
		if (artistInfo && (menu.size() == 0 || menu.findItem(R.id.menu_blip) == null )) {
			menu.clear();
			
			getMenuInflater().inflate(R.menu.videoplayer_youtube_menu, menu);

			/**
			 * Hide Maps in menu
			 */
			if (!AbsAppConfigSettings.getInstance().supportsMaps())
				menu.removeItem(menu.findItem(R.id.menu_music_maps).getItemId());
		}

		final MenuItem item = menu.findItem(R.id.menu_add_library);
		if( item != null ) {
			if( inDB ) {
				item.setTitle(R.string.remove_from_library);
			} else {
				item.setTitle(R.string.add_library);
			}
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings: {
			launchSettings();
			break;
		}
		case R.id.menu_music_maps: {
			launchMusicMap();
			break;
		}
		case R.id.menu_resync: {
			launchResync();
			break;
		}
		case R.id.menu_blip: {
			BlipActivity.showBlipDialog(this, new Song(mVideo));
			break;
		}
		case R.id.menu_community: {
			launchCommunity();
			break;
		}
		case R.id.menu_add_library: {
			addRemoveLibrary();
			break;
		}
		case R.id.menu_toggle_lyrics: {
			toggleLyricViewDisplay();
			break;
		}
		default:
			break;
		}

		return false;
	}

	/**
	 * Flips the stored lyrics display flag and applies it to the view at once.
	 */
	protected void toggleLyricViewDisplay() {
		boolean newValue = MainPreferencesBaseActivity.isLyricsViewDisplayEnabled(this) ? false : true;
		MainPreferencesBaseActivity.setLyricsViewDisplayFlag(this, newValue);
		setLyricViewVisibility(newValue);
	}

	private void setLyricViewVisibility(boolean value) {
		if (!value) {
			disableLyricView();
		} else {
			enableLyricView(true);
		}
	}
	
	/**
	 * Acts only while the view is disabled, so its enabled state doubles as the on/off flag.
	 */
	private void enableLyricView(boolean reloadLyric) {
		if (!mLyricView.isEnabled()) {
			mLyricView.setVisibility(View.VISIBLE);
			mLyricView.setEnabled(true);
			mLyricView.autoHideView();

			if (reloadLyric && mVideo != null) {
				setLyricsViewSong();
			}
		}
	}
	
	private void disableLyricView() {
		if (mLyricView.isEnabled()) {
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			mLyricView.setVisibility(View.INVISIBLE);
			mLyricView.setEnabled(false);
		}
	}
	
	protected void launchChangeLanguageMenu() {
		final Intent i = new Intent(this,
				LanguageSelectionActivity.class);
		startActivityForResult(i, REQUEST_CODE_CHANGE_LANGUAGE);
	}
	
	/**
	 * Opens the main activity on its community tab and closes the player.
	 */
	public void launchCommunity() {
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "com_main");
		startActivity(i);
		finish();
	}

	private void launchSettings() {
		startActivity(new Intent(this,
				MainPreferencesBaseActivity.getMainPreferencesActivityClass()));
	} 

	/**
	 * mylibrary_id > 0 means the video is in the library; removal also zeroes the id on the video.
	 */
	private synchronized void addRemoveLibrary() {
		int id = mVideo.mylibrary_id;
		if( id > 0 ) {
			VideoLibraryDB.deleteVideo(this, mVideo.mylibrary_id);
			mVideo.mylibrary_id = 0;
		} else {
			VideoLibraryDB.addVideo(this, mVideo);
		}
	}
	
	
	/**
	 * Syncing needs loaded lyrics, otherwise only a toast is shown. The activity finishes right
	 * after starting the sync screen.
	 */
	private void launchResync() {
		if (mLyricView.hasLyrics() == false) {
			Toast.makeText(this, R.string.cant_sync_song,
					Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(this, VideoSyncActivity.class);
			i.putExtra("video", (Parcelable) mVideo);
			startActivityForResult(i, REQUEST_LYRIC_SYNC);
			finish();
		}
	}

	/**
	 * On connect, it calls pauseIfPlaying so the service does not play alongside the video; the
	 * interface is dropped on disconnect.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			try {
				mpInterface = IPelvaZoMPD.Stub.asInterface(service);
				mpInterface.pauseIfPlaying();
			} catch (RemoteException e) {
				Log.e("PelvaZo", "Caught Exception", e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mpInterface = null;
		}
	};
	

	private final OnProgressTouchEvent progressTouchListener = new OnProgressTouchEvent() {
		public void onProgressMouseEvent(View v, MotionEvent event, long progress) {
			setControlsVisibility(true);
			try {
				switch (event.getAction()) {				
				case MotionEvent.ACTION_DOWN:
					// Suspend progress update thread
					mSuspendProgressUpdates = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					mSuspendProgressUpdates = false;
					break;
				case MotionEvent.ACTION_UP:
					int seekProgress = (int) progress;
					mSuspendProgressUpdates = false;
					if( seekProgress >= 100 ) {
						mMediaPlayer.stop();
						invalidatePlayPauseButton();
					} else {
						seekTo (Math.round((seekProgress/100f) * mMediaPlayer.getDuration()));
					}
					
					mPos = mMediaPlayer.getCurrentPosition();
					
					mSuspendProgressUpdates = false;
					
					break;				
				default:
					break;
				}
			} catch (IllegalStateException ise) {
				Log.e( "PelvaZo", "VideoPlayer-ISE in progressTouchListener");
			}
		}
	};

	/**
	 * Handler which updates the elapsed time, progress bar and lyrics position
	 * every 200ms while the update thread is not suspended.
	 */
	private final Handler progressHandler = new Handler() {
		// On each tick while playing and not being dragged, a position unchanged since the last
		// tick shows the loading indicator as a stall, and a moving one hides it. Progress is a
		// rounded percentage capped at 100; for example, 30000 of 120000 ms gives 25. The loop
		// reschedules itself every 200 ms until threadSuspended is set, even while not playing.
		public void handleMessage(Message msg) {
			if (mSuspendProgressUpdates == false && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				try {
				if( mPos == mMediaPlayer.getCurrentPosition() )
				{
					mLoadingIndicator.setVisibility(View.VISIBLE);
				}
				else
				{
					if( mLoadingIndicator.getVisibility() != View.GONE )
					{
						mLoadingIndicator.setVisibility(View.GONE);
					}
				}
				
				mPos = mMediaPlayer.getCurrentPosition();
				mDur = mMediaPlayer.getDuration();
					int frac = 0;
					if (mDur > 0) {
						frac = (int) Math.round(((double) mPos / (double) mDur) * 100);
					}
					
					mLyricView.setPosition(mPos);
					mProgress.setProgress(frac > 100 ? 100 : frac);
					// The position can exceed the reported duration, so the label is capped at the
					// duration.
					mProgressText.setText(mPos > mDur? getFormattedTime(mDur) : getFormattedTime(mPos));
					mDurationText.setText(getFormattedTime(mDur));
				} catch (Exception e) {
					Log.e( "PelvaZo", "Exception in VideoPlayer loop: ", e);
				}
			}
			if (!threadSuspended)
				progressHandler.sendEmptyMessageDelayed(0, 200L);

			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Main-thread handler for UI messages, posted runnables and the buffering watchdog. Messages
	 * that arrive while the activity is not visible are dropped, error messages included.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( mIsVisibile ) {
				if (msg.what == MESSAGE_CONNECTION_ERROR) {
					showError(R.string.communications_error);
				} else if (msg.what == MESSAGE_HIDE_CONTROLS) {
					setControlsVisibility(false);
				} else if (msg.what == VideoPlayer.MESSAGE_SHOW_LOADING){
					mLoadingIndicator.setVisibility(View.VISIBLE);
				} else if (msg.what == VideoPlayer.MESSAGE_HIDE_LOADING){
					mLoadingIndicator.setVisibility(View.GONE);
				} else if (msg.what == VideoPlayer.MESSAGE_NO_RESULTS){
					showError(R.string.no_music_video_found);
				}
			}
		}
	};
	
	/**
	 * Last buffering percentage that armed the watchdog; -1 means not armed.
	 */
	private int mPrevBuffPercent = -1;
	/**
	 * Fires when buffering stalls for the whole timeout; it resets the player and shows the
	 * buffering error through showError.
	 */
	private Runnable mBufferingTimeout = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
			
			showError(R.string.rtsp_buffering_failed);
		}
	};
	
	/**
	 * Re-arms the timer only on progress: each higher percentage below 100 cancels and reposts it,
	 * 100 only cancels it, and repeated equal values leave the running timer alone. For example, 10, 20, 20 with no
	 * change for 15 s triggers the error, while 10, 20, 30 keeps pushing it back.
	 */
	private void restartBufferingTimeout(int percent) {
		if (percent > mPrevBuffPercent ||
				percent >= 100) {
			cancelBufferingTimeout();
			if (percent < 100) {
				mPrevBuffPercent = percent;
				handler.postDelayed(mBufferingTimeout, BUFFERRING_TIMEOUT);
			}
		}
	}
	
	private void cancelBufferingTimeout() {
		// Also resets the stored percentage, so the next buffering update always re-arms the
		// timer.
		mPrevBuffPercent = -1;
		handler.removeCallbacks(mBufferingTimeout);
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.d( "PelvaZo", "surfaceCreated called");
		// Combined with a known URL, this bit triggers playVideo.
		mController.setTrue(VideoPlayerController.SURFACE_CREATED);
	}
	
	/**
	 * Showing the controls restarts the 2 s hide timer, so repeated interaction keeps them up;
	 * hiding leaves the lyric view to its own auto-hide.
	 */
	private void setControlsVisibility(boolean isVisible) {
		mBottomControls.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		mHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		
		if (isVisible) {
			// The lyric view comes back only if it is enabled.
			mLyricView.setVisibility(mLyricView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
			
			handler.removeMessages(MESSAGE_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROLS, CONTROLS_HIDE_DELAY);
		}

		mLyricView.autoHideView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.v( "PelvaZo", "VideoPlayer - onDestroy() called");
		
	    mHolder.removeCallback(this);
		stopUpdateThread();
		if( mMediaPlayer != null ) {
		    mMediaPlayer.setOnBufferingUpdateListener(null);
		    mMediaPlayer.setOnCompletionListener(null);
		    mMediaPlayer.setOnErrorListener(null);
		    mMediaPlayer.setOnPreparedListener(null);
		    mMediaPlayer.setOnSeekCompleteListener(null);
		    mMediaPlayer.setOnVideoSizeChangedListener(null);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Formats milliseconds as m:ss with unbounded minutes: 125000 gives 2:05, and 3725000 gives
	 * 62:05.
	 */
	private String getFormattedTime(long time) {
		String minutes, seconds;

		minutes = String.valueOf((int) (time / (1000 * 60)));
		seconds = String.valueOf((int) ((time % (1000 * 60)) / 1000));

		while (seconds.length() < 2)
		{
			seconds = "0" + seconds;
		}

		return minutes + ":" + seconds;
	}
	
	private void launchShoutwall() {
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "com_profile");
		
		if (mVideo != null){
			i.putExtra("prof_artist", mVideo.artist);
			i.putExtra("prof_song", mVideo.song_title);
		}
		
		startActivity(i);
		finish();
	}
	
	/**
	 * Opens the map screen by explicit component with the artist and title, then closes the
	 * player; does nothing if maps are not supported.
	 */
	private void launchMusicMap() {

		if (AbsAppConfigSettings.getInstance().supportsMaps()) {
			// open maps
			ComponentName component = new ComponentName(getPackageName(),
			"com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity");
			Intent i = new Intent();
			i.setAction("com.pelvazo.intent.LAUNCH_MAP");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setComponent(component);
			i.putExtra("artist", mVideo.artist);
			i.putExtra("title", mVideo.song_title);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	


	/**
	 * Opens the blip screen with a Song built from the current video; the player stays open.
	 */
	private void blipVideo() {
		Intent i = new Intent(this, BlipActivity.class);
		i.putExtra("song", (Parcelable) new Song( mVideo ));
		startActivity(i);
	}
	
	private void findYoutubeVideos( ) {
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "video_results");
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mVideo.artist);
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mVideo.song_title);
		startActivity(i);
	}
}
