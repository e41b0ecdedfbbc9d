/*
 * Runs the first SocialContactsRequest in the background and returns its ApiResult. Any exception
 * is logged and yields null. The base URL is the social-contacts endpoint.
 */
package com.pelvazo.common.twapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SocialContactsResult;
import com.pelvazo.common.twapi.request.SocialContactsRequest;

/**
 * Fetches the social contacts in the background; yields null if the request fails.
 */
public class SocialContactsTask extends ApiTask<SocialContactsRequest, Void, ApiResult<SocialContactsResult>>
{
	public SocialContactsTask(PelvaZoProtocol network)
	{
		super(network);
	}
	
	@Override
	protected ApiResult<SocialContactsResult> doInBackground(SocialContactsRequest... requests)
	{
		ApiResult<SocialContactsResult> results = null;
		try
		{
			// Requests after the first are ignored; an empty array throws, which is caught and
			// gives null.
			results = requests[0].execute();
		}
		catch (Exception e)
		{
			Log.e("Could not get social contacts: ", e);
		}
		return results;
	}
	
	@Override
	protected String getBaseUrl()
	{
	    return UrlServiceApi.API_URL_SOCIAL_CONTACTS;
	}
	
}
