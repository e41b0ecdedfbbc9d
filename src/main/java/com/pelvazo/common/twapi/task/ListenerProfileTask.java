/*
 * Fetches a listener's profile with a GET to the user profile API and turns the reply into a
 * ListenerProfileInfo through ListenerProfileParser. The profile is picked by UUID when the UserId
 * has one, and by handle otherwise. The overridden hooks give the XmlNetworkTask base its URL
 * parameters, parser, endpoint and method. useLargeLimit changes what is sent only if it is called
 * before configureRequest runs, since limit is read there.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.parser.ListenerProfileParser;

/**
 * task to get listener data 
 * based on UserId.  
 */
public final class ListenerProfileTask extends XmlNetworkTask<ListenerProfileInfo> {

	private UserId userId;
	/**
	 * Sent as "limit": 10 by default, 28 after useLargeLimit.
	 */
	private int limit = 10;
	
	/**
	 * Nothing here changes sStart or sLimit, so every request sends sstart=0 and slimit=10.
	 */
	private int sStart = 0;
	private int sLimit = 10;
	
	/**
	 * @param profileUserId - UserId object containing the UUID or handle to the profile we want to pull.
	 */
	public ListenerProfileTask(NetworkDataCallback<ListenerProfileInfo> cb, UserSession2 config, UserId profileUserId ) {
		super(cb, config);
		this.userId = profileUserId;
	}

	
	public final void useLargeLimit() {
		this.limit = 28;
	}
	
	@Override
	protected final void configureRequest(SecureUrl url) 
	{
		// userId must be non-null, because it is used with no null check.
		String profileUuid = userId.getUuid();
		// The UUID wins when present. If both the UUID and the handle are empty, no id parameter
		// is added and only the three paging values go out.
		if ( StringUtils.isNotEmpty( profileUuid ) ) {
			url.addParam("profileUuid", profileUuid);
		} else {
			// also can search by handle:
			String handle = userId.getHandle();
			if ( StringUtils.isNotEmpty( handle ) ) {
				url.addParam("handle", handle);				
			}
		}
		url.addParam("slimit", sLimit);
		url.addParam("sstart", sStart);
		url.addParam("limit", limit);
	}

	@Override
	protected final ApiResultParser<ListenerProfileInfo> getRequestTypeMap() {
		return new ListenerProfileParser();
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.userProfileUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

}
