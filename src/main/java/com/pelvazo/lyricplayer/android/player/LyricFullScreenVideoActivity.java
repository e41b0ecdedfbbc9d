/*
 * Shows full-screen lyrics for a single video, always in mode 1, with playback from a VideoPlayer
 * drawing into the layout's video surface. The video arrives in the state bundle under KEY_VIDEO,
 * is written back by both save hooks, and a Song built from it is loaded as the lyric.
 * VideoPlayerImpl adapts VideoPlayer to PlaybackController: it maps the player's numeric state
 * codes onto active and playing, refreshes controls on every state change and runs a progress
 * update every two seconds. launch builds the bundle this activity expects and switches to it.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.media.VideoPlayer.State;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.SwitchMinorConfig;

public class LyricFullScreenVideoActivity extends AbsLyricFullScreenActivity {
	public static final String KEY_VIDEO = "video";

	private Video mVideo = null;
	
	@Override
	protected void init(Bundle state) {
		// The video must be present before the base init runs; a missing one throws
		// AssertionError.
		mVideo = state.getParcelable(KEY_VIDEO);
		if (mVideo == null) {
			throw new AssertionError();
		}
		
		super.init(state);
		
		// Only mode 1 is accepted; launch always sets it.
		if (getMode() != 1) {
			throw new AssertionError();
		}
		
		((VideoPlayerImpl) getPlaybackController()).initialize();
		reloadLyric(new Song(mVideo));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under KEY_VIDEO in both save paths so init finds it again after a restore.
		outState.putParcelable(KEY_VIDEO, mVideo);
	}

	@Override
	protected void onModeSaveInstanceState(Bundle outState) {
		super.onModeSaveInstanceState(outState);
		outState.putParcelable(KEY_VIDEO, mVideo);
	}
	
	@Override
	protected PlaybackController createPlaybackController() {
		return new VideoPlayerImpl();
	}

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return getString(R.string.sync_lyrics);
	}

	/** The mode that launch writes into the screen's bundle. */
	private int getMode() {
		return getArguments().getInt("mode");
	}
			
	private class VideoPlayerImpl implements PlaybackController, com.pelvazo.common.media.VideoPlayer.Listener {
	    private static final int UPDATE_PROGRESS_PERIOD = 2000;

	    private com.pelvazo.common.media.VideoPlayer mVideoPlayer;

	    private final Handler mHandler = new Handler();

	    private final Runnable mProgressUpdateRunnalbe = new Runnable() {
			@Override public void run() {
				updateProgress();
				// Reposts itself every 2000 ms until removed in destroy or when the player leaves
				// the playing states.
				mHandler.postDelayed(mProgressUpdateRunnalbe, UPDATE_PROGRESS_PERIOD);
			}
	    };

		public VideoPlayerImpl() {
		}
	    
		public void initialize() {
			SurfaceView surface = (SurfaceView) findViewById(R.id.video);
			surface.setVisibility(View.VISIBLE);
			
			mVideoPlayer = new com.pelvazo.common.media.VideoPlayer(
					getActivity(), surface);
			
			// The video is loaded and then stopped, so playback waits for a user action; the
			// listener is added after both calls.
			mVideoPlayer.load(new com.pelvazo.common.media.VideoPlayer.VideoUrlProviderWrapper(getActivity(), mVideo));
			mVideoPlayer.stop(false);
			mVideoPlayer.addListener(this);
		}

		@Override
		public void destroy() {
			if (mVideoPlayer != null) {
				mVideoPlayer.removeListener(this);
				mVideoPlayer.stop(true);
				mVideoPlayer = null;
			}
			// Progress callbacks are removed whether or not a player existed.
			mHandler.removeCallbacks(mProgressUpdateRunnalbe);					
			
	        if (!getActivity().isFinishing()) {
				updateControls();
			}
		}

		@Override
		public int getDuration() {
            return mVideoPlayer != null ? mVideoPlayer.getDuration() : -1;
		}

		@Override
		public int getPosition() {
            return mVideoPlayer != null ? mVideoPlayer.getPosition() : -1;
		}

		@Override
		public boolean isInActiveState() {
			// Any state code other than 0 counts as active; codes 1 and 2 count as playing.
			return mVideoPlayer != null ? mVideoPlayer.getState().getState() != State.STOPPED : false;
		}

		@Override
		public boolean isInPlayingState() {
			return mVideoPlayer != null ? mVideoPlayer.getState().getState() == State.PLAYING 
											|| mVideoPlayer.getState().getState() == State.LOADING : false;
		}

		@Override
		public boolean isInitialized() {
			return mVideoPlayer != null;
		}
	
		@Override
		public void play() {			
			// Starts by reloading the video, which needs initialize to have run first.
			mVideoPlayer.reload();
		}

		@Override
		public void playNext() {
			// Skipping has no meaning for a single video; both playNext and playPrev throw
			// AssertionError.
			throw new AssertionError();
		}

		@Override
		public void playPrev() {
			throw new AssertionError();
		}

		@Override
		public void seek(int position) {
			if (mVideoPlayer != null) {
				mVideoPlayer.seek(position);
			}
		}

		@Override
		public void stop() {
			if (mVideoPlayer != null) {
				mVideoPlayer.stop(false);
			}
		}
	
		@Override
		public void togglePlayPause() {
			if (mVideoPlayer != null) {
				int status = mVideoPlayer.getState().getState();
				
				// State 0 reloads, 2 pauses, 3 resumes, and any other code stops the player.
				switch (status) {
				case State.STOPPED:
					mVideoPlayer.reload();
					break;

				case State.PLAYING:
					mVideoPlayer.pause();
					break;

				case State.PAUSED:
					mVideoPlayer.play();
					break;
					
				default:
					mVideoPlayer.stop(false);
					break;
				}
			}	
		}

		@Override
		public void onMpdStatusChanged(com.pelvazo.common.media.MPDStatus status) {
			// The video plays in this screen, not in the player service.
		}

		@Override
		public void onVideoPlayerStateChanged(com.pelvazo.common.media.VideoPlayer player,
				com.pelvazo.common.media.VideoPlayer.State<? extends com.pelvazo.common.media.VideoPlayer.StateData> oldState,
				com.pelvazo.common.media.VideoPlayer.State<? extends com.pelvazo.common.media.VideoPlayer.StateData> newState) {
            updateControls();

            // Progress updates stop once the player leaves the playing states.
            if (!isInPlayingState()) {
            	mHandler.removeCallbacks(mProgressUpdateRunnalbe);
            } else {
            	mHandler.removeCallbacks(mProgressUpdateRunnalbe);
            	mHandler.post(mProgressUpdateRunnalbe);
            }
			// In mode 1 with sync running, a player that turns inactive ends the sync and clears
			// the selection, but this screen stays open.
			if (getMode() == 1 && getLyricView().getSyncController().isSyncStarted()) {
    			if (!isInActiveState() && !getActivity().isFinishing()) {
    				getLyricView().getSyncController().stop();
    				getLyricView().resetSelection();
    				Toast.makeText(getActivity(), getString(R.string.sync_is_not_complete), Toast.LENGTH_LONG).show();
    			}
    		}			
		}
	}

	public static void launch(SmpTabbedActivity parent, Video video, String resultTag) {
		Bundle bundles = new Bundle();
		// Mode 1, the video and a Song made from it match what init requires; position emulation
		// is off.
		bundles.putInt("mode", 1);
		bundles.putParcelable(LyricFullScreenVideoActivity.KEY_VIDEO, video);
		bundles.putParcelable("song", new Song(video));
		bundles.putBoolean("emulate_playback", false);
		bundles.putInt("emulate_position", 0);
		bundles.putBoolean("return_selection", false);
		bundles.putString("result_tag", resultTag);
	
		// Opens in the lyric_video_full_screen tab without a back animation and keeps the section
		// history.
		SwitchMinorConfig cfg = new SwitchMinorConfig();
		cfg.setTabTag("lyric_video_full_screen");
		cfg.setBundle(bundles);
		cfg.setGoingBackAnimation(false);
		cfg.setClearHistory(false);
		parent.switchMinorSection(cfg);
	}	
}
