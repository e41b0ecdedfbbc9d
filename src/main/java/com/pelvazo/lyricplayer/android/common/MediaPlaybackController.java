/*
 * Wraps an Android MediaPlayer in a small state machine (stopped, loading, playing, paused) and
 * tells registered listeners each time the state code changes. load stops any current media,
 * starts a UrlLoadTask to get the url off the calling thread, and moves to LOADING. That task
 * calls loadUrl, which prepares the player asynchronously, and onPrepared then starts playback or
 * reports PAUSED. A requested stop, reaching the end, a player error or a stall timeout all go
 * through releasePlayer and end in STOPPED with a StopInfo reason. UrlLoadTask and StallCheckTask
 * share the loadTask, urlProvider, surfaceHolder and surfaceLock fields with this class.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * Registers itself as every MediaPlayer listener in loadUrl and unhooks them in releasePlayer. Its
 * error codes are 32768 plus an offset, so a StopInfo carrying one is distinct from 0 (stop
 * requested) and 1 (reached the end).
 */
public class MediaPlaybackController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	/* Constants */
	/* Tag */
	static final String TAG = "MusicApp";
	/* Error Codes */
	private static final int ERROR_BASE = 32768;
	/**
	 * General failure
	 */
	public static final int ERROR_FAILED = ERROR_BASE + 2;
	/**
	 * Failure to obtain url
	 */
	public static final int ERROR_URL_FETCH_FAILED = ERROR_BASE + 4;
	/**
	 * The surface used for video rendering was not ready
	 */
	public static final int ERROR_SURFACE_FAILED = ERROR_BASE + 5;
	/**
	 * The media playback stalled
	 */
	public static final int ERROR_STALL_FAILED = ERROR_BASE + 3;
	/* Member Variables */
	/**
	 * Handler instance for accessing the GUI thread
	 */
	private final Handler handler = new Handler();
	/**
	 * Context instance for android classes
	 */
	private Context context = null;
	/* State */
	/**
	 * Current player state
	 */
	private PlayerState<?> state = new PlayerState<StopInfo>(PlayerState.STATE_STOPPED, new StopInfo(0));
	/**
	 * Media player instance
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Provider of the mediaUrl
	 */
	UrlProvider urlProvider = null;
	/**
	 * Registered listeners
	 */
	private final Vector<PlaybackStateListener> listeners = new Vector<PlaybackStateListener>();
	/* State Data I/O */
	/**
	 * Indicates that the play request represents pause (use the LOADING state)
	 */
	private boolean paused = false;
	/**
	 * Seek position for playback, in microseond (used when changing media during play)
	 */
	private long pendingSeekUs = 0;
	/**
	 * Current buffering percentage
	 */
	private int bufferingPercent = -1;
	/* Media */
	/**
	 * Displays video output
	 */
	private SurfaceView surfaceView = null;
	/**
	 * Holder for the surface view
	 */
	SurfaceHolder surfaceHolder = null;
	/* URL loading */
	/**
	 * Task for asynchronously loading the url
	 */
	UrlLoadTask loadTask = null;
	/* Url Loading */
	/**
	 * Url of the media to be played
	 */
	private String url = null;
	/* Misc */
	/**
	 * Object used for synchronizing surface view
	 */
	final Object surfaceLock = new Object();
	/**
	 * Audio manager instance
	 */
	@SuppressWarnings("unused")
	private AudioManager audioManager = null;
	/**
	 * Indicates that playback has been started on the media player
	 */
	private boolean started = false;
	/**
	 * Bit set read by hasFlag. The public constructor passes 0, so stall detection and zoom
	 * scaling are off for instances it builds.
	 */
	private final int flags;
	/**
	 * Interval (in miliseconds) used to detect stalls
	 */
	private static final int STALL_INTERVAL = 15000;
	/**
	 * A single instance is kept so that resetBuffering can cancel it with handler.removeCallbacks;
	 * a fresh Runnable on each post could not be removed that way.
	 */
	private Runnable stallRunnable = new StallCheckTask(this);

	private static final int VIDEO_SCALING_ZOOM = 0x00000002;

	public static final int VIDEO_STALL_DETECTION = 0x00000001;

	/**
	 * Keeps the context for system services and for the display metrics used in
	 * onVideoSizeChanged; flags stays fixed for the life of the instance.
	 */
	private MediaPlaybackController(Context context, int flags) {
		this.context = context;
		this.surfaceView = null;
		this.flags = flags;
		
		// Init audio manager
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		if (this.surfaceView != null) {
			surfaceHolder = surfaceView.getHolder();
			
			// Holders before API level 11 need the push-buffers type before a MediaPlayer can
			// render video into them.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			surfaceHolder.setKeepScreenOn(true);
			// The callback lets surfaceCreated wake a UrlLoadTask waiting on surfaceLock, and lets
			// surfaceDestroyed stop playback.
			surfaceHolder.addCallback(this);		
		}
	}
	
	public MediaPlaybackController(Context context) {
		this(context, 0);
	}

	/**
	 * Dispose this sound player
	 */
	public final void dispose() {
		// Flush any active loads
		stopInternal(true);

		// Clear listeners
		listeners.removeAllElements();
		
		// Clean up surface view
		if (surfaceHolder != null)
			surfaceHolder.removeCallback(this);
		
		surfaceView = null;
		surfaceHolder = null;

		// Clear audio manager
		audioManager = null;
		
		// Clear context
		context = null;
		// With context null, onVideoSizeChanged's instanceof Activity test is false, so later size
		// callbacks do nothing.
		urlProvider = null;
	}

	/**
	 * Loads and plays the sound at supplied url, suspending the current sound (if present).
	 * 
	 * @param urlProvider supplies the url to be played
	 */
	public final void load(UrlProvider urlProvider) {

		Log.debug(TAG, "MediaPlayer:load: " + false + ", " + 0);
		
		// Drop any active sounds
		stop();
		
		// Update the URL
		this.url = null;
		// Read later on a background thread by UrlLoadTask.fetchUrl.
		this.urlProvider = urlProvider; 
		this.paused = false;
		// Zero means onPrepared skips the resume seek for this load.
		this.pendingSeekUs = 0;
		this.pendingSeekUs *= 1000000;
		
		// Create url loading task
		loadTask = new UrlLoadTask(this);
		// stop() above already cancelled any earlier task in releasePlayer, so only this task can
		// call back into loadUrl.
		loadTask.execute();
		
		// Notify
		setState(new PlayerState<StateData>(PlayerState.STATE_LOADING));
	}	

	/**
	 * Stops playback and fires a media player stop event
	 */
	public final void stop() {
		Log.debug(TAG, "MediaPlayer:stop");
		// Passing false keeps the MediaPlayer object for reuse by the next loadUrl; only fail and
		// dispose ask for it to be released. If the state is already STOPPED, listeners hear
		// nothing.
		stopInternal(false);
	}

	/**
	 * Stops the media
	 * @param disposing
	 */
	private void stopInternal(boolean disposing) {
		// Stop the playback
		releasePlayer(disposing);
		
		// Notify
		setState(new PlayerState<StopInfo>(PlayerState.STATE_STOPPED, new StopInfo(0)));
	}

	/**
	 * Seek the media url to the supplied position
	 * @param position to seek to in milliseconds 
	 */
	public final void seek(int position) {
		Log.debug(TAG, "MediaPlayer:seek: " + position);
		
		// Seeking is allowed only in PLAYING or PAUSED; in any other state the request is only
		// logged and the state does not change.
		int code = state.getCode();
		if (code == PlayerState.STATE_PLAYING || code == PlayerState.STATE_PAUSED) {
			if (!seekTo(position)) {
				// Notify
				Log.error(TAG, "MediaPlayer: Failed to seek url: " + url + ", pos: " + position);

				// Notify the failure
				this.fail(ERROR_FAILED);
			}
		}
		else {
			// Notify
			Log.error(TAG, "MediaPlayer: Failed to seek - invalid state: " + state.getCode());
			
		}
	}

	/**
	 * Gets the duration of the video in milliseconds.
	 *  
	 * @return duration in milliseconds
	 */
	public final int getDuration() {
		// Stays -1 unless the state is PLAYING or PAUSED, a player exists and its getDuration call
		// does not throw.
		int duration = -1;
		
		if (state.getCode() == PlayerState.STATE_PLAYING || state.getCode() == PlayerState.STATE_PAUSED) {
			if (mediaPlayer != null) {
				try {
					duration = mediaPlayer.getDuration();
				}
				catch (Exception e) {
					// Ignore
				}
			}
		}
		
		return duration;
	}
	
	/**
	 * Gets the current playback position in milliseconds.
	 *  
	 * @return position in milliseconds
	 */
	public final int getPosition() {
		// Also -1 when mediaPlayer is null, because the resulting exception is caught below.
		int position = -1;

		try {
			position = mediaPlayer.getCurrentPosition();
		}
		catch (Exception e) {
			// Ignore
		}
		return position;
	}

	/**
	 * Directly load the url into the sound and play
	 */
	protected final boolean loadUrl(String contentUrl) {
		// Load the media and attempt to play it
		boolean result = false;
		
		Log.debug(TAG, "MediaPlayer: loading url: " + contentUrl);

		// Stored before loading, so getUrl and the failure logs report it even if preparation
		// never starts.
		url = contentUrl;

		// Create the media player if necessary
		if (mediaPlayer == null) {
			// Created once and reused for later loads; it is dropped only when releasePlayer runs
			// with disposing set.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			
			// A fresh player has not been started; releasePlayer uses this flag to decide whether
			// to reset it when not disposing.
			started = false;
		}

		if (mediaPlayer != null) {
			// Set on every load because releasePlayer clears all five listeners whenever playback
			// stops.
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
		}

		// Load the media url
		try  {
			// reset returns the player to the idle state, so setDataSource is legal whatever state
			// the previous load left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			
			// A holder is present only for video; the display is attached only when its surface is
			// already valid.
			if (surfaceHolder != null) {
				// The holder may not have a surface yet
				if (surfaceHolder.getSurface().isValid())
					mediaPlayer.setDisplay(surfaceHolder);
			}

			// Returns at once; onPrepared or onError follows later, so true here means only that
			// preparation began.
			mediaPlayer.prepareAsync();
			result = true;
		}
		catch (IllegalStateException e) {
			// The false result is turned into ERROR_URL_FETCH_FAILED by UrlLoadTask.onPostExecute.
			Log.error(TAG, "MediaPlayer: Failed to play media player: " + e);
		}
		catch (IOException e) {
			Log.error(TAG, "MediaPlayer: Failed to play media player: " + e);
		}
		return result;
	}

	private boolean startPlayback() {
		boolean result = false;
		
		if (mediaPlayer != null) {
			try {				
				mediaPlayer.start();
				result = true;
				// Set only when start() did not throw; releasePlayer relies on it.
				started = true;
			}
			catch (IllegalStateException e) {
				Log.error(TAG, "MediaPlayer: Failed to play media player: " + e);
			}
		}
		return result;
	}

	/**
	 * Cancels the load task first, so its onPostExecute returns early and never calls loadUrl;
	 * then clears the stall timer; then unhooks the listeners, so a late completion or error from
	 * this player cannot change the state.
	 */
	protected void releasePlayer(boolean disposing) {
		
		// Kill the active load task
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}

		// Kill buffering timer
		resetBuffering();
		
		// Stop the player
		if (mediaPlayer != null) {
			//Unhook media player callbacks
			if (mediaPlayer != null) {
				mediaPlayer.setOnBufferingUpdateListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setOnVideoSizeChangedListener(null);
			}
			
			// stop() is called only while playing; the reset below returns a stopped or prepared
			// player to idle.
			if (mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.stop();
				}
				catch (IllegalStateException e) {
					Log.errorWithThrowable("MediaPlayer:doStop:Exception while trying to stop", e);
				}
			}
			
			// Reset runs for a player that has been started or is being disposed, and release
			// only when disposing; otherwise the object is left as it is.
			if (started || disposing) {
				try {
					mediaPlayer.reset();
				}
				catch (IllegalStateException e) {
					Log.errorWithThrowable("MediaPlayer:doStop:Exception while trying to reset", e);
				}
					
					
				if (disposing) {
					try {
						mediaPlayer.release();
					}
					catch (IllegalStateException e) {
						Log.errorWithThrowable("MediaPlayer:doStop:Exception while trying to release", e);
					}
					// Cleared so the next loadUrl creates a new player.
					mediaPlayer = null;
				}
			}
			
		}
	}

	/**
	 * Seek to the selected point in the media file
	 * @param positionMs position to which to seek
	 * @return false if the current state does not allow seeking, true otherwise
	 */
	private boolean seekTo(int positionMs) {
		// Returns true even when there is no player or its seekTo throws; false is returned only
		// for a state other than PLAYING or PAUSED.
		boolean result = true;

		// Seeking is not supported with flag 4 set
		if (hasFlag(4))
			throw new AssertionError("Not implemented yet!");
		
		if (state.getCode() == PlayerState.STATE_PAUSED || state.getCode() == PlayerState.STATE_PLAYING) {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(positionMs);
				}
				catch (IllegalStateException e) {
					Log.error(TAG, "MediaPlayer: Failed to seek media player: " + e);
				}
			}
		}
		else {
			Log.error(TAG, "MediaPlayer: Failed to seek media player - invalid state: " + state.getCode());
			result = false;
		}
		return result;
	}
	
	/**
	 * Releases the player and records the error code in the STOPPED payload; if the state is
	 * already STOPPED, setState drops it and listeners never see the code.
	 */
	final void fail(int error) {
		
		// Clean up
		releasePlayer(true);
		
		// Transition to stop and notify
		setState(new PlayerState<StopInfo>(PlayerState.STATE_STOPPED, new StopInfo(error)));
	}

	/**
	 * Obtains the current PlayerState instance - clone if required to protect. 
	 */
	public final PlayerState<?> getState() {
		return state;
	}
	
	public final UrlProvider getUrlProvider() {
		return urlProvider;
	}
	
	public final String getUrl() {
		return url;
	}
	/**
	 * Sets a new state and notifies listeners
	 * @param newState to set
	 */
	private final void setState(PlayerState<?> newState) {
		// Only codes are compared: a new state with the same code, such as a second PLAYING with a
		// different PlaybackDetail, is discarded, its payload is not stored and no listener is
		// called.
		if (state.getCode() != newState.getCode()) {
			PlayerState<?> oldState = state;
			state = newState;

			Log.debug(TAG, "MediaPlayer:setState: " + oldState + ", " + state);

			// notify
			PlayerState<?> ro = state;
			// Listeners run synchronously on the calling thread, in the order they were added,
			// each receiving this controller as sender.
			notifyStateChanged(oldState, state);
		}
	}

	private final void notifyStateChanged(PlayerState<?> oldState, PlayerState<?> newState) {
		for (int i = 0; i < listeners.size(); i++) {
			PlaybackStateListener listener = listeners.elementAt(i);

			listener.onStateChanged(this, oldState, newState);
		}
	}

	/**
	 * Registers a sound player listener for playback state events
	 * @param listener
	 */
	public final void addListener(PlaybackStateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unregisters a sound player listener.
	 * @param listener
	 */
	public final void removeListener(PlaybackStateListener listener) {
		listeners.remove(listener);
	}

	/* Callbacks */
	
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		if (state.getCode() == PlayerState.STATE_PLAYING) {
			// Only a rise restarts the stall timer. With reports of 40 and then 40 again, the
			// timer started at the first 40 keeps running, and without a higher report within
			// 15000 ms StallCheckTask fails playback with ERROR_STALL_FAILED.
			if (percent > bufferingPercent) {
				// Reset buffering
				resetBuffering();
				
				// Set the percentage
				bufferingPercent = percent;
				
				// Schedule a stall check while buffering is incomplete
				if (bufferingPercent < 100) {
					
					// The stall check is posted only when VIDEO_STALL_DETECTION is set.
					if (hasFlag(VIDEO_STALL_DETECTION))
						handler.postDelayed(stallRunnable, STALL_INTERVAL);
				}
			}

			// Notify of the new buffer progress
			PlaybackDetail progress = new PlaybackDetail(PlaybackDetail.DETAIL_BUFFERING);
			progress.setPercent(percent);
			setDetail(new PlayerState<PlaybackDetail>(PlayerState.STATE_PLAYING, progress));
			
			// If buffering is complete, notify that playback continues
			if (percent >= 100) {
				PlaybackDetail done = new PlaybackDetail(PlaybackDetail.DETAIL_PLAYING);
				setDetail(new PlayerState<PlaybackDetail>(PlayerState.STATE_PLAYING, done));
			}
		}
		else {
			// Paused, so reset buffering
			resetBuffering();
		}
	}

	////////////////////////////////////////////////////
	// OnCompletionListener

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stop the media player
		releasePlayer(false);
		
		// Notify of stop (1: playback reached the end)
		setState(new PlayerState<StopInfo>(PlayerState.STATE_STOPPED, new StopInfo(1)));
	}

	////////////////////////////////////////////////////
	// OnPreparedListener

	@Override
	public void onPrepared(final MediaPlayer mp) {
		Log.debug(TAG, "MediaPlayer: media player prepared, paused: " + paused + " URL: " + url);

		// Resume the prior position if present
		if (pendingSeekUs > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			mediaPlayer.seekTo((int)(pendingSeekUs / 1000000));
		}
		
		// Start playing if required
		if (!paused) {
			Log.debug(TAG, "MediaPlayer:play");
			
			int code = state.getCode();
			// STOPPED here means playback was abandoned before preparation finished, so the
			// prepared player is not started.
			if (code == PlayerState.STATE_STOPPED) {
				// Notify
				Log.error(TAG, "MediaPlayer: Failed to play - invalid state: " + state.getCode());
			}
			else {
				// Start media playback
				if (startPlayback()) {
					// Update state
					setState(new PlayerState<PlaybackDetail>(PlayerState.STATE_PLAYING, new PlaybackDetail(PlaybackDetail.DETAIL_PLAYING)));
					
				}
				else {
					// Notify
					Log.error(TAG, "MediaPlayer: Failed to play url: " + url);
	
					// Notify the failure
					this.fail(ERROR_FAILED);
				}
			}
		}
		else {
			
			// Notify of playback paused
			setState(new PlayerState<StateData>(PlayerState.STATE_PAUSED));
		}
	}

	////////////////////////////////////////////////////
	// OnVideoSizeChangedListener

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Calculate the new surface size
		if (context instanceof Activity) {
			// Resizing happens only for an Activity context that has both a surface view and a
			// holder.
			if (surfaceView != null && surfaceHolder != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();

				// With the zoom flag the bounds are the whole display; otherwise they are the
				// view's current size.
				int boundsWidth  = hasFlag(VIDEO_SCALING_ZOOM)? dm.widthPixels : surfaceView.getWidth();
				int boundsHeight = hasFlag(VIDEO_SCALING_ZOOM)? dm.heightPixels: surfaceView.getHeight();
				
				// If the video fits in the bounds, just scale it
				int newWidth, newHeight;
				// Fits the video's aspect ratio inside the bounds. For 1280x720 video (1.78) in
				// 800x800 bounds (1.0), the width fits: 800 by round(800/1.78) = 450. For 640x480
				// (1.33) in 1280x720 (1.78), the height fits: round(720*1.33) = 960 by 720.
				float scale = (float)width / (float)height;
				if (scale > (float)boundsWidth / (float)boundsHeight) {
					// Scale to fit width
					newWidth = boundsWidth;
					newHeight = Math.round(newWidth / scale);
				}
				else {
					// Scale to fit height
					newHeight = boundsHeight;
					newWidth = Math.round(newHeight * scale);
				}
				
				// The view gets the scaled size, and the holder's buffer is then fixed to the
				// video's own size, which the view stretches to fill.
				ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				lp.width = newWidth;
				lp.height = newHeight;
				surfaceView.setLayoutParams(lp);
				surfaceView.invalidate();
		
				// Set the surface bounds
				surfaceHolder.setFixedSize(width, height);
			}
		}
	}

	////////////////////////////////////////////////////
	// OnErrorListener

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Set error state
		fail(ERROR_FAILED);
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion; fail has already unhooked the listeners.
		return true;
	}

	////////////////////////////////////////////////////
	// Callback

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Wakes one thread waiting in UrlLoadTask.fetchUrl. notify must be called while holding
		// the monitor it signals.
		synchronized(surfaceLock) {
			surfaceLock.notify();
		}
	}

	/**
	 * Stops first, then detaches the display, so the player does not keep rendering into a
	 * destroyed surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop playback
		stop();
		
		// Detach surface holder
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
	
	/* Private helper methods */
	
	private void resetBuffering() {
		// -1 makes any first report, including 0 percent, count as progress in onBufferingUpdate.
		bufferingPercent = -1;
		
		// Kill any pending stall check
		handler.removeCallbacks(stallRunnable);
	}

	private boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	private void setDetail(PlayerState<?> newState) {
		if (state.getCode() == newState.getCode()) {
			PlayerState<?> oldState = state;
			state = newState;
			notifyStateChanged(oldState, newState);
		}
	}
}
