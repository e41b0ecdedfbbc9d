/*
 * Wraps one android.media.MediaPlayer in a four-value state machine (STOPPED, LOADING, PLAYING,
 * PAUSED), and every change of mState goes through setState, which reports it to the registered
 * listeners. load stops any earlier session and starts a LoadingTask, which asks the
 * MediaUrlProvider for a URL and, when a SurfaceView was given, waits for its surface.
 * onPostExecute then calls doLoad, which prepares the native player asynchronously; onPrepared
 * seeks and then plays or pauses. The public calls, the native player callbacks and the surface
 * callbacks all share the native player, the buffering timer and the current state. Failures go
 * through doOnError, which releases the native player and leaves STOPPED with an error flag.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;

import java.io.IOException;
import java.util.Vector;


/**
 * The instance registers itself as every native player listener (in doLoad) and as the
 * SurfaceHolder callback (in the constructor), so those callbacks drive the state changes below.
 */
public class MediaPlayer implements android.media.MediaPlayer.OnBufferingUpdateListener, 
    android.media.MediaPlayer.OnCompletionListener, 
    android.media.MediaPlayer.OnPreparedListener, 
    android.media.MediaPlayer.OnVideoSizeChangedListener,
    android.media.MediaPlayer.OnErrorListener,
    SurfaceHolder.Callback {

    // flags
    public static final int FLAG_CHECK_BUFFERING     = 0x00000001;
    /**
     * With this bit set, onVideoSizeChanged fits the video into the display metrics rather than
     * into the SurfaceView's current size.
     */
    public static final int FLAG_FULL_SCREEN         = 0x00000002;
    public static final int FLAG_POSITION_TRACKER_FIX = 0x00000004;
    
    

    /**
     * Only the buffering watchdog is on by default.
     */
    public static final int DEF_FLAGS = FLAG_CHECK_BUFFERING;


    /**
     * In PLAYING, if the buffering percent does not rise for this many milliseconds,
     * mBufferingTimeout fires and the player stops with FLAG_ERROR_BUFFER.
     */
    private static final long BUFFERRING_TIMEOUT = 15000; // 15sec
    /**
     * This is one budget shared by fetching the URL and waiting for the surface, counted from the
     * start of doInBackground.
     */
    private static final long SURFACE_OBTAINING_TIMEOUT = 15000; // 15sec
    private static final int PREPARE_DELAY = 100; // 100 ms


    /**
     * The Handler binds to the Looper of the constructing thread, so the buffering timeout runs
     * there and the constructor needs a thread with a Looper.
     */
    private final Handler mHandler                  = new Handler();
    private SurfaceView mSurfaceView                = null;
    private SurfaceHolder mSurfaceHolder            = null;
    /**
     * Starts as STOPPED with FLAG_NONE, so a first stop() builds an equal state and notifies no
     * listener.
     */
    private State<? extends StateData> mState       = new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_NONE));
    private android.media.MediaPlayer mMediaPlayer  = null;
    private MediaUrlProvider mUrlProvider           = null;
    private final Vector<Listener> mListeners       = new Vector<Listener> ();
    /**
     * The paused flag and start position are stored by load and read in onPrepared.
     */
    private boolean mLoadingPaused                  = false;
    private long mLoadingPosition                   = 0;
    /**
     * -1 means no percent has been seen yet, so the first report, even 0, starts the timer.
     */
    private int mPrevBuffPercent                    = -1;
    /**
     * The task currently loading, or null; doStop cancels it and onPostExecute clears it.
     */
    private LoadingTask mLoadingTask                = null;
    private String mUrl                             = null;
    private Context mContext                        = null;
    /**
     * LoadingTask waits on this monitor and surfaceCreated notifies it.
     */
    private final Object mSurfaceMonitor            = new Object();
    private AudioManager mAudioManager              = null;
    /**
     * Set by the first successful start on the current native instance and cleared only when a new
     * instance is created; doStop uses it to decide whether to reset.
     */
    private boolean mPlayingStarted                 = false;
    /**
     * A bitmask of the FLAG_ constants, tested by checkInitFlag.
     */
    private final int mInitFlags;


    /**
     * "Time did not start."
     */
    public static final int INVALID_TIME = -1;

    /**
     * Value for inValid position.
     * May be returned by {@link MediaPlayer#getPosition()}
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Value for invalid duration.
     * May be returned by {@link MediaPlayer#getDuration()}
     */
    public static final int INVALID_DURATION = -1;


    /**
     * Posted by restartBufferingTimeout; running means buffering stalled for BUFFERRING_TIMEOUT.
     */
    private Runnable mBufferingTimeout = new Runnable() {

        @Override
        public void run() {
            doOnError(StoppedStateData.FLAG_ERROR_BUFFER);
        }
    };



    /**
     * Called synchronously from setState, on whatever thread made the change, after mState already
     * holds the new state.
     */
    public interface Listener {

        public void onMediaPlayerStateChanged(MediaPlayer pMediaPlayer, State<? extends StateData> pOldState,
                State<? extends StateData> pNewState);
    }



    public static class StateData implements Cloneable {

        @Override
        public String toString() {
            return "";
        }
    }



    public static final class StoppedStateData extends StateData {
        /**
         * Every error flag carries MASK_ERROR, so (getFlag() & MASK_ERROR) != 0 separates failures
         * from FLAG_NONE and FLAG_EOF; for example FLAG_ERROR_BUFFER is 0x8003.
         */
        public static final int MASK_ERROR = 0x8000;
        
        public static final int FLAG_NONE = 0x0000;
        public static final int FLAG_EOF  = 0x0001;
        public static final int FLAG_ERROR_GENERAL = MASK_ERROR | 0x0002;
        public static final int FLAG_ERROR_BUFFER = MASK_ERROR | 0x0003;
        public static final int FLAG_ERROR_GET_URL = MASK_ERROR | 0x0004;
        public static final int FLAG_ERROR_SURFACE = MASK_ERROR | 0x0005;

        private int mFlag = FLAG_NONE;


        public StoppedStateData(int pFlag) {
            mFlag = pFlag;

        }

        public int getFlag() {
            return mFlag;
        }

        protected void setFlag(int pFlag) {
            mFlag = pFlag;
        }

        /**
         * Equality depends only on the flag, which matches hashCode returning the flag.
         */
        @Override
        public boolean equals(Object pObject) {
            boolean result = false;
            if (pObject instanceof StoppedStateData) {
                StoppedStateData stateData = (StoppedStateData)pObject;
                if (mFlag == stateData.mFlag) {
                    result = true;
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            return mFlag;
        }

        @Override
        public String toString() {
            return String.valueOf(mFlag);
        }
    }


    public static final class PlayingStateData extends StateData {

        public static final int FLAG_NONE   = 0x0000;
        public static final int FLAG_BUFFERING  = 0x0001;
        
        private int mFlag = FLAG_NONE;
        private int mBufferingProgress = 0;

        public PlayingStateData(int pFlag) {
            mFlag = pFlag;
        }


        public int getFlag() {
            return mFlag;
        }

        /**
         * Any flag other than FLAG_BUFFERING zeroes the progress, e.g. setFlag(FLAG_NONE) after
         * progress 60 leaves 0.
         */
        protected void setFlag(int pFlag) {
            mFlag = pFlag;

            if(mFlag != FLAG_BUFFERING) {
                mBufferingProgress = 0;
            }
        }

        public int getBufferingProgress() {
            return mBufferingProgress;
        }

        protected void setBufferingProgress(int pBufferingProgress) {
            mBufferingProgress = pBufferingProgress;
        }


        /**
         * Flag and progress both count, so BUFFERING at 40 and at 41 are different states and each
         * new percent produces a notification.
         */
        @Override
        public boolean equals(Object pObject) {
            boolean result = false;
            if(pObject instanceof PlayingStateData) {
                PlayingStateData stateData = (PlayingStateData)pObject;
                if(mFlag == stateData.mFlag &&
                        mBufferingProgress == stateData.mBufferingProgress)
                {
                    result = true;
                }
            }

            return result;
        }


        @Override
        public String toString() {
            return String.valueOf(mFlag) + ", " + String.valueOf(mBufferingProgress);
        }
    }


    public static final class State<T extends StateData> implements Cloneable {

        public static final int STOPPED = 0;
        public static final int LOADING = 1;
        public static final int PLAYING = 2;
        public static final int PAUSED  = 3;

        private int mState  = STOPPED;
        private T mData     = null;

        public State(int pState) {
            this(pState, null);
        }

        public State(int pState, T pData) {
            mState = pState;
            mData = pData;
        }


        public int getState() {
            return mState;
        }

        public T getData() {
            return mData;
        }

        protected void setState(int pState, T pStateDate) {
            mState = pState;
            mData = pStateDate;
        }

        protected void setState(int pState) {
            setState(pState, null);
        }

        /**
         * The state codes must match; when this state's data is null the other data is not
         * compared, so PAUSED with null data equals any PAUSED. Otherwise the data's own equals
         * decides.
         */
        @Override
        public boolean equals(Object pObject) {
            boolean result = false;
            if (pObject instanceof State<?>) {
                State<?> playerState = (State<?>)pObject;
                if (mState == playerState.mState && (mData == null || mData.equals(playerState.mData))) {
                    result = true;
                }
            }

            return result;
        }


        @Override
        public String toString() {
            String state = null;
            switch (mState) {

            case STOPPED:
                state = "STOPPED";
                break;

            case LOADING:
                state = "LOADING";
                break;

            case PLAYING:
                state = "PLAYING";
                break;

            case PAUSED:
                state = "PAUSED";
                break;

            default:
                state = "UNKNOWN";
                break;
            }

            return state + " [" + mData + "]";
        }
    }




    /**
     * Called by LoadingTask.doInBackground; a thrown exception ends the load with
     * FLAG_ERROR_GET_URL.
     */
    public interface MediaUrlProvider {

        public String getMediaUrl () throws Exception;
    }




    public static final class MediaUrlProviderWrapper implements MediaUrlProvider {
        private String mUrl = null;

        public MediaUrlProviderWrapper(String pUrl) {
            mUrl = pUrl;
        }


        @Override
        public String getMediaUrl() throws Exception {
            // A null URL comes back as an empty string, so the loader never sees null from this
            // wrapper and goes on to doLoad.
            return mUrl != null ? mUrl : "";
        }

    }


    public MediaPlayer(Context pContext, SurfaceView pSurfaceView) {
        this(pContext, pSurfaceView, DEF_FLAGS);
    }


    public MediaPlayer(Context pContext, SurfaceView pSurfaceView, int pFlags) {
        mContext = pContext;
        mSurfaceView = pSurfaceView;
        mInitFlags = pFlags;

        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mSurfaceView != null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            // Before Honeycomb a video surface needs the push-buffers type; later versions skip
            // the call.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);                    
            }
            mSurfaceHolder.setKeepScreenOn(true);
            // The callback lets surfaceCreated wake the loader and surfaceDestroyed stop playback.
            mSurfaceHolder.addCallback(this);

        }

    }


    public MediaPlayer(Context pContext) {
        this(pContext, DEF_FLAGS);
    }


    public MediaPlayer(Context pContext, int pFlags) {
        this(pContext, null, pFlags);
    }


    public void destroy() {
        
        // Passing true releases the native player, whether or not playback had ever started; see
        // doStop.
        stop(true);

        // Listeners are cleared only after stop, so they still receive the final STOPPED change if
        // the state was different.
        mListeners.removeAllElements();

        if(mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        
        mAudioManager = null;
        mSurfaceView = null;
        mSurfaceHolder = null;
        mContext = null;
        mUrlProvider = null;

    }

    public final void load(MediaUrlProvider pUrlProvider) {
        load(pUrlProvider, false, 0);
    }


    public final void load(MediaUrlProvider pUrlProvider, boolean pPaused, int pPosition) {
        Log.d("PelvaZo", "MediaPlayer:load: " + pPaused + ", " + pPosition);

        // stop comes first so that an earlier LoadingTask is cancelled and the previous session's
        // player is stopped; listeners then see STOPPED, if it was not already the state, followed
        // by LOADING.
        stop();

        mUrl = null;
        mUrlProvider = pUrlProvider;
        mLoadingPaused = pPaused;
        mLoadingPosition = pPosition;
        // The position is scaled in long arithmetic and divided back in onPrepared; pPosition 5000
        // is stored as 5,000,000,000 and becomes seekTo(5000), so the value is in milliseconds.
        mLoadingPosition *= 1000000;
        
        mLoadingTask = new LoadingTask();
        mLoadingTask.execute();

        // LOADING carries null data, so a second LOADING compares equal and is dropped.
        setState(new State<PlayingStateData>(State.LOADING));
    }


    public final void reload() {
        reload(false, 0);
    }


    /**
     * Reuses the last provider; if none was ever given, the result is FLAG_ERROR_GENERAL.
     */
    public final void reload(boolean pPaused, int pPosition) {
        if (mUrlProvider != null) {
            
            load(mUrlProvider, pPaused, pPosition);
        }
        else {
            Log.e("PelvaZo", "MediaPlayer: Failed to reload media - provider is null");
            doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
        }
    }


    /**
     * play is accepted in LOADING, PLAYING and PAUSED; when doPlay returns false (no native
     * player, or start threw) the call becomes an error that releases the player.
     */
    public final void play() {
        Log.d("PelvaZo", "MediaPlayer:play");

        if (mState.getState() == State.STOPPED) {
            Log.e("PelvaZo", "MediaPlayer: Failed to play - invalid state: " + mState.getState());
        }
        else if(doPlay()) {
            setState(new State<PlayingStateData>(State.PLAYING, new PlayingStateData(PlayingStateData.FLAG_NONE)));
        }
        else {
            Log.e("PelvaZo", "MediaPlayer: Failed to play url: " + mUrl);
            doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
        }
    }


    /**
     * Like play, a refused pause turns into FLAG_ERROR_GENERAL; a successful one enters PAUSED
     * with null data.
     */
    public final void pause() {
        Log.d("PelvaZo", "MediaPlayer:pause");

        if (mState.getState() == State.STOPPED) {
            Log.e("PelvaZo", "MediaPlayer: Failed to pause - invalid state: " + mState.getState());
        }
        else if (doPause()) {
            setState(new State<StateData>(State.PAUSED, null));
        }
        else {
            Log.e("PelvaZo", "MediaPlayer: Failed to pause url: " + mUrl);
            doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
        }
    }


    public final void stop() {
        Log.d("PelvaZo", "MediaPlayer:stop");
        stop(false);
    }

    
    protected final void stop(boolean pReleaseResources) {
        doStop(pReleaseResources);
        setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_NONE)));
    }


    public final void seek (int pMilliseconds) {
        Log.d("PelvaZo", "MediaPlayer:seek: " + pMilliseconds);

        if ((mState.getState() == State.PLAYING) || (mState.getState() == State.PAUSED)) {
            if(!doSeek(pMilliseconds)){
                Log.e("PelvaZo", "MediaPlayer: Failed to seek url: " + mUrl + ", pos: " + pMilliseconds);
                doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
            }
        }
        else {
            Log.e("PelvaZo", "MediaPlayer: Failed to seek - invalid state: " + mState.getState());
        }
    }


    /**
     * A duration is read only in PLAYING or PAUSED; any exception from the native call yields
     * INVALID_DURATION.
     */
    public final int getDuration() {
        int dur = INVALID_DURATION;

        if ((mState.getState() == State.PLAYING) || (mState.getState() == State.PAUSED))
        {
            if( mMediaPlayer != null ) {
                try {
                    dur = mMediaPlayer.getDuration();
                }
                catch(Exception e) {

                }
            }
        }

        return dur;
    }

    /**
     * The state is not checked here; any exception, including the one raised when no native player
     * exists, yields INVALID_POSITION.
     */
    public int getPosition()
    {
        int systemPosition = INVALID_POSITION;
        try {
           systemPosition = mMediaPlayer.getCurrentPosition();
        }
        catch (Exception e) {

        }
        return systemPosition;
    }

    protected boolean doLoad(String pUrl) {
        boolean result = false;

        Log.d("PelvaZo", "MediaPlayer: loading url: " + pUrl);

        mUrl = pUrl;

        // Listeners are registered again on each load because doStop removes them.
        createMediaPlayerIfNeeded();
        registerPlayerListeners();
        try {
            // reset returns a reused player to idle so that setDataSource is accepted.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mUrl);
            // The display is attached only when the surface is valid; without a SurfaceView the
            // player is audio-only.
            if(mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // A true result means preparation has started, not finished; the outcome arrives later
            // through onPrepared or onError.
            mMediaPlayer.prepareAsync();

            result = true;
        }
        catch (IllegalStateException e) {
            Log.e("PelvaZo", "MediaPlayer: Failed to play media player: " + e);
        }
        catch (IOException e) {
            Log.e("PelvaZo", "MediaPlayer: Failed to play media player: " + e);
        }

        return result;
    }


    protected boolean doPlay() {
        boolean result = false;

        if(mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
                mPlayingStarted = true;
                result = true;
            }
            catch (IllegalStateException e) {
                Log.e("PelvaZo", "MediaPlayer: Failed to play media player: " + e);
            }
        }


        return result;
    }




    protected boolean doPause() {
        return doPause (false);
    }


    /**
     * With pReset the player is paused and started again, and the result is true even if that
     * restart fails, because doPlay handles its own exception.
     */
    protected boolean doPause(boolean pReset) {
        boolean result = false;

        if(mMediaPlayer != null) {
            try {
                // Cancelling the timer also resets mPrevBuffPercent to -1.
                cancelBufferingTimeout();

                mMediaPlayer.pause();

                if(pReset) {
                    doPlay();
                }


                result = true;
            }
            catch (IllegalStateException e) {
                Log.e("PelvaZo", "MediaPlayer: Failed to pause media player: " + e);
            }
        }


        return result;
    }



    protected void doStop(boolean releaseResources) {
        if (mLoadingTask != null) {
            // Cancelling means the task's onPostExecute, which checks isCancelled, will not go on
            // to load.
            mLoadingTask.cancel(true);
            mLoadingTask = null;
        }

        cancelBufferingTimeout();
        if (mMediaPlayer != null) {
            // Listeners are removed first so that no callback from the ending session reaches this
            // object until doLoad registers them again.
            unregisterPlayerListeners();
            // stop is called only while the player is actually playing.
            if (mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.stop();
                }
                catch (IllegalStateException e) {
                    Log.e("MediaPlayer:doStop:Exception while trying to stop", e);
                }
            }

            // reset happens after start has succeeded at least once on this instance, or before a
            // release. A player that was only prepared and is not released keeps its current state.
            if (mPlayingStarted || releaseResources) {
                try {
                    mMediaPlayer.reset();
                } catch (IllegalStateException e) {
                    Log.e("MediaPlayer:doStop:Exception while trying to reset", e);
                }
                if (releaseResources) {
                    try {
                        mMediaPlayer.release();
                    } catch (IllegalStateException e) {
                        Log.e("MediaPlayer:doStop:Exception while trying to release", e);
                    }
                    mMediaPlayer = null;
                }
            }
        }
    }


    /**
     * The result is true whenever the state is PLAYING or PAUSED, even if there is no native
     * player or seekTo throws; it is false only for any other state.
     */
    protected boolean doSeek (int pMilliseconds) {
        boolean result = false;

        if (checkInitFlag(FLAG_POSITION_TRACKER_FIX))
        {
            throw new AssertionError("Not implemented yet!");
        }
        else {
            if ((mState.getState() == State.PAUSED) || (mState.getState() == State.PLAYING)) {
                result = true;
                if(mMediaPlayer != null) {
                    try {
                        mMediaPlayer.seekTo(pMilliseconds);
                    }
                    catch (IllegalStateException e) {
                        Log.e("PelvaZo", "MediaPlayer: Failed to seek media player: " + e);
                    }
                }
            }
            else {
                Log.e("PelvaZo", "MediaPlayer: Failed to seek media player - invalid state: " + mState.getState());

            }
        }
        return result;
    }


    /**
     * True only while a native player exists and the state is PAUSED.
     */
    public boolean isPaused() {
        return mMediaPlayer != null && mState.getState() == State.PAUSED;
    }


    /**
     * Releasing the player means the next doLoad creates a fresh one. Moving from STOPPED with
     * FLAG_NONE to STOPPED with an error flag is still reported, because the StoppedStateData
     * flags differ.
     */
    private final void doOnError(int pFlag) {
        doStop(true);
        setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(pFlag)));
    }


    public final Context getContext() {
        return mContext;
    }


    public final State<? extends StateData> getState() {
        return mState;
    }


    public final MediaUrlProvider getUrlProvider() {
        return mUrlProvider;
    }


    public final String getUrl(){
        return mUrl;
    }


    /**
     * A new instance clears mPlayingStarted, so the first doStop on it without release does no
     * reset.
     */
    private final void createMediaPlayerIfNeeded() {
        if (mMediaPlayer == null){
            mMediaPlayer = new android.media.MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mPlayingStarted = false;
        }
    }


    private final void registerPlayerListeners() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);

        }
    }


    private final void unregisterPlayerListeners() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
        }
    }


    private final void setState(State<? extends StateData> pState) {
        // A change of the state code or of its data is applied and reported, so in PLAYING the
        // FLAG_BUFFERING and progress data from onBufferingUpdate replace the current state. An
        // equal State (see State.equals) is dropped.
        if (!mState.equals(pState)) {
            State<? extends StateData> oldState = mState;
            mState = pState;
            Log.d("PelvaZo", "MediaPlayer:setState: " + oldState + ", " + mState);
            stateChanged(oldState, mState);
        }
    }

    /**
     * A subclass that overrides this hook must call super to keep notifying listeners; mState
     * equals pNewState at this point because setState assigns it first.
     */
    protected void stateChanged(State<? extends StateData> pOldState, State<? extends StateData> pNewState) {
        notifyListeners(pOldState, mState);
    }


    /**
     * size() is read on each pass, so a listener added during a notification is called in the same
     * round.
     */
    private final void notifyListeners(State<? extends StateData> pOldState, State<? extends StateData> pNewState) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.elementAt(i).onMediaPlayerStateChanged(this, pOldState, pNewState);
        }
    }


    public final void addListener(Listener pListener) {
        mListeners.add(pListener);
    }


    public final void removeListener(Listener pListener) {
        mListeners.remove(pListener);
    }


    @Override
    public void onBufferingUpdate(android.media.MediaPlayer pMp, int pPercent) {
        // Example: while PLAYING with FLAG_NONE, a report of 40 gives PLAYING with BUFFERING at
        // 40, which differs and is reported; a report of 100 gives BUFFERING at 100 and then
        // FLAG_NONE at 0, two notifications.
        if (mState.getState() == State.PLAYING) {

            restartBufferingTimeout(pPercent);

            PlayingStateData playerStateDate = new PlayingStateData(PlayingStateData.FLAG_BUFFERING);
            playerStateDate.setBufferingProgress(pPercent);
            setState(new State<PlayingStateData>(State.PLAYING, playerStateDate));

            // At 100 percent a second state is built with FLAG_NONE to end the buffering marker;
            // it goes through the same equality check in setState.
            if (pPercent >= 100) {
                playerStateDate = new PlayingStateData(PlayingStateData.FLAG_NONE);
                setState(new State<PlayingStateData>(State.PLAYING, playerStateDate));
            }
        }
        else {
            // Outside PLAYING, for example while PAUSED, reports only stop the watchdog.
            cancelBufferingTimeout();
        }
    }


    @Override
    public void onCompletion(android.media.MediaPlayer pMp) {
        // After playback mPlayingStarted is true, so doStop(false) resets the player but keeps it;
        // FLAG_EOF tells a natural end apart from stop() and from errors.
        doStop(false);
        setState(new State<StoppedStateData>(State.STOPPED, new StoppedStateData(StoppedStateData.FLAG_EOF)));
    }


    @Override
    public void onPrepared(android.media.MediaPlayer pMp) {
        Log.d("PelvaZo", "MediaPlayer: media player prepared, paused: " + mLoadingPaused + " URL: " + mUrl);
        
        // Only a positive start position triggers the delay and the seek.
        if(mLoadingPosition > 0)
        {
            // short pause before seeking to the requested start position
            try {
                Thread.sleep(PREPARE_DELAY);
            } 
            catch (InterruptedException e) {
            }
            mMediaPlayer.seekTo((int)(mLoadingPosition/1000000));
        }
        
        // play runs here with the state still LOADING, which play accepts.
        if (!mLoadingPaused) {
            play();
        }
        else {
            setState(new State<StateData>(State.PAUSED, null));
        }
    }
    

    // android.media.MediaPlayer.OnVideoSizeChangedListener
    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer pMp, int pWidth, int height){
        // The resize runs only for an Activity context with a SurfaceView and both video sizes
        // above 0.
        if (mContext instanceof Activity && mSurfaceView != null && mSurfaceHolder != null && pWidth > 0 && height > 0) {
            DisplayMetrics metrix  = mContext.getResources().getDisplayMetrics();

            // Example: a 1000x1000 target and an 800x400 video give ratios 1.0 and 2.0, so the
            // height becomes 1000/2 = 500 and the width stays 1000; a 400x800 video gives 0.5, so
            // the width becomes 500.
            int targetWidth = checkInitFlag(FLAG_FULL_SCREEN) ? metrix.widthPixels : mSurfaceView.getWidth();
            int targetHeight = checkInitFlag(FLAG_FULL_SCREEN) ? metrix.heightPixels : mSurfaceView.getHeight();

            float surfaceRatio = (float)targetWidth/(float)targetHeight;
            // Both sizes are above 0 here: a size of 0 (no video, or its size not known yet) leaves
            // the view's layout and surface as they are.
            float videoRatio = (float) pWidth / (float) height;

            if (videoRatio > surfaceRatio) {
                targetHeight = Math.round((float)targetWidth / videoRatio);
            }
            else {
                targetWidth = Math.round((float)targetHeight * videoRatio);
            }

            ViewGroup.LayoutParams layout = mSurfaceView.getLayoutParams();
            layout.width = targetWidth;
            layout.height = targetHeight;
            mSurfaceView.setLayoutParams(layout);
            mSurfaceView.invalidate();
            // The buffer keeps the video's pixel size while the layout sets the size on screen.
            mSurfaceHolder.setFixedSize(pWidth, height);
        }
    }


    @Override
    public boolean onError(android.media.MediaPlayer pMp, int what, int extra) {
        // Returning true marks the error as handled, so Android does not follow it with
        // onCompletion.
        doOnError(StoppedStateData.FLAG_ERROR_GENERAL);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder pHolder) {
        synchronized(mSurfaceMonitor) {
            // Wakes the LoadingTask that may be waiting for this surface.
            mSurfaceMonitor.notify();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int width, int height){
    }



    @Override
    public void surfaceDestroyed(SurfaceHolder pHolder){
        // stop keeps the native player, so its display is detached here and reattached by the next
        // doLoad once the surface is valid.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }





    private void restartBufferingTimeout(int pPercent) {
        // The timer restarts only on a rise. Example: from -1, a report of 30 cancels, stores 30
        // and posts the 15 s timeout; another 30 changes nothing, so the timer keeps running. A
        // report of 100 cancels the timer without posting a new one.
        if (pPercent > mPrevBuffPercent) {
            cancelBufferingTimeout();

            mPrevBuffPercent = pPercent;
            if (mPrevBuffPercent < 100 && checkInitFlag(FLAG_CHECK_BUFFERING)) {
                mHandler.postDelayed(mBufferingTimeout, BUFFERRING_TIMEOUT);
            }
        }
    }


    private void cancelBufferingTimeout() {
        // Resetting to -1 makes the next report start a new timer.
        mPrevBuffPercent = -1;
        mHandler.removeCallbacks(mBufferingTimeout);
    }




    private class LoadingTask extends AbsAsyncTask<Void, Void, Void> {

        private String mMediaUrl = null;

        @Override
        public Void doInBackground(Void... pParams) {
            long time = System.currentTimeMillis();

            try {
                // If the provider throws, mMediaUrl stays null and onPostExecute reports
                // FLAG_ERROR_GET_URL.
                mMediaUrl = mUrlProvider.getMediaUrl();
            }
            catch (Exception e) {
                Log.e("PelvaZo", "MediaPlayer: Failed to obtain media url: " + e);
                return null;
            }

            // wait for the video surface to be created, up to the timeout
            synchronized(mSurfaceMonitor) {
                // The task waits once, for the time left in the budget: if the URL took 4000 ms,
                // it waits up to 11000 ms; at 15000 ms or more it does not wait, and delta >= 0
                // skips the wait if the clock went backwards.
                if (mSurfaceHolder != null && !mSurfaceHolder.getSurface().isValid()) {
                    long delta = System.currentTimeMillis() - time;
                    if (delta >= 0 && delta < SURFACE_OBTAINING_TIMEOUT) {
                        try {
                            mSurfaceMonitor.wait(SURFACE_OBTAINING_TIMEOUT - delta);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void pResult) {
            super.onPostExecute(pResult);
            // A cancelled task does nothing, so only the latest load can reach doLoad.
            if(!isCancelled()) {
                Assert.ASSERT(mLoadingTask == this);
                mLoadingTask = null;

                // The checks run in order: URL, then surface, then doLoad. A doLoad failure is
                // also reported as FLAG_ERROR_GET_URL.
                if (mMediaUrl == null) {
                    Log.e("PelvaZo", "MediaPlayer: Failed to obtain media url");
                    doOnError(StoppedStateData.FLAG_ERROR_GET_URL);
                }
                else if(mSurfaceHolder != null && !mSurfaceHolder.getSurface().isValid())
                {
                    Log.e("PelvaZo", "MediaPlayer: Video surface is not ready");
                    doOnError(StoppedStateData.FLAG_ERROR_SURFACE);
                }
                else if (!doLoad(mMediaUrl)) {
                    Log.e("PelvaZo", "MediaPlayer: Failed to load url: " + mMediaUrl);
                    doOnError(StoppedStateData.FLAG_ERROR_GET_URL);
                }
            }
        }

    }


    private boolean checkInitFlag (int pFlag) {
        // Example: with DEF_FLAGS (0x1), checking FLAG_FULL_SCREEN gives 0x1 & 0x2 = 0, so the
        // result is false.
        return (mInitFlags & pFlag) != 0;
    }

    
    
    /**
     * The volume methods use mAudioManager, which destroy sets to null, so they must be called
     * before destroy.
     */
    public int getMaxVolume(){
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    
    public int getVolume(){
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    public void setVolume(int pVolumeValue){
        // Flags of 0 set the music stream volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pVolumeValue, 0);
    }
}
