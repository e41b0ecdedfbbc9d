/*
 * Sends token data and the user id for the signed-in session to the tumblrSettingsUrl endpoint
 * with a GET. OAuthTokenParser parses the reply into an AccessToken.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.AccessToken;
import com.pelvazo.common.twapi.parser.OAuthTokenParser;

public final class TokenExchangeTask extends
		XmlNetworkTask<AccessToken> {
	/**
	 * Neither constructor sets token2 or secret to anything but null, so configureRequest reads
	 * null for both.
	 */
	private String token2;
	private String secret;
	private String userId;
	
	/**
	 * Leaves userId null as well, so all three field values read by configureRequest are null.
	 */
	public TokenExchangeTask(NetworkDataCallback<AccessToken> callback,
			UserSession2 session) {
		super(callback, session);
	}

	public TokenExchangeTask(NetworkDataCallback<AccessToken> callback,
			UserSession2 session, String userId) {
		super(callback, session);
		this.userId = userId;
		this.token2 = null;
		this.secret = null;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.tumblrSettingsUrl;
	}

	@Override
	protected final ApiResultParser<AccessToken> getRequestTypeMap() {
		return new OAuthTokenParser();
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		url.addParam("token", token2);
		url.addParam("secret", secret);
		url.addParam("userid", userId);
		// The session uuid is the only value taken from outside this task's fields.
		url.addParam("uuid", getSession().getUuid());
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
