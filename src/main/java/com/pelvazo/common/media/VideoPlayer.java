/*
 * Wraps an Android MediaPlayer that draws into a SurfaceView, behind a four-value state machine
 * (stopped, loading, playing, paused) whose changes are pushed to registered listeners. A load
 * first gets a URL from a VideoUrlProvider, either inline or on a background task, then prepares
 * the player asynchronously. onPrepared seeks to the requested position if one was given, then
 * either starts playback or enters PAUSED. MediaPlayer callbacks for buffering, completion, errors
 * and video size drive further state changes. A Handler-posted timeout stops playback with a
 * buffer error when buffering progress stops growing for 15 seconds, and each failure path goes
 * through doOnError, which releases the player and reports STOPPED with an error flag.
 */
package com.pelvazo.common.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.model.YouTubeVideo;

import java.io.IOException;
import java.util.Vector;

/**
 * The player registers itself as all five MediaPlayer listeners, so every callback arrives on this
 * one object.
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
	MediaPlayer.OnErrorListener
{

	/**
	 * Returned by getPosition when the state is neither PLAYING nor PAUSED, when no player exists,
	 * or when the MediaPlayer call throws.
	 */
	public static final int INVALID_POSITION = -1;
	/**
	 * Returned by getDuration under the same conditions as INVALID_POSITION.
	 */
	public static final int INVALID_DURATION = -1;
	/**
	 * Milliseconds allowed between increases in the buffering percent; when this passes,
	 * mBufferingTimeout stops playback with FLAG_ERROR_BUFFER.
	 */
	private static final long BUFFERRING_TIMEOUT = 15000;
	
	/**
	 * Pairs one of the four state codes with optional per-state data; VideoPlayer builds a fresh
	 * instance for each change rather than mutating the current one.
	 */
	public static final class State<T extends StateData> implements Cloneable
	{

		public static final int STOPPED = 0;
		public static final int LOADING = 1;
		public static final int PLAYING = 2;
		public static final int PAUSED = 3;
		
		private int mState = STOPPED;
		private T mData = null;
		
		public State(int value)
		{
			mState = value;
		}
		
		public State(int value, T data)
		{
			mState = value;
			mData = data;
		}
		
		public int getState()
		{
			return mState;
		}
		
		public T getData()
		{
			return mData;
		}
		
		protected void setState(int value)
		{
			setState(value, null);
		}
		
		protected void setState(int value, T data)
		{
			mState = value;
			mData = data;
		}

		@Override
		public boolean equals(Object o)
		{
			boolean result = false;
			if (o instanceof State<?>)
			{
				State<?> p = (State<?>)o;
				// A state whose data is null matches any state with the same code, whatever that
				// state's data; because VideoPlayer.setState skips notification on a match, a
				// current state with null data suppresses any change that keeps the same code.
				result = (mState == p.mState) && (mData == null || mData.equals(p.mData));				
			}
			return result;
		}

		@Override
		public String toString()
		{
			String result = "UNKNOWN";
			switch(mState)
			{
				case STOPPED:
					result = "STOPPED";
					break;
				case LOADING:
					result = "LOADING";
					break;
				case PLAYING:
					result = "PLAYING";
					break;
				case PAUSED:
					result = "PAUSED";
					break;
				default:
					break;
			}
			// Prints, for example, "PLAYING [1, 40]" for buffering at 40%, or "LOADING [null]"
			// when no data is attached.
			return result + " [" + mData + "]";
		}
		
	}
	
	/**
	 * Base for the per-state payloads; the empty toString keeps State.toString output short for
	 * data that has no fields of its own.
	 */
	public static class StateData implements Cloneable
	{
		
		@Override
		public String toString()
		{
			return "";
		}
		
	}
	
	/**
	 * Carried by STOPPED states to tell why playback stopped: a plain stop uses FLAG_NONE,
	 * completion uses FLAG_EOF, and doOnError passes one of the error flags.
	 */
	public static final class StoppedStateData extends StateData
	{

		public static final int FLAG_NONE = 0;
		public static final int FLAG_EOF = 1;
		public static final int FLAG_ERROR_GENERAL = 2;
		public static final int FLAG_ERROR_BUFFER = 3;
		public static final int FLAG_ERROR_GET_URL = 4;
		
		private int mFlag = FLAG_NONE;
		
		public StoppedStateData(int flag)
		{
			mFlag = flag;
		}
		
		public int getFlag()
		{
			return mFlag;
		}
		
		protected void setFlag(int flag)
		{
			mFlag = flag;
		}
		
		@Override
		public boolean equals(Object o)
		{
			boolean result = false;
			if (o instanceof StoppedStateData)
			{
				StoppedStateData p = (StoppedStateData)o;
				result = (mFlag == p.mFlag);
			}
			return result;
		}

		@Override
		public int hashCode()
		{
			// Consistent with equals, which compares only the flag.
			return mFlag;
		}

		@Override
		public String toString()
		{
			return String.valueOf(mFlag);
		}

	}
	
	/**
	 * Carried by PLAYING states: onBufferingUpdate sets FLAG_BUFFERING with the current percent,
	 * and FLAG_NONE marks playback with no buffering in progress.
	 */
	public static final class PlayingStateData extends StateData
	{

		public static final int FLAG_NONE = 0;
		public static final int FLAG_BUFFERING = 1;
		
		private int mFlag = FLAG_NONE;
		private int mBufferingProgress = 0;
		
		public PlayingStateData(int flag)
		{
			mFlag = flag;
		}
		
		public int getFlag()
		{
			return mFlag;
		}
		
		protected void setFlag(int flag)
		{
			mFlag = flag;
			if (mFlag != FLAG_BUFFERING)
			{
				// reset buffering progress to 0 if not buffering
				mBufferingProgress = 0;
			}
		}
		
		public int getBufferingProgress()
		{
			return mBufferingProgress;
		}
		
		protected void setBufferingProgress(int progress)
		{
			mBufferingProgress = progress;
		}
		
		@Override
		public boolean equals(Object o)
		{
			boolean result = false;
			if (o instanceof PlayingStateData)
			{
				PlayingStateData p = (PlayingStateData)o;
				// The percent takes part in equality, so each new percent counts as a state change
				// and reaches listeners.
				result = ((mFlag == p.mFlag) && (mBufferingProgress == p.mBufferingProgress));
			}
			return result;
		}

		@Override
		public String toString()
		{
			return String.valueOf(mFlag) + ", " + String.valueOf(mBufferingProgress);
		}
		
	}
	
	/**
	 * Supplies the stream URL for load: when isAsynchronous returns true, getVideoUrl runs on a
	 * background task; otherwise it is called inline on the caller's thread. A null result or a
	 * thrown exception makes the load fail with FLAG_ERROR_GET_URL.
	 */
	public static interface VideoUrlProvider
	{
		
		public boolean isAsynchronous();
		public String getVideoUrl() throws Exception;
		
	}
	
	/**
	 * Adapts a Video model; only YouTubeVideo instances are fetched asynchronously.
	 */
	public static final class VideoUrlProviderWrapper implements VideoUrlProvider
	{

		private Context mContext = null;
		private Video mVideo = null;
		
		public VideoUrlProviderWrapper(Context context, Video video)
		{
			mContext = context;
			mVideo = video;
		}
		
		@Override
		public String getVideoUrl() throws Exception
		{
			mVideo.invalidateUrl();
			// request the higher quality url (1) on WiFi, the lower one (0) otherwise
			String url = AndroidUtils.isWifiActive(mContext) ? mVideo.getUrl(1) : mVideo.getUrl(0);
			// Mapping null to an empty string means this provider never takes the null-result
			// path; an unusable URL is left to doLoad and the MediaPlayer.
			return (url != null) ? url : "";
		}

		@Override
		public boolean isAsynchronous()
		{
			return  (mVideo instanceof YouTubeVideo);
		}
		
	}
	
	/**
	 * Called for each state change that setState does not treat as equal, with both the previous
	 * and the new state.
	 */
	public static interface Listener
	{

		void onVideoPlayerStateChanged(VideoPlayer player, State<? extends StateData> oldState, State<? extends StateData> newState);
		
	}
	
	/**
	 * Created on the constructing thread, so buffering timeouts run on that thread's Looper.
	 */
	private final Handler mHandler = new Handler();
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Starts as STOPPED with FLAG_NONE, so the stop(false) at the start of a first load reports
	 * nothing, and the first notification is LOADING or an error stop.
	 */
	private State<? extends StateData> mState = new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_NONE));
	private MediaPlayer mMediaPlayer = null;
	private VideoUrlProvider mUrlProvider = null;
	private Vector<Listener> mListeners = new Vector<Listener>();
	/**
	 * Kept across the URL fetch and prepareAsync: onPrepared reads it to choose between PAUSED and
	 * play, and pause() sets it during LOADING.
	 */
	private boolean mLoadingPaused = false;
	/**
	 * Start position passed to seekTo in onPrepared; values of 0 or below skip the seek.
	 */
	private int mLoadingPosition = 0;
	/**
	 * Highest buffering percent seen since the timeout was last cancelled; -1 means none yet, so
	 * the first update, even 0, counts as growth.
	 */
	private int mPrevBuffPercent = -1;
	/**
	 * The task whose result is current; onPostExecute ignores any task that no longer matches this
	 * field, which is how doStop discards a superseded fetch.
	 */
	private UrlProviderTask mUrlProviderTask = null;
	private String mUrl = null;
	private Context mContext = null;
	/**
	 * Posted by restartBufferingTimeout and play, and removed by pause and cancelBufferingTimeout;
	 * if it runs, buffering has stalled.
	 */
	private Runnable mBufferingTimeout = new Runnable()
	{
		
		@Override
		public void run()
		{
			doOnError(StoppedStateData.FLAG_ERROR_BUFFER);
		}
		
	};
	
	/**
	 * Asynchronously obtains the media url using url provider
	 */
	private class UrlProviderTask extends AbsAsyncTask<VideoUrlProvider, Integer, String>
	{

		/**
		 * Also called directly by load for synchronous providers; exceptions are logged and turned
		 * into a null result.
		 */
		@Override
		public String doInBackground(VideoUrlProvider... pParams)
		{
			String result = null;
			try
			{
				result = pParams[0].getVideoUrl();
			}
			catch(Exception e)
			{
				Log.e("SlotRadio", "VideoPlayer: Failed to obtain video url: " + e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String pResult)
		{
			super.onPostExecute(pResult);
			// Skips results from tasks that were replaced or cancelled after they started: doStop
			// clears this field, and a later load installs a new task.
			if (mUrlProviderTask == this)
			{
				if (pResult != null)
				{
					// Reads the paused flag and position as they are now, so a pause() made during
					// the fetch still takes effect.
					if (!doLoad(pResult, mLoadingPaused, mLoadingPosition))
					{
						Log.e("SlotRadio", "VideoPlayer: Failed to load url: " + pResult);
						doOnError(StoppedStateData.FLAG_ERROR_GET_URL);
					}
				}
				else
				{
					Log.e("SlotRadio", "VideoPlayer: Failed to obtain video url");
					doOnError(StoppedStateData.FLAG_ERROR_GET_URL);
				}
				mUrlProviderTask = null;
			}
		}

	}

	public VideoPlayer(Context context, SurfaceView view)
	{
		// Defaults to a push-buffer surface.
		this(context, view, SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/** mode: the type of the view's surface (SurfaceHolder.SURFACE_TYPE_*). */
	public VideoPlayer(Context context, SurfaceView view, int mode)
	{
		mContext = context;
		mSurfaceView = view;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(mode);
		// Keeps the screen on while this surface is shown.
		mSurfaceHolder.setKeepScreenOn(true);
	}

	public final void load(VideoUrlProvider urlProvider)
	{
		load(urlProvider, false, 0);
	}
	
	public final void load(VideoUrlProvider urlProvider, boolean paused, int pos)
	{
		stop(false);
		
		// remember the url provider
		mUrlProvider = urlProvider;
		// remember the flag and position. We need it in case the URL provider is asynch
		// and loading is deferred
		mLoadingPaused = paused;
		mLoadingPosition = pos;
		// start the url provider task
		mUrlProviderTask = new UrlProviderTask();
		// Asynchronous providers enter LOADING at once and continue in
		// UrlProviderTask.onPostExecute; synchronous ones fetch the URL and start preparing here,
		// before LOADING is set.
		if (urlProvider.isAsynchronous())
		{
			mUrlProviderTask.execute(urlProvider);
			setState(new State<StateData>(State.LOADING));
		}
		else
		{
			String r = mUrlProviderTask.doInBackground(urlProvider);
			// A null URL and a failed doLoad both end in FLAG_ERROR_GET_URL.
			if (r != null && doLoad(r, paused, pos))
			{
				setState(new State<StateData>(State.LOADING));
			}
			else
			{
				Log.e("SlotRadio", "VideoPlayer: Failed to obtain video url");
				doOnError(StoppedStateData.FLAG_ERROR_GET_URL);
			}
		}
	}
	
	public final void reload()
	{
		reload(false, 0);
	}
	
	/**
	 * Reuses the provider from the last load; before any load, it stops with FLAG_ERROR_GENERAL.
	 */
	public final void reload(boolean paused, int pos)
	{
		if (mUrlProvider != null)
		{
			load(mUrlProvider, paused, pos);
		}
		else
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to reload video - provider is null");
			doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
		}
	}

	/**
	 * Accepted from LOADING and PAUSED as well as PLAYING; onPrepared uses it to start playback
	 * after loading.
	 */
	public final void play()
	{
		if (mState.getState() == State.STOPPED)
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to play - invalid state: " + mState.getState());
		}
		else
		{
			boolean wasPaused = (mState.getState() == State.PAUSED);
			if (doPlay())
			{
				setState(new State<PlayingStateData>(State.PLAYING, new PlayingStateData(PlayingStateData.FLAG_NONE)));
				// pause removed the posted timeout but left mPrevBuffPercent unchanged, so
				// resuming re-arms the timeout. For example, paused at 40% and then resumed, the
				// timeout is posted again and fires unless an update above 40 arrives within 15 s.
				if (wasPaused && mPrevBuffPercent >= 0 && mPrevBuffPercent < 100)
				{
					mHandler.postDelayed(mBufferingTimeout, BUFFERRING_TIMEOUT);
				}
			}
			else
			{
				Log.e("SlotRadio", "VideoPlayer: Failed to play url: " + mUrl);
				doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
			}
		}
	}

	public final void pause()
	{
		if (mState.getState() == State.STOPPED)
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to pause - invalid state: " + mState.getState());
		}
		else if (mState.getState() == State.LOADING)
		{
			// not prepared yet: onPrepared will enter PAUSED instead of starting playback
			mLoadingPaused = true;
		}
		else
		{
			// Removing the timeout keeps a paused player from failing because buffering stopped
			// growing.
			if (doPause())
			{
				mHandler.removeCallbacks(mBufferingTimeout);
				// PAUSED carries no data, so equals makes any later PAUSED state a no-op for
				// listeners.
				setState(new State<PlayingStateData>(State.PAUSED));
			}
			else
			{
				Log.e("SlotRadio", "VideoPlayer: Failed to pause url: " + mUrl);
				doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
			}
		}
	}

	/**
	 * With reset true, the MediaPlayer is also released, and the next load creates a new one.
	 */
	public final void stop(boolean reset)
	{
		doStop(reset);
		setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_NONE)));
	}

	/**
	 * Valid only once prepared; from STOPPED or LOADING it just logs and leaves the state
	 * unchanged.
	 */
	public final void seek(int pos)
	{
		if ((mState.getState() == State.PLAYING) || (mState.getState() == State.PAUSED))
		{
			if (!doSeek(pos))
			{
				Log.e("SlotRadio", "VideoPlayer: Failed to seek url: " + mUrl + ", pos: " + pos);
				doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
			}
		}
		else
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to seek - invalid state: " + mState.getState());
		}
	}

	/**
	 * Milliseconds from the MediaPlayer, or INVALID_DURATION outside PLAYING and PAUSED or when
	 * the call throws.
	 */
	public final int getDuration()
	{
		int result = INVALID_DURATION;
		if ((mState.getState() == State.PLAYING) || (mState.getState() == State.PAUSED))
		{
			if (mMediaPlayer != null)
			{
				try
				{
					result = mMediaPlayer.getDuration();
				}
				catch(Exception e) { }
			}
		}
		return result;
	}

	public final int getPosition()
	{
		int result = INVALID_POSITION;
		if ((mState.getState() == State.PLAYING) || (mState.getState() == State.PAUSED))
		{
			if (mMediaPlayer != null)
			{
				try
				{
					result = mMediaPlayer.getCurrentPosition();
				}
				catch(Exception e) { }
			}
		}
		return result;
	}
	
	/**
	 * Returns true once asynchronous preparation has started, not when it finishes; completion
	 * arrives in onPrepared, and later failures arrive through onError.
	 */
	protected boolean doLoad(String url, boolean paused, int pos)
    {
		boolean result = false;
    	createMediaPlayerIfNeeded();
    	// Listeners are registered on each load because doStop removes them; without this, a
    	// reused player would report nothing after a stop.
    	registerPlayerListeners();
		mUrl = url;
		Log.d("SlotRadio", "VideoPlayer: loading url: " + mUrl);
		try
		{
			// reset returns a reused player to the idle state that setDataSource requires.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mUrl);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepareAsync();
			result = true;
		}
		catch(IllegalStateException e)
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to play media player: " + e);
		}
		catch(IOException e)
		{
			Log.e("SlotRadio", "VideoPlayer: Failed to play media player: " + e);
		}
		return result;
    }
	
	/**
	 * Returns false when no player exists or when start throws.
	 */
	protected boolean doPlay()
	{
		boolean result = false;
    	if (mMediaPlayer != null)
    	{
    		try
    		{
    			mMediaPlayer.start();
    			result = true;
    		}
    		catch(IllegalStateException e)
    		{
    			Log.e("SlotRadio", "VideoPlayer: Failed to play media player: " + e);
    		} 
    	}
    	return result;
	}
	
	protected boolean doPause()
	{
		boolean result = false;
		if (mMediaPlayer != null)
		{
    		try
    		{
    			mMediaPlayer.pause();
    			result = true;
    		}
    		catch(IllegalStateException e)
    		{
    			Log.e("SlotRadio", "VideoPlayer: Failed to pause media player: " + e);
    		}
		}
		return result;
	}
	
    protected void doStop(boolean reset)
    {
    	// make sure url provider task is not running
    	if (mUrlProviderTask != null)
    	{
    		// The field is cleared before cancel, so if this task's onPostExecute still runs, it
    		// fails its identity check.
    		UrlProviderTask t = mUrlProviderTask;
    		mUrlProviderTask = null;
    		t.cancel(true);
    	}
    	// stop current playback
    	if (mMediaPlayer != null)
    	{
    		// Listeners are removed first, so callbacks arising from the stop or reset below are
    		// not delivered to this object.
    		unregisterPlayerListeners();
    		if (mMediaPlayer.isPlaying())
    		{
    			try
    			{
    				mMediaPlayer.stop();
    			}
    			catch(IllegalStateException e) { }
    		}
    		try
    		{
    			// An IllegalStateException from stop is ignored; reset still returns the player to
    			// idle.
    			mMediaPlayer.reset();
    		}
    		catch(IllegalStateException e) { }
    		
    		// release media player if requested
    		if (reset)
    		{
    			try
    			{
    				mMediaPlayer.release();
    			}
    			catch(IllegalStateException e) { }
    			mMediaPlayer = null;
    		}
    	}
    	// This also sets mPrevBuffPercent back to -1, so buffering tracking starts over after the
    	// next load.
    	cancelBufferingTimeout();
    }
    
    /**
     * Returns false only when the state is not PLAYING or PAUSED; a null player or a throwing
     * seekTo still returns true.
     */
    protected boolean doSeek(int pos)
    {
    	boolean result = true;
    	if ((mState.getState() == State.PAUSED) || (mState.getState() == State.PLAYING))
    	{
	    	if (mMediaPlayer != null)
	    	{
	    		try
	    		{
	    			mMediaPlayer.seekTo(pos);
	    		}
	    		catch(IllegalStateException e)
	    		{
	    			Log.e("SlotRadio", "VideoPlayer: Failed to seek media player: " + e);
	    		} 
	    	}
    	}
    	else
    	{
    		result = false;
    		Log.e("SlotRadio", "VideoPlayer: Failed to seek media player - invalid state: " + mState.getState());
    	}
    	return result;
    }
    
    private final void doOnError(int errorCode)
    {
    	// Each error path releases the MediaPlayer; the STOPPED state with an error flag differs
    	// from a plain stop, so listeners are notified unless already stopped with the same flag.
    	doStop(true);
    	setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(errorCode)));
    }
    
	public final Context getContext()
    {
    	return mContext;
    }
    
    public final State<? extends StateData> getState()
    {
    	return mState;
    }
    
    public final VideoUrlProvider getUrlProvider()
    {
    	return mUrlProvider;
    }
    
    private final void createMediaPlayerIfNeeded()
    {
   		if (mMediaPlayer == null)
   		{
   			// New players play on the music stream and keep the screen on during playback.
   			mMediaPlayer = new MediaPlayer();
   			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
   			mMediaPlayer.setScreenOnWhilePlaying(true);
   		}
    }
    
    private final void registerPlayerListeners()
    {
   		if (mMediaPlayer != null)
   		{
   			mMediaPlayer.setOnBufferingUpdateListener(this);
   			mMediaPlayer.setOnCompletionListener(this);
   			mMediaPlayer.setOnPreparedListener(this);
   			mMediaPlayer.setOnVideoSizeChangedListener(this);
   			mMediaPlayer.setOnErrorListener(this);
   		}
    }
    
    private final void unregisterPlayerListeners()
    {
   		if (mMediaPlayer != null)
   		{
   			mMediaPlayer.setOnBufferingUpdateListener(null);
   			mMediaPlayer.setOnCompletionListener(null);
   			mMediaPlayer.setOnErrorListener(null);
   			mMediaPlayer.setOnPreparedListener(null);
   			mMediaPlayer.setOnVideoSizeChangedListener(null);
   		}
    }
    
	private final void setState(State<? extends StateData> state)
	{
		// Listeners hear only of changes that State.equals does not match, so repeated identical
		// updates produce a single notification.
		if (!mState.equals(state))
		{
			State<? extends StateData> oldState = mState;
			mState = state;
			Log.d("SlotRadio", "VideoPlayer:setState: " + oldState + ", " + mState);
			notifyListeners(oldState, mState);
		}
	}
	
	private final void notifyListeners(State<? extends StateData> oldState, State<? extends StateData> newState)
	{
		// Iterates over a copy, so a listener removed during notification does not cause another
		// to be skipped.
		for(Listener l : mListeners.toArray(new Listener[0]))
		{
			l.onVideoPlayerStateChanged(this, oldState, newState);
		}
	}
	
	public final void addListener(Listener listener)
	{
		mListeners.add(listener);
	}
	
	public final void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		// Buffering reports that arrive in other states, such as paused or loading, are ignored.
		if (mState.getState() == State.PLAYING)
		{
			// restart buffering timeout every time we grow by at least 1%
			restartBufferingTimeout(percent);

			// notify buffering progress change
			PlayingStateData newStateData = new PlayingStateData(PlayingStateData.FLAG_BUFFERING);
			newStateData.setBufferingProgress(percent);
			// For example, updates of 30, 30 and 45 notify listeners for 30 and 45 only, since
			// PlayingStateData.equals compares the percent.
			setState(new State<PlayingStateData>(State.PLAYING, newStateData));
			
			// clear buffering flag when buffer is 100%
			if (percent >= 100)
			{
				// At 100, listeners see two changes: PLAYING with buffering at 100, then PLAYING
				// with FLAG_NONE and progress 0.
				newStateData = new PlayingStateData(PlayingStateData.FLAG_NONE);
				setState(new State<PlayingStateData>(State.PLAYING, newStateData));
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// set EOF flag when the media player reports completion of playing
		doStop(false);
		// The doStop(false) above keeps the MediaPlayer for the next load; FLAG_EOF lets listeners
		// tell a finished video from a stop or a failure.
		setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_EOF)));
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Log.d("SlotRadio", "VideoPlayer: media player prepared, paused: " + mLoadingPaused + " URL: " + mUrl);
		// Seeks before starting, so playback begins at the requested position.
		if (mLoadingPosition > 0)
		{
			mMediaPlayer.seekTo(mLoadingPosition);
		}
		if (!mLoadingPaused)
		{
			// play() accepts the LOADING state and moves it to PLAYING.
			play();
		}
		else
		{
			setState(new State<PlayingStateData>(State.PAUSED));
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		// Fits the video into the display while keeping its aspect ratio. For a 1280x720 video on
		// an 800x1280 display, 1.78 > 0.625, so the height becomes round(800 / 1.78) = 450 and the
		// view is 800x450. Non-Activity contexts and zero sizes leave the layout unchanged.
		if (mContext instanceof Activity && width > 0 && height > 0)
		{
			Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
			int dispWidth = display.getWidth();
			int dispHeight = display.getHeight();
			float dispAr = (float)dispWidth / (float)dispHeight;
			float viAr = (float)width / (float)height;
			if (viAr > dispAr)
			{
				dispHeight = Math.round(dispWidth / viAr);
			}
			else
			{
				dispWidth = Math.round(dispHeight * viAr);
			}
			ViewGroup.LayoutParams p = mSurfaceView.getLayoutParams();
			p.width = dispWidth;
			p.height = dispHeight;
			mSurfaceView.setLayoutParams(p);
			mSurfaceView.invalidate();
			// The surface buffer keeps the video's native size while the view scales it to the
			// computed layout size.
			mSurfaceHolder.setFixedSize(width, height);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
		// Returning true marks the error as handled, so MediaPlayer does not follow up with
		// onCompletion.
		return true;
	}

	/**
	 * Only a percent higher than the last one counts as progress and re-posts the 15 s timeout; at
	 * 100, buffering is complete and no timeout is left pending. The new percent is stored after
	 * cancelling, because cancelling resets it to -1.
	 */
	private void restartBufferingTimeout(int percent)
	{
		if (percent > mPrevBuffPercent)
		{
			cancelBufferingTimeout();
			mPrevBuffPercent = percent;
			if (mPrevBuffPercent < 100)
			{
				mHandler.postDelayed(mBufferingTimeout, BUFFERRING_TIMEOUT);
			}
		}
	}
	
	private void cancelBufferingTimeout()
	{
		mPrevBuffPercent = -1;
		mHandler.removeCallbacks(mBufferingTimeout);
	}

}
