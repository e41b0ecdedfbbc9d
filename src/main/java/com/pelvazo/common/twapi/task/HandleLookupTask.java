/*
 * Checks a handle with a GET to the check-handle API, sending only the handle given to the
 * constructor. HandleLookupParser turns the reply into a FlagHolder for the callback.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.FlagHolder;
import com.pelvazo.common.twapi.parser.HandleLookupParser;

public final class HandleLookupTask extends XmlNetworkTask<FlagHolder> {

	/**
	 * Stored unchanged. No null or empty check is made here before it is sent.
	 */
	private String handle;

	public HandleLookupTask(NetworkDataCallback<FlagHolder> cb, UserSession2 config, String theHandle) {
		super(cb, config);
		this.handle = theHandle;
	}

	@Override
	protected final ApiResultParser<FlagHolder> getRequestTypeMap() {
		// A new parser is made each time one is requested.
		return new HandleLookupParser();
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		// The handle is the only parameter this task adds.
		url.addParam("handle", handle);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.checkHandleUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
