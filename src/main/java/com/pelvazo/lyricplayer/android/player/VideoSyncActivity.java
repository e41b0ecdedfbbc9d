/*
 * Plays a video in a SurfaceView while a SyncLyricView follows it, acting as that view's media
 * controller through getPosition and isPlaying. Playback is gated by the inner
 * VideoPlayerController, a bit set filled by four events: the URL lookup in prepareVideoUrl,
 * surfaceCreated, surfaceChanged once the size is fixed, and onPrepared. Once the surface exists
 * and the URL is known, playVideo loads the URL and prepares it asynchronously; once all four bits
 * are set, startPlayingVideo starts playback. onPause clears the prepared bit and onResume loads
 * again from the saved position, while surfaceDestroyed clears the surface bits so the next
 * surface triggers a fresh load.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.views.SyncLyricView;

public class VideoSyncActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        SyncLyricView.MediaController {

    // video extras
    public static final String KEY_VIDEO = "video";

    /**
     * Message codes handled by the handler below. The URL thread sends them so that dialogs are
     * shown on the handler's thread.
     */
    private static final int MESSAGE_CONNECTION_ERROR = 1;

    protected static final int MESSAGE_SHOW_LOADING = 3;
    protected static final int MESSAGE_HIDE_LOADING = 4;
    protected static final int MESSAGE_NO_RESULTS = 5;

    private SurfaceView mPreview;
    private SurfaceHolder mHolder;
    private Button mPauseButton;
    private Button mCancelButton;
    private Video mVideo;
    private SyncLyricView mLyricView;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Created with the activity, then released and set to null in onDestroy. The methods that read
     * it afterwards either check for null or catch the failure.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    ConnectivityManager mConnMgr;

    private final VideoPlayerController mController = new VideoPlayerController();
    /**
     * Set by onPause when it paused a playing video; onResume reads it and clears it.
     */
    private boolean mPlayOnResume = false;
    /**
     * Set by onPause when a user-paused video has a position. startPlayingVideo then consumes the
     * flag and returns before start, leaving the button reading play.
     */
    private boolean mStartPaused = false;

    /**
     * Created on the thread that builds the activity, so messages and runnables posted from the
     * URL thread or the controller run there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_CONNECTION_ERROR) {
                MessageDialog.showOk(new CommunicationsErrorDialog(VideoSyncActivity.this));
            } else if (msg.what == MESSAGE_SHOW_LOADING) {
                setLoadingVisible(true);

            } else if (msg.what == MESSAGE_HIDE_LOADING) {
                setLoadingVisible(false);

            } else if (msg.what == MESSAGE_NO_RESULTS) {
                 MessageDialog.showOk(new ErrorDialog(VideoSyncActivity.this), getString(R.string.no_results));
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.video_sync);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mPreview = (SurfaceView) findViewById(R.id.surface);

        // The activity receives surfaceCreated, surfaceChanged and surfaceDestroyed, which set and
        // clear the controller's surface bits.
        mHolder = mPreview.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.setKeepScreenOn(true);

        mPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        mPauseButton = (Button) findViewById(R.id.button_pause);
        mPauseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same toggle as togglePause, but it also flips the button label. Calling start on
                // a player that is not prepared throws IllegalStateException, which is only logged
                // and leaves the label unchanged.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPauseButton.setText(R.string.play);
                } else {
                    try {
                        mMediaPlayer.start();
                        mPauseButton.setText(R.string.pause);
                    } catch (IllegalStateException e) {
                        Log.v("PelvaZo", "VideoPlayer - togglePause: " + e.getMessage());
                    }

                }
            }
        });

        mCancelButton = (Button) findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                VideoSyncActivity.this.finish();
            }
        });

        // Listeners are attached before any data source is set, so onPrepared and
        // onVideoSizeChanged already fire for the first load.
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setScreenOnWhilePlaying(true);

        mLyricView = (SyncLyricView) findViewById(R.id.lyric_view);
        // The lyric view reads position and play state from this activity.
        mLyricView.setMediaController(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mVideo = (Video) extras.getParcelable(KEY_VIDEO);
            // Starts the URL lookup. Its result sets VIDEO_HAS_URL, one of the two bits needed
            // before playVideo runs.
            prepareVideoUrl();
        }

        if (mVideo != null) {
            TextView artistText = (TextView) findViewById(R.id.artist);
            TextView titleText = (TextView) findViewById(R.id.title);

            artistText.setText(mVideo.artist);
            titleText.setText(mVideo.song_title);

            // hide the artist for videos stored on the sdcard
            String videoUrl = getVideoUrl(mVideo);
            artistText.setVisibility(videoUrl != null && videoUrl.startsWith("/sdcard/") ? View.GONE
                    : View.VISIBLE);
        }

        NotificationUtilities.cancelPlayingNotification(VideoSyncActivity.this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.getInstance().onEndSession(this);
        mLyricView.stop();
    }

    public synchronized void prepareVideoUrl() {
        setLoadingVisible(true);

        // With no stored URL the lookup runs on a new thread. The controller's methods are
        // synchronized and tryPlay only posts work to the handler, so setting the bit from this
        // thread is allowed. A stored URL sets the bit at once.
        if( getVideoUrl( mVideo ) == null ) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    try {
                        // The URL is invalidated and read again. A null result leaves
                        // VIDEO_HAS_URL unset, so playback never begins, while either caught
                        // exception becomes a dialog message for the handler.
                        mVideo.invalidateUrl();

                        String url = getVideoUrl( mVideo );
                        Log.e("PelvaZo", "Video URL: " + url);
                        if( url != null ) {
                            mController.setTrue(VideoPlayerController.VIDEO_HAS_URL);
                        }

                    } catch (CommunicationException e) {
                        Log.e("PelvaZo", "Error fetching youtube URL: " + e.getMessage());
                        handler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);
                    } catch (Video.UrlUnavailableException e) {
                        Log.e("PelvaZo", "Error fetching youtube URL: " + e.getMessage());
                        handler.sendEmptyMessage(MESSAGE_NO_RESULTS);
                    }
                }

            };

            thread.start();

        } else {
            mController.setTrue(VideoPlayerController.VIDEO_HAS_URL);
        }

    }

    public void togglePause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {

            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.v("PelvaZo", "VideoPlayer - togglePause: " + e.getMessage());
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared first because the player is prepared again on resume; this blocks
        // startPlayingVideo until onPrepared sets the bit again.
        mController.setFalse(VideoPlayerController.MEDIA_PLAYER_PREPARED);

        try {
            mStartPaused = false;
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                // A playing video is paused and marked to resume. Clearing mAlreadyPlayed lets
                // tryPlay call playVideo again from onResume.
                mPlayOnResume = true;
                mController.mAlreadyPlayed = false; // allow playing video again after we stop
            } else if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 0) {
                // A video paused by the user keeps its position and stays paused if the surface
                // has to be recreated.
                mController.mPos = mMediaPlayer.getCurrentPosition();
                mStartPaused = true;
            }
        } catch (IllegalStateException e) {
            Log.e("PelvaZo", "Caught Exception", e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Only a video this activity paused is loaded again. play stores the current position
            // and calls tryPlay. With the prepared bit cleared by onPause, canStart is false, so
            // tryPlay can only take the playVideo branch, and only if mAlreadyPlayed is false. The
            // flag is cleared in finally even if the position read throws.
            if ((mPlayOnResume && mMediaPlayer != null )) {
                mController.play(mMediaPlayer.getCurrentPosition());
            }

        } catch (IllegalStateException e) {
            Log.e("PelvaZo", "Caught Exception", e);
        } finally {
            mPlayOnResume = false;
        }

    }

    private void playVideo(int pos, boolean resync) {
        if (mVideo != null) {
            Log.d("PelvaZo", "playVideo() - " + getVideoUrl(mVideo) + ", " + pos + ", " + resync);

            // Stored on the video so onPrepared can seek to it once the new preparation completes;
            // for example, play(12000) leads to seekTo(12000) after prepare.
            mVideo.current_position = pos;

            // A resync keeps the lyric view's current song. Otherwise a Song is built from the
            // video's fields with useDB false and loaded in the default language.
            if (!resync && mVideo != null) {
                Song song = new Song();
                song.title = mVideo.song_title;
                song.artist = mVideo.artist;
                song.useDB = false;
                song.youtubeVideoId = mVideo.video_id;

                mLyricView.setSong(song,
                        LanguageServer.getInstance(this).getDefaultLanguage().languageCode, false);
            }

            try {

                if (null != mVideo && getVideoUrl(mVideo) != null) {
                    Log.d("PelvaZo", "Creating media player");

                    // reset returns the player to idle so setDataSource is legal even after an
                    // earlier load. prepareAsync returns at once and onPrepared follows.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(getVideoUrl(mVideo));
                    mMediaPlayer.setDisplay(mHolder);
                    mMediaPlayer.prepareAsync();
                    Log.d("PelvaZo", "Created Media Player: " + getVideoUrl(mVideo));
                }

            } catch (Exception e) {
                // Any failure while loading is logged and shown as a communications error. The
                // prepared bit then stays unset, so playback does not start.
                Log.e("PelvaZo", "error: " + e.getMessage(), e);
                MessageDialog.showOk(new CommunicationsErrorDialog(this));
            }
        }
    }

    // return the stored video URL
    private String getVideoUrl(Video v) {
         // Reads index 0 of the video's URLs; prepareVideoUrl treats null as no URL known yet.
         return v.getUrl(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {

        Log.d("PelvaZo", "onPrepared called");

        // Zero means start from the beginning, so no seek is issued.
        if (mVideo.current_position > 0) {
            // position is stored in video
            mMediaPlayer.seekTo(mVideo.current_position);
        }

        // Setting this bit after the seek lets tryPlay start playback if the surface is already
        // created and resized.
        mController.setTrue(VideoPlayerController.MEDIA_PLAYER_PREPARED);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        Log.d("PelvaZo", "onVideoSizeChanged called, width=" + width + ", height=" + height);
        mVideoWidth = width;
        mVideoHeight = height;

        // find a height that fits the screen
        int target_width = mPreview.getWidth();
        int target_height = mPreview.getHeight();
        // Fits the video's aspect ratio inside the current preview. For an 800x600 preview and a
        // 640x360 video, the video ratio 1.78 exceeds 1.33, so the height becomes
        // round(800/1.78)=450 and the preview becomes 800x450. A narrower video keeps the height
        // and shrinks the width instead.
        float asp_target = (float)target_width / (float)target_height;
        float asp_video = (float)mVideoWidth / (float)mVideoHeight;
        if( asp_video > asp_target ) {
            // video is wider than target, prescribe height according to width
            target_height = Math.round( target_width / asp_video );
        } else {
            target_width = Math.round( target_height * asp_video );
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreview
                .getLayoutParams();

        params.width = target_width;
        params.height = target_height;

        mPreview.setLayoutParams( params );

        // A zero width or height skips fixing the buffer size. Otherwise setFixedSize makes the
        // surface report these dimensions to surfaceChanged, which compares them with mVideoWidth
        // and mVideoHeight.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mPreview.invalidate();
            mPreview.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

        Log.d("PelvaZo", "surfaceChanged called ");

        // j and k are the surface width and height. Only a surface resized to the video's
        // dimensions counts, so changes at other sizes are ignored.
        if (j == mVideoWidth && k == mVideoHeight) {
            // set the flag if sizes are valid
            mController.setTrue(VideoPlayerController.SURFACE_RESIZED);
        }

    }

    private void startPlayingVideo() {
        try {
            Log.d("PelvaZo", "startPlaying - start()ing MediaPlayer");
            if (mMediaPlayer == null) {
                return;
            }
            setLoadingVisible(false);
            // A video the user had paused stays paused: the flag is consumed, and the button is
            // enabled showing play so the user can resume it.
            if (mStartPaused) {
                mStartPaused = false;
                mPauseButton.setText(R.string.play);
                mPauseButton.setEnabled(true);
                return;
            }
            mMediaPlayer.start();
            mPauseButton.setText(R.string.pause);
            mPauseButton.setEnabled(true);
        } catch (IllegalStateException e) {
            Log.e("PelvaZo", "Caught Exception", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d("PelvaZo", "surfaceDestroyed called");
        // Both surface bits are cleared together. Losing SURFACE_CREATED also makes setFalse clear
        // mAlreadyPlayed, so the next surfaceCreated loads the video again.
        mController.setFalse(VideoPlayerController.SURFACE_CREATED | VideoPlayerController.SURFACE_RESIZED);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d("PelvaZo", "surfaceCreated called");
        mController.setTrue(VideoPlayerController.SURFACE_CREATED);
    }

    /**
     * Collects readiness bits and decides, on every setTrue and play, whether to load or to start
     * the video. Its methods are synchronized because bits arrive from both the URL thread and the
     * main thread, and the work itself is posted to handler.
     */
    private class VideoPlayerController {
        public final static int SURFACE_CREATED = 0x01;
        public final static int VIDEO_HAS_URL = 0x02;
        /**
         * REQ_FOR_PLAY is 0x03 (surface and URL), and REQ_FOR_START below is 0x0F, all four bits.
         */
        private final static int REQ_FOR_PLAY = SURFACE_CREATED | VIDEO_HAS_URL;
        public final static int SURFACE_RESIZED = 0x04;
        public final static int MEDIA_PLAYER_PREPARED = 0x08;
        private final static int REQ_FOR_START = REQ_FOR_PLAY | SURFACE_RESIZED | MEDIA_PLAYER_PREPARED;

        private int mStatus = 0;

        /**
         * Position for the next playVideo; tryPlay hands it over and resets it to 0.
         */
        private int mPos = 0;
        private boolean mResync = false;
        // keep track if our current video has played
        private boolean mAlreadyPlayed = false;

        public synchronized void setTrue(int code) {
            mStatus |= code;
            Log.v("PelvaZo", "VideoController: New bits \"" + code + "\", New status \"" + mStatus + "\"");
            tryPlay();
        }

        public synchronized void setFalse(int code) {
            mStatus &= ~code;
            // setFalse never calls tryPlay. It only re-arms loading when the surface or URL bit is
            // lost after a load.
            boolean canPlay = isTrue(REQ_FOR_PLAY);

            // if video already played, but we can't autoplay (because surface isn't active), set so
            // we remember to auto start
            if (mAlreadyPlayed && !canPlay) {
                mAlreadyPlayed = false;
            }

            Log.v("PelvaZo", "VideoController: Bits removed \"" + code + "\", New status \"" + mStatus
                    + "\"");
        }

        private synchronized void tryPlay() {

            // canStart is checked first, so once all four bits are set, each further setTrue posts
            // startPlayingVideo again. The load branch runs at most once until mAlreadyPlayed is
            // cleared.
            final boolean canPlay = isTrue(REQ_FOR_PLAY) && mMediaPlayer!=null;
            final boolean canStart = isTrue(REQ_FOR_START) && mMediaPlayer!=null;

            if (canStart) {
                // we can play and resume
                handler.post(new Runnable() {
                    public void run() {
                        startPlayingVideo();
                    }
                });

            } else if (canPlay && !mAlreadyPlayed) {
                // we haven't started and can't resume, but are primed to play
                mAlreadyPlayed = true;

                // The position is copied before posting and mPos is reset, so a later play call
                // cannot change what this load uses. mResync is read only when the runnable runs.
                final int pos = mPos;

                handler.post(new Runnable() {
                    public void run() {
                        playVideo(pos, mResync);
                    }
                });
                mPos = 0;
            }

        }

        /**
         * Masking keeps only the requested bits, so the result equals code only when all of them
         * are set. With mStatus 0x07, isTrue(0x03) gives 0x03 >= 0x03, true, but isTrue(0x0F)
         * gives 0x07 < 0x0F, false.
         */
        public boolean isTrue(int code) {

            // return true only if all of the passed status bits are set in the current status
            if ((mStatus & code) >= code) {
                return true;
            }
            return false;
        }

        public void play(int pos) {
            // Keeps the resync flag from the previous play call.
            play(pos, mResync);
        }

        public void play(int newPos, boolean resync) {
            mPos = newPos;
            mResync = resync;
            tryPlay();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.v("PelvaZo", "VideoPlayer - onDestroy() called");

        // Unregistering first keeps surface callbacks from reaching the controller after the
        // player is released.
        mHolder.removeCallback(this);

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            // After release the field is set to null; getPosition and isPlaying below catch the
            // resulting exception.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    private void setLoadingVisible(boolean vis) {
    }

    public long getPosition() {
        long position = 0;
        try {
            // Any exception, including one from a released or null player, is swallowed and yields
            // 0.
            position = mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            // do nothing
        }
        return position;
    }

    public boolean isPlaying() {
        boolean playing = false;
        try {
            // Any exception is swallowed and reported as not playing.
            playing = mMediaPlayer.isPlaying();
        } catch (Exception e) {
            // do nothing
        }
        return playing;
    }

    @Override
    public void startPlaying() {
        // started automatically
    }

    @Override
    public void onSyncFinished() {
        // Reports result code 1 to the caller and closes once the lyric view signals that syncing
        // is finished.
        setResult(1);
        finish();
    }

}
