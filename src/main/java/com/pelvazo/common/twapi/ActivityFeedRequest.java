/*
 * Builds a GET request for the active songbox feed with uuid, paging and optional time-range and
 * twobble parameters, and parses the reply with ProfileFeedParser.
 */
package com.pelvazo.common.twapi;

import android.text.TextUtils;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.model.SongboxListResult;
import com.pelvazo.common.twapi.parser.ProfileFeedParser;

public final class ActivityFeedRequest extends XmlNetworkTask<SongboxListResult> {

	private boolean hasTimeRange = false;
	private String lastSeen;
	private String lastTs;
	private String oldest;
	private String twobbleId = null;
	private int climit = 50;
	private int cstart = 0;
	private int page = 0;
	private int limit = 50;
	private int likes = 20;
	private int lstart = 0;
	private String uuidOverride;

	
	public ActivityFeedRequest(NetworkDataCallback<SongboxListResult> callback, UserSession2 app) {
		super(callback, app);
	}
			
	public final void setPage(int page) {
		this.page = page;
	}
	
	public final void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	protected final void configureRequest(SecureUrl request) {
		UserSession2 app = getSession();
		// uuidOverride is used only when it is non-empty; otherwise the session's current display
		// id is sent.
		request.addParam("uuid", TextUtils.isEmpty(uuidOverride) ? app.getUuid() : uuidOverride);
		
		// The three time-range parameters are added together, and only when hasTimeRange is set.
		if (hasTimeRange) {
			request.addParam("oldest", oldest);
			request.addParam("last_ts", lastTs);
			request.addParam("last_seen", lastSeen);
		}

		// cstart, climit and lstart are sent only alongside a non-null twobble id.
		if (twobbleId != null) {
			request.addParam("twobble_id", twobbleId);
			request.addParam("cstart", cstart);
			request.addParam("climit", climit);
			request.addParam("lstart", lstart);
		}
		
		// Sent on every request; the defaults are limit 50, page 0 and likes 20 unless setLimit or
		// setPage changed them.
		request.addParam("limit", limit);
		request.addParam("page", page);
		request.addParam("likes", likes);
		request.addParam("includeProfilePics", "true");
	}

	@Override
	protected final AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.activeSongboxUrl;
	}

	@Override
	protected final ApiResultParser<SongboxListResult> getRequestTypeMap() {
		// The parser gets the session's uuid even when uuidOverride was sent.
		return new ProfileFeedParser(getSession().getUuid());
	}
}
