/*
 * Builds the songbox feed query with the API key and secret, then runs it through a parser the
 * caller supplies and returns the parsed rows. The uuid and last-seen values are fixed when the
 * request is constructed; earliest and latest, when set, bound the feed to that range.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class SongboxFeedRequest extends ApiRequest<List<SongboxListItemInfo>> {
	public static final String LOG_PREFIX = "SongboxFeedRequest: ";
	private String mUserUuid;
	private String mLastSeen;
	private String mLatest;
	private String mEarliest;
	
	public SongboxFeedRequest(PelvaZoUser user, String apiKey, String apiSecret, String uuid, String lastSeen) 
	{
		super(user,apiKey,apiSecret);
		mUserUuid = uuid;
		mLastSeen = lastSeen;

	}
	public void setEarliest(String earliest) {
		mEarliest = earliest;
	}

	public String getEarliest() {
		return mEarliest;
	}

	public void setLatest(String latest) {
		mLatest = latest;
	}

	public String getLatest() {
		return mLatest;
	}
	
	/**
	 * Appends last_seen, the uuid to query, a limit of 100 items and any earliest and latest,
	 * then passes the URL and parser to the base executeRequest. A null or empty uuid falls back
	 * to the signed-in user's uuid, so "" queries the caller's own feed.
	 */
	public List<SongboxListItemInfo> executeRequest(SongboxFeedParser parser) throws APIException, IOException, SAXException, CommunicationException {
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_ALL_SONGBOX);
		url.append("last_seen",mLastSeen);
		
		url.append("uuid", TextUtils.isEmpty(mUserUuid) ? getUser().getUuid() : mUserUuid);
		url.append("limit", "100");
		url.append("earliest", mEarliest);
		url.append("latest", mLatest);
		
		Log.d(LOG_PREFIX + "Querying: "+url.getSecureUrl());
		return executeRequest(url,parser);
	}
	


}
