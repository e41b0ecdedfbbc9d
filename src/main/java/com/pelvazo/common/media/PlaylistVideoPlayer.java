/*
 * Extends VideoPlayer with a bound VideoPlaylist whose current item decides what gets loaded.
 * Every load first stops the previous playback. It then wraps the current Video in a
 * VideoUrlProviderWrapper, which asks for quality 1 when Wi-Fi is active and 0 otherwise. The
 * next and previous methods move the playlist position and then reuse loadCurrentVideo. So all of
 * them return false when no playlist is bound or the current position has no media.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.view.SurfaceView;

import com.pelvazo.common.model.Video;

/**
 * A VideoPlayer extension capable of scrolling through a playlist
 * of Videos.
 * 
 */
public class PlaylistVideoPlayer extends VideoPlayer {
	
	private VideoPlaylist mPlaylist = null;
	
	public PlaylistVideoPlayer(Context context, SurfaceView surfaceView) {
		super(context, surfaceView);
	}
	
	public PlaylistVideoPlayer(Context context, SurfaceView surfaceView, int mode) {
		super(context, surfaceView, mode);
	}
	
	public void bindPlaylist(VideoPlaylist playlist) {
		this.mPlaylist = playlist;
	}
	
	public VideoPlaylist getPlaylist() {
		return this.mPlaylist;
	}
	
	public Video getCurrentVideo() {
		return mPlaylist != null ? mPlaylist.getCurrentMedia() : null;
	}
	
	public boolean loadCurrentVideo() {
		// make sure to stop the old player
		stop(false);
		
		// The stop above happens even when nothing new loads, so a false return still leaves the
		// player stopped.
		if (mPlaylist != null) {
			Video currentVideo = mPlaylist.getCurrentMedia();
			if (currentVideo != null) {
				// Resumes from the Video's stored current_position and does not pause after
				// loading.
				load(new VideoUrlProviderWrapper(getContext(), currentVideo), false, currentVideo.current_position);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Load a video with a specified initial state
	 * @param pauseAfterLoad
	 * @param initialPosition
	 * @return
	 */
	public boolean loadCurrentVideo(boolean pauseAfterLoad, int initialPosition) {
		// make sure to stop the old player
		stop(false);
		
		if (mPlaylist != null) {
			Video currentVideo = mPlaylist.getCurrentMedia();
			if (currentVideo != null) {
				// Here the caller's position and pause choice replace the stored current_position
				// and the no-pause default.
				load(new VideoUrlProviderWrapper(getContext(), currentVideo), pauseAfterLoad, initialPosition);
				return true;
			}
		}
		
		return false;
	}
	
	/** 
	 * Advances the current position in the Playlist to the next media item and loads
	 * the Video.
	 */
	public boolean loadNextVideo(boolean wrap) {
		boolean rc = false;
		if (mPlaylist != null) {
			// The position moves even if the following load returns false.
			mPlaylist.moveToNextPosition(wrap);
			rc = loadCurrentVideo();
		}
		return rc;
	}
	
	/** 
	 * Moves the current position in the Playlist to the previous media item and loads
	 * the Video.
	 */
	public boolean loadPrevVideo(boolean wrap, boolean alwaysStayOnZero) {
		boolean rc = false;
		if (mPlaylist != null) {
			mPlaylist.moveToPrevPosition(wrap);

			// When alwaysStayOnZero is set, stepping back past the start leaves the position at
			// -1, and it is pulled back to the first item.
			if (alwaysStayOnZero && mPlaylist.getPosition() == -1) {
				mPlaylist.moveToFirstPosition();
			}
			
			rc = loadCurrentVideo();
		}
		return rc;
	}
}
