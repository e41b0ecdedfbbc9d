/*
 * Runs an active-songbox API request in the background and keeps the updates its parser collects.
 * doInBackground takes the first request passed in and executes it with a parser bound to the user
 * uuid. A twobble id and comment window, if set beforehand, are added to that request. Any
 * exception is caught, logged and recorded for isError and getException, and the returned response
 * is then null. The setters are read only in doInBackground, so they must be called before the
 * task runs.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.ActiveSongboxParser;
import com.pelvazo.common.twapi.request.ActiveSongboxRequest;

import java.util.List;

public class ActiveSongboxTask extends ApiTask<ActiveSongboxRequest, Void, SongboxApiResponse> {

	/**
	 * While mTwobbleId is null, the request is sent without a twobble id or comment paging.
	 */
	private String mTwobbleId = null, mUserUuid;

	/**
	 * The comment start (default 0) and limit (default 10) reach the request only when a twobble
	 * id is set.
	 */
	private int mCStart = 0;

	private int mCLimit = 10;

	/**
	 * This stays null until a request finishes without an exception.
	 */
	List<SongboxListItemInfo> mUpdates;

	private boolean mError = false;

	private Throwable mException = null;

	public ActiveSongboxTask(PelvaZoProtocol proto, String uuid) {
		super(proto);
		mUserUuid = uuid;
	}

	public void setTwobbleId(String id) {
		mTwobbleId = id;
	}

	public void setCommentStart(int cStart) {
		mCStart = cStart;
	}

	public void setCommentLimit(int cLimit) {
		mCLimit = cLimit;
	}

	public List<SongboxListItemInfo> getUpdates() {
		return mUpdates;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_ACTIVE_SONGBOX;
	}

	@Override
	protected SongboxApiResponse doInBackground(ActiveSongboxRequest... params) {
		SongboxApiResponse info = null;
		ActiveSongboxParser parser = new ActiveSongboxParser(mUserUuid);
		// Only the first request is used; any further arguments are ignored.
		ActiveSongboxRequest request = params[0];
		try {
			//Only set if twobbleId is not null
			if (null != mTwobbleId) {
				request.setTwobbleId(mTwobbleId);
				request.setCommentStart(mCStart);
				request.setCommentLimit(mCLimit);
			}
			info = request.executeRequest(parser);
			
			//Get updates 
			mUpdates = parser.getUpdates();
		} catch (Exception e) {
			//Set errors
			mError = true;
			mException = e;
			Log.e("Got error while executing ActiveSongBoxTask", e);
		}
		return info;
	}
	
	
	protected boolean isError() {
		return mError;
	}

	protected Throwable getException() {
		return mException;
	}

}
