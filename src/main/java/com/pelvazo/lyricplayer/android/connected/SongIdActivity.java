/*
 * Drives a listen-and-identify screen: it records from the microphone through a recognition SDK,
 * shows progress and a looping animation, and ends in a result or one of three failure screens.
 * State changes flow through setState into updateUiAccordingState, which rebuilds every visible
 * element from mState alone. The SDK calls back twice: GNStatusChanged reports recording progress
 * and stage, and GNResultReady reports the outcome. On success the matched song is saved to
 * history and handed to the player with a time offset. Hiding the fragment cancels recording, and
 * showing it in IDLE starts a new recording.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdavan.mmid.MobileSDK.GNConfig;
import com.ixdavan.mmid.MobileSDK.GNOperationStatusChanged;
import com.ixdavan.mmid.MobileSDK.GNOperations;
import com.ixdavan.mmid.MobileSDK.GNSearchResponse;
import com.ixdavan.mmid.MobileSDK.GNSearchResult;
import com.ixdavan.mmid.MobileSDK.GNSearchResultReady;
import com.ixdavan.mmid.MobileSDK.GNStatus;
import com.ixdavan.mmid.MobileSDK.GNStatusEnum;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.SongIdHistoryDB;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.library.R;

public class SongIdActivity extends AbsFragment 
                               implements GNSearchResultReady, GNOperationStatusChanged {
    
    /**
     * Declaration order matters: code compares ordinals, so IDLE through UPLOADING count as in
     * progress, SUCCEEDED sits at the boundary, and the three FAILED values (ordinals 4 to 6)
     * count as error screens.
     */
    private enum State {
        IDLE,
        LISTENING,
        UPLOADING,
        SUCCEEDED,
        FAILED_NOT_FOUND,
        FAILED_FINGERPRINT,
        FAILED_NETWORK,
    }
    
    private static final String STATE_STATE = "state";
    
    /**
     * Delay in milliseconds between animation frames, about nine frames per second.
     */
    private static final long FRAME_RATE = 111;
    /**
     * Number of unchanged progress reports tolerated before recording is treated as stuck.
     */
    private static final int STALL_TIMES = 10;

    /**
     * Animation frames played in this order, wrapping back to the first after the fifth.
     */
    private static int [] frames = new int[] { R.drawable.anm_sound_1,
            R.drawable.anm_sound_2,
            R.drawable.anm_sound_3,
            R.drawable.anm_sound_4,
            R.drawable.anm_sound_5,
        };

    private GNConfig mConfig;
    
    private State mState;

    /**
     * Elapsed-realtime milliseconds at the first LISTENING status of the current recording; 0
     * means none has arrived yet.
     */
    private long mStartTimer;
    /**
     * Last percent-done value reported while listening; reset to 0 whenever the screen enters
     * LISTENING.
     */
    private long mProgress;
    private int mStallCount;

    private View mAnimationView;
    private HorizontalSlider mProgressView;

    private AnimationRunnable mAnimationRunnable = new AnimationRunnable();

    /**
     * Counts failures for the life of this instance and is sent as the value of each error
     * analytics event.
     */
    private int mErrorCount;
    
    private static final String GN_KEY_DEV = "YOUR_IXDAVAN_DEV_CLIENT_ID";
    private static final String GN_KEY_PROD = "YOUR_IXDAVAN_PROD_CLIENT_ID";
    
    // (AbsFragment) 
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.listen);
    }
    
    // (Fragment) 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null != savedInstanceState) {
            mState = (State) savedInstanceState.getSerializable(STATE_STATE);
        }
        // A restored result or failure screen is kept, but an interrupted recording or upload
        // cannot resume, so any state below SUCCEEDED becomes IDLE and recording restarts when the
        // fragment is shown.
        if(null == mState || mState.ordinal() < State.SUCCEEDED.ordinal()) {
            mState = State.IDLE;
        }
        Log.v("SongIdActivity::onCreate:: st="+mState.name());
    }
    
    // (AbsFragment) 
    @Override
    protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
            boolean initial) {
        return inflater.inflate(R.layout.songid_view, container, false);
    }
    
    // (Fragment) 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The release build picks the production key and other builds pick the development key;
        // the configuration must exist before startRecording passes it to the SDK.
        mConfig = GNConfig.init(getFragmentActivity().getAppConfig().isReleaseVersion()
                ? GN_KEY_PROD : GN_KEY_DEV, getActivity().getApplicationContext());
        // Sets three content properties to "0" on the configuration before any recognition call
        // uses it.
        mConfig.setProperty("Content.contributor.images", "0");
        mConfig.setProperty("Content.review", "0");
        mConfig.setProperty("Content.contributor.biography", "0");
        
        if(DebugToolsActivity.IXDAVAN_LOGGING_ENABLED) {
            mConfig.setProperty("debugEnabled", "1"); 
        }
        
    }
    
    // (AbsFragment) 
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        updateUiAccordingState();
        
        // Only IDLE starts recording automatically, so a result or failure screen stays until the
        // user presses the button.
        if(mState == State.IDLE) {
            startRecording();
        }
    }
    
    // (AbsFragment) 
    @Override
    public void onFragmentHide() {
        stopRecording();
        mAnimationRunnable.stop();
        // Cancels any recording, and resets an in-progress state to IDLE so the next show starts a
        // fresh recording; result and failure states survive.
        if(mState.ordinal() < State.SUCCEEDED.ordinal()) {
            mState = State.IDLE;
        }
        super.onFragmentHide();
    }
        
    // (AbsFragment) 
    @Override
    protected void onInitializeUiRotated(Bundle savedInstanceState, boolean initial) {
        super.onInitializeUiRotated(savedInstanceState, initial);

        mProgressView = (HorizontalSlider) findViewById(R.id.progressbar);
        mProgressView.setShowThumb(false);
        mProgressView.setSeekable(false);
        
        mAnimationView = findViewById(R.id.song_id_animation);
        findViewById(R.id.button_songid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("SongIdActivity::btn: st="+mState.name());
                // The button is visible only in failure states; on "not found" it thanks the user
                // and leaves, and on the other two failures it retries.
                if(mState == State.FAILED_NOT_FOUND) {
                    Toast.makeText(getContext(), getString(R.string.songid_not_found_thanks), Toast.LENGTH_LONG).show();
                    goBack();
                } else {
                    startRecording();
                }
            }
        });
        
        updateUiAccordingState();
    }
    
    // (Fragment) 
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_STATE, mState);
    }
    
    // (Fragment) 
    @Override
    public void onDestroyView() {
        mAnimationRunnable.stop();
        mAnimationView = null;
        mProgressView = null;
        super.onDestroyView();
    }
    
    private void updateUiAccordingState() {
        // Animation and progress bar appear only for LISTENING and UPLOADING, ordinals 1 and 2.
        boolean animate = (mState != State.IDLE && mState.ordinal() < State.SUCCEEDED.ordinal());
        
        int image = 0;
        // IDLE through SUCCEEDED use the active microphone image, and the three failure states use
        // the results image.
        if(mState.ordinal() <= State.SUCCEEDED.ordinal()) {
            image = R.drawable.songid_mic_active;
        } else {
            image = R.drawable.songid_mic_results;
        }
        
        int title = 0;
        int errorTitle = 0;
        int errorLine1 = 0;
        int errorLine2 = 0;
        int btnText = 0;
        
        switch(mState) {
        case LISTENING:
            title = R.string.listening;
            // Clearing progress here means each new recording starts its bar at zero, and it also
            // becomes the baseline that GNStatusChanged compares against for stalls.
            mProgress = 0;
            break;
        case UPLOADING:
            title = R.string.identifying_song;
            break;
        case FAILED_NOT_FOUND:
            errorTitle = R.string.songid_not_found_title;
            errorLine1 = R.string.songid_not_found_line1;
            errorLine2 = R.string.songid_not_found_line2;
            btnText = R.string.ok;
            break;
        case FAILED_FINGERPRINT:
            errorTitle = R.string.songid_fingerprint_title;
            errorLine1 = R.string.songid_fingerprint_line1;
            errorLine2 = R.string.songid_fingerprint_line2;
            btnText = R.string.songid_again;
            break;
        case FAILED_NETWORK:
            errorTitle = R.string.songid_network_title;
            errorLine1 = R.string.songid_network_line1;
            btnText = R.string.retry;
            break;
        }
        
        // Setting image and rotating accordingly to the device orientation.
        Drawable drawable;
        Resources resources = getContext().getResources();
        if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
            drawable = BitmapUtil.loadRotatedDrawable(resources, image);
        } else {
            drawable = resources.getDrawable(image);
        }
        ((ImageView)findViewById(R.id.songid_mic)).setImageDrawable(drawable);
        
        mAnimationView.setVisibility((animate)?View.VISIBLE:View.GONE);
        
        if(animate) {
            mAnimationRunnable.start();
        } else {
            mAnimationRunnable.stop();
        }
        
        mProgressView.setProgress(mProgress);
        mProgressView.setVisibility((animate)?View.VISIBLE:View.GONE);
        
        TextView titleView = (TextView)findViewById(R.id.header_text);
        TextView errorTitleView = (TextView)findViewById(R.id.error_message_title);
        TextView errorLine1View = (TextView)findViewById(R.id.error_message_line1);
        TextView errorLine2View = (TextView)findViewById(R.id.error_message_line2);
        // A value of 0 means "no text for this state", so the view keeps its old text and is
        // hidden.
        if(title > 0) {
            titleView.setText(title);
        }
        titleView.setVisibility((title > 0)?View.VISIBLE:View.GONE);
        
        if(errorTitle > 0) {
            errorTitleView.setText(errorTitle);
        }
        errorTitleView.setVisibility((errorTitle > 0)?View.VISIBLE:View.GONE);
        if(errorLine1 > 0) {
            errorLine1View.setText(errorLine1);
        }
        errorLine1View.setVisibility((errorLine1 > 0)?View.VISIBLE:View.GONE);
        if(errorLine2 > 0) {
            errorLine2View.setText(errorLine2);
        }
        errorLine2View.setVisibility((errorLine2 > 0)?View.VISIBLE:View.GONE);

        TextView btnView = (TextView)findViewById(R.id.button_songid);
        if(btnText > 0) {
            btnView.setText(btnText);
        }
        // The button shows only in the three failure states, because only they set btnText.
        btnView.setVisibility((btnText > 0)?View.VISIBLE:View.GONE);
    }
    
    private void setState(State state) {
        // Repeated statuses for the same state do nothing, so SDK callbacks do not rebuild the UI
        // on every report.
        if(mState != state) {
            mState = state;
            updateUiAccordingState();
        }
    }
    
    private void startRecording() {
        Log.v("SongIdActivity::startRecording");
        // The state is set before the counters reset and the SDK call, so the UI shows "listening"
        // and the progress bar restarts at zero before any status arrives.
        setState(State.LISTENING);

        mStartTimer = 0;
        mStallCount = 0;
        
        // The SDK reports back on this object through GNStatusChanged and GNResultReady.
        GNOperations.recognizeMIDStreamFromMic(this, mConfig);
    }
    
    private void stopRecording() {
        Log.v("SongIdActivity::stopRecording");
        GNOperations.cancel(this);
    }

    // (AbsFragment) 
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SONG_ID_LISTEN;
    }
    
    @Override
    public void GNResultReady(GNSearchResult result) {
        Log.v("SongIdActivity::GNResultReady: err="+result.getErrCode()+" status="+result.getStatusCode()+" msg=[" +result.getErrMessage()+"]");
        // A failure while still LISTENING is reported as a fingerprint problem, and a failure
        // after the state moved to UPLOADING as a network problem.
        if(result.isFailure()) {

            Log.v("SongIdActivity::GNResultReady: failed");
            PelvaZoAnalytics analytics = getFragmentActivity().getAnalyticsWrapper();
            // The pre-increment sends the running count, for example 1 on the first failure and 2
            // on the second.
            analytics.logEvent(getAnalyticsScreenName(), "Song ID Error", String.valueOf(result.getErrCode()), ++mErrorCount);
            
            getFragmentActivity().getAnalyticsWrapper().logKissEvent("Song Id Failed", null);
            
            setState((mState == State.LISTENING)?State.FAILED_FINGERPRINT:State.FAILED_NETWORK);

        } else if(result.isFingerprintSearchNoMatchStatus()) {

            Log.v("SongIdActivity::GNResultReady: song not found");
            getFragmentActivity().getAnalyticsWrapper().logEvent(getAnalyticsScreenName(), "Song ID Not Found", null, 0);
            getFragmentActivity().getAnalyticsWrapper().logKissEvent("Song Id Failed", null);
            setState(State.FAILED_NOT_FOUND);

        } else {
            
            GNSearchResponse bestResponse = result.getBestResponse();
            
            Log.v("SongIdActivity::GNResultReady: found: track:"+bestResponse.getTrackTitle()+" by "+bestResponse.getArtist()+" on "+ bestResponse.getAlbumTitle()+" pos:"+bestResponse.getSongPosition());
            
            // position
            long offset = 0;
            try {
                // If the position does not parse, offset stays 0 and ends at -600; otherwise, for
                // example, mStartTimer 5000 and position "2000" give 3000, then 2400 after the
                // subtraction below.
                offset = mStartTimer - Long.parseLong(bestResponse.getSongPosition());                
            } catch (NumberFormatException exc) {}
            offset -= 600;
            
            getFragmentActivity().getAnalyticsWrapper().logEvent(getAnalyticsScreenName(), "Song ID Found", null, 0);
            getFragmentActivity().getAnalyticsWrapper().logKissEvent("Song Id Found", null);
            
            // The state changes before the player opens, so the screen already shows SUCCEEDED
            // with the animation stopped.
            setState(State.SUCCEEDED);
            getFragmentActivity().getMediaPlayerHelper().showSongIdPlayer(saveResult(bestResponse), offset, true);
        }
    }

    /**
     * Converts the SDK match to a Song, records it in the song ID history and returns the same
     * object for the player.
     */
    private Song saveResult(GNSearchResponse bestResponse) {
        Song song = translateSong(bestResponse);
        
        // save it in the song ID history
        SongIdHistoryDB.addSong(getActivity(), song);
        
        return song;
    }
    
    /**
     * Copies only title, artist and album from the match; generateHash runs after those fields are
     * set.
     */
    private Song translateSong(GNSearchResponse bestResponse) {
        Song song = new Song();
        song.title = bestResponse.getTrackTitle();
        song.artist = bestResponse.getArtist();
        song.album = bestResponse.getAlbumTitle();
        song.song_type = 64;
        song.playhash = song.generateHash();
        return song;
    }
    
    @Override
    public void GNStatusChanged(GNStatus status) {
        // Status reports that arrive while the fragment is not resumed are dropped, so views are
        // not touched while paused or torn down.
        if(isResumed()) {
            String message = status.getMessage();
            if (status.getStatus() == GNStatusEnum.LISTENING) {
                // Only the first LISTENING report of a recording sets the timer, because
                // startRecording reset it to 0.
                if(mStartTimer == 0) {
                    mStartTimer = SystemClock.elapsedRealtime();
                }
                Log.e("---------"+status.getMessage()+"-----------"+status.getPercentDone());
                message =  String.format("%s %d%s", status.getMessage(), status.getPercentDone(), "%");

                long lastProgress = mProgress;
                mProgress = status.getPercentDone();
                
                // The post-increment checks the count before raising it, so from a reset count of
                // 0 the twelfth consecutive unchanged report (count 11 > 10) fails the recording.
                // When progress moves, the short-circuit skips the increment and the else branch
                // resets the count.
                if(mProgress == lastProgress && mStallCount++ > STALL_TIMES) {
                    Log.e("PelvaZo", "Recording error.");
                    stopRecording();
                    setState(State.FAILED_FINGERPRINT);
                } else if(mProgress != lastProgress){ 
                    mStallCount = 0;
                }
                
                mProgressView.setProgress(mProgress);
                
            } else if(status.getStatus().ordinal() > GNStatusEnum.FINGERPRINTING.ordinal()) {
                setState(State.UPLOADING);
            }
            
            Log.v(" SONGID progress: "+message);
        }
    }
    
    /**
     * Self-reposting frame loop run on the animation view's message queue; stop only clears the
     * flag, and the next run sees it and stops reposting.
     */
    private class AnimationRunnable implements Runnable {
        private int mCurrentFrame = 0;
        private boolean mRunning = false;
        
        public void stop() {
            mRunning = false;
        }
        
        public void start() {
            if(!mRunning) {
                mRunning = true;
                if(null != mAnimationView) {
                    // Removing pending callbacks before posting keeps two copies of the loop from
                    // running at once and doubling the frame rate.
                    mAnimationView.removeCallbacks(this);
                    mAnimationView.post(this);
                }
            }
        }
        
        @TargetApi(16)
        @Override
        public void run() {
            if(mRunning) {
                Drawable drawable;
                Resources resources = getContext().getResources();
                // Each frame is loaded again on every tick, rotated in landscape just like the
                // microphone image.
                if (Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation) {
                    drawable = BitmapUtil.loadRotatedDrawable(resources, frames[mCurrentFrame]);
                } else {
                    drawable = resources.getDrawable(frames[mCurrentFrame]);
                }
                if (Build.VERSION.SDK_INT < 16) {
                    mAnimationView.setBackgroundDrawable(drawable);
                } else {
                    mAnimationView.setBackground(drawable);
                }
                mAnimationView.postDelayed(this, FRAME_RATE);
                // Wraps the index after the last frame, so it cycles 0, 1, 2, 3, 4, 0 and so on.
                if(frames.length - 1 == mCurrentFrame) {
                    mCurrentFrame = 0;
                } else {
                    mCurrentFrame++;
                }
            }
        }
    }
    
}
