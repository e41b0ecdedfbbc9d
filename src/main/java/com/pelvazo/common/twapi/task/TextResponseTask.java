/*
 * Sends a GET to the new-user-id API and takes the text of the bound response element as a String
 * result. TextResponseParser keeps that text only when the element's success attribute is true.
 * Otherwise the callback receives a null result.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;

/**
 * Simple API task, will respond in appropriate XML 
 * and this task will extract the inner text
 * use this if no extra parsing is required.
 */
public final class TextResponseTask extends XmlNetworkTask<String> {

	public TextResponseTask(NetworkDataCallback<String> cb, UserSession2 config) {
		super(cb, config);
	}

	/**
	 * No parameters are added beyond those the base request already carries.
	 */
	@Override
	protected final void configureRequest(SecureUrl secUrl) {
		// no extra params needed.
	}

	@Override
	protected final ApiResultParser<String> getRequestTypeMap() {
		return new TextResponseParser(this);
	}

	@Override
	protected final String getApiMethod() {
		// The endpoint is fixed, so every instance calls the new-user-id method.
		return ApiUrls.newUserIdUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

}
