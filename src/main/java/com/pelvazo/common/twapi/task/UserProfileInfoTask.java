/*
 * Requests a user's profile over GET from the profile endpoint and turns the XML reply into a
 * ListenerProfileInfo through UserProfileXmlParser, handing it to the handler given at
 * construction. The task holds the user identity plus three paging values. appendParameters reads
 * these fields when it runs, so setter calls made before then decide what is sent.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.UserProfileXmlParser;

public class UserProfileInfoTask extends AbstractNetworkTaskTWXML<ListenerProfileInfo>
{
	private UserId mUserId;
	/**
	 * Defaults: limit and slimit send 10 and sstart sends 0 unless the setters change them.
	 */
	private int mLimit = 10;
	private int mShareLimit = 10;
	private int mShareStart = 0;
	
	public UserProfileInfoTask(NetworkDataHandler<ListenerProfileInfo> nth, PelvaZoProtocol protocol,
			UserId userId)
	{
		super(nth, protocol);
		mUserId = userId;
	}
	
	public int getLimit()
	{
		return mLimit;
	}
	
	public void setLimit(int limit)
	{
		mLimit = limit;
	}
	
	public void setShareLimit(int shareLim)
	{
		mShareLimit = shareLim;
	}
	
	public int getShareLimit()
	{
		return mShareLimit;
	}
	
	public void setShareStart(int shareStart)
	{
		mShareStart = shareStart;
	}
	
	public int getShareStart()
	{
		return mShareStart;
	}
	
	@Override
	protected void appendParameters(SecureUrlBuilder builder)
	{
		// The UUID wins over the handle. The handle is consulted only when the UUID is null or has
		// no characters. If both are empty, no identity parameter is appended at all.
		String profileUuid = mUserId.getUuid();
		if (StringUtils.hasChars(profileUuid))
			builder.append("profileUuid", profileUuid);
		else
		{
			String profileHandle = mUserId.getHandle();
			if (StringUtils.hasChars(profileHandle))
				builder.append("handle", profileHandle);
		}
		
		// The paging values are appended whether or not an identity parameter was added.
		builder.append("slimit", mShareLimit);
		builder.append("sstart", mShareStart);
		builder.append("limit", mLimit);
	}

	@Override
	protected String getBaseUrl()
	{
		return UrlServiceApi.API_URL_USER_PROFILE;
	}

	@Override
	protected REQUEST_TYPE getRequestType()
	{
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}

	@Override
	protected ApiXmlRootParser<ListenerProfileInfo> getParser()
	{
		return new UserProfileXmlParser();
	}
}
