/*
 * Runs a YouTube search for an artist and title on its own thread and reports one of three result
 * codes. The caller sets the artist, title, maximum result count and, optionally, a listener, then
 * calls startSearch. run stores any videos found in mVideos and passes the code to setResult.
 * setResult posts the code to the listener through a Handler, or marks it as waiting when no
 * listener is set, so the caller can poll isResultWaiting and getResult.
 */
package com.pelvazo.lyricplayer.android.video;

import android.os.Handler;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.request.YouTubeSearchRequest;

import java.util.ArrayList;

public class YouTubeSearchThread extends Thread {

	public static int RESULT_FINISHED = 1;
	public static int RESULT_COMMUNICATION_ERROR = 2;
	public static int RESULT_NO_RESULTS = 3;
	
	private String mArtist;
	private String mTitle;
	/**
	 * Defaults to 10 unless setMaxResults is called before startSearch.
	 */
	private int mMaxResults = 10;
	/**
	 * Created when the object is constructed, so it binds to the constructing thread's Looper; the
	 * listener runs on that thread, and constructing on a thread without a Looper throws.
	 */
	private Handler mHandler = new Handler();
	private volatile boolean mIsRunning = false;
	private volatile boolean mIsResultWaiting = false;
	private volatile int mResult;
	
	private OnSearchResultListener mListener;
	
	private YouTubeVideo[] mVideos;
	private PelvaZoProtocol mProtocol;
	
	public YouTubeSearchThread(PelvaZoProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setArtist(String artist) {
		mArtist = artist;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setMaxResults(int maxResults) {
		mMaxResults = maxResults;
	}
	
	public synchronized void setOnSearchResultListener(OnSearchResultListener l) {
		mListener = l;
	}
	
	/**
	 * Reading the result clears the waiting flag, so a second poll of isResultWaiting returns
	 * false.
	 */
	public int getResult() {
		mIsResultWaiting = false;
		return mResult;
	}
	
	public boolean isResultWaiting() {
		return mIsResultWaiting;
	}
	
	public void startSearch() {
		// Set before start so isRunning reports true immediately, not only once run begins; like
		// any Thread, this can be started only once.
		mIsRunning = true;
		this.start();
	}
	
	public YouTubeVideo[] getVideos() {
		return mVideos;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	public void run() {
		mIsRunning = true;
		
		try {
			try {
				YouTubeSearchRequest req = new YouTubeSearchRequest(mProtocol);
				ArrayList<YouTubeVideo> ytvideos = req.searchFor(mArtist, mTitle, mMaxResults, null);
				// A null list and an empty list both leave mVideos null, which leads to
				// RESULT_NO_RESULTS below.
				if (ytvideos == null || ytvideos.isEmpty()) {
					mVideos = null;
				} else {
					mVideos = new YouTubeVideo[ytvideos.size()];
					ytvideos.toArray(mVideos);
				}
			} catch (Exception e) {
				// Exceptions are logged and then reported as RESULT_COMMUNICATION_ERROR.
				Log.e("Failed to search youtube video", e);
				setResult(RESULT_COMMUNICATION_ERROR);
				return;
			}

			setResult(mVideos != null && mVideos.length > 0 ? RESULT_FINISHED : RESULT_NO_RESULTS);
		} finally {
			// Runs on every exit path, including the early return after an exception.
			mIsRunning = false;
		}
	}
	
	/**
	 * Synchronized with setOnSearchResultListener. The posted runnable reads mListener and mResult
	 * again when it runs, so clearing the listener before then suppresses the callback. Setting a
	 * listener later does not deliver a result that is already waiting.
	 */
	private synchronized void setResult(int res) {
		mResult = res;
		
		if (mListener != null) {
			mHandler.post(new Runnable() {
				
				public void run() {
					if (mListener != null) {
						mListener.onResult(mResult);
					}
				}
			});
			mIsResultWaiting = false;
		} else {
			// save the result in case we get
			// the listener in the future
			mIsResultWaiting = true;
		}
	}
	
	public interface OnSearchResultListener {
		
		public void onResult(int result);
	}
}
