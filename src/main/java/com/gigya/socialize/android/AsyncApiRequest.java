package com.gigya.socialize.android;

import com.gigya.socialize.AccessToken;
import com.gigya.socialize.ApiRequest;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.Logger;
import com.gigya.socialize.ResultCallback;

/**
 * Class extending the API request into an operation meant to run as an Android AsyncTask.
 */
final class AsyncApiRequest extends ApiRequest
{
	SocializeClient callback;

	public AsyncApiRequest(AccessToken token, String url, GSObject params, SocializeClient client,
			Logger log)
	{
		super(token.getToken(), token.getSecret(), url, params);
		this.setLogger(log);

		this.callback = client;
		ApiRequest.timestampOffset = client.getTsOffset();
	}

	@Override
	public final void execute(ResultCallback callback)
	{
		new RequestTask(this, callback).execute(this);
	}
}
