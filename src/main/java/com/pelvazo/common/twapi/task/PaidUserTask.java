/*
 * Asks the ad service API, with a GET, whether the session's user is a paid user. It sends the
 * session UUID and the client version. PaidUserParser turns the reply into a Boolean that is false
 * unless the reply says otherwise.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;

public final class PaidUserTask extends XmlNetworkTask<Boolean> {

	public PaidUserTask(NetworkDataCallback<Boolean> notifier, UserSession2 config) {
		super(notifier, config);
	}

	@Override
	protected final void configureRequest(SecureUrl secUrl) {
		// The UUID and version are read from the session when the request is configured, so they
		// match the session at send time.
		UserSession2 config = getApiConfig();
		secUrl.addParam("uuid", config.getUuid());
		secUrl.addParam("ver", config.getClientVersion());
	}

	@Override
	protected final ApiResultParser<Boolean> getRequestTypeMap() {
		// A new parser is made on each call and is handed this task.
		return new PaidUserParser(this);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.adServiceUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

}
