/*
 * Fetches a page of recent users' songboxes with a GET to the all-songbox endpoint. The caller
 * sets the page size with setLimit before running the task. The session uuid is sent with the
 * request and is also handed to SongboxListParser when it reads the reply.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.SongboxListResult;
import com.pelvazo.common.twapi.parser.SongboxListParser;

public final class RecentUsersTask extends
		XmlNetworkTask<SongboxListResult> {
	/**
	 * No method here assigns this, so it is null whenever configureRequest reads it.
	 */
	private String lastSeen;
	/**
	 * Defaults to 0 if setLimit is never called.
	 */
	private int limit;

	public RecentUsersTask(
			NetworkDataCallback<SongboxListResult> callback,
			UserSession2 session) {
		super(callback, session);
	}
	
	public final void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.allSongboxUrl;
	}

	@Override
	protected final ApiResultParser<SongboxListResult> getRequestTypeMap() {
		return new SongboxListParser(getSession().getUuid());
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		url.addParam("last_seen", lastSeen);
		url.addParam("uuid", getSession().getUuid());
		// The limit is converted to a string, e.g. 20 becomes "20".
		url.addParam("limit", Integer.toString(limit));
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
