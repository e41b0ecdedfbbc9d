/*
 * Asks the check-handle endpoint about one user handle over GET. The constructor stores the
 * handle, appendParameters sends it as the handle parameter, and CheckUserHandleParser turns the
 * reply into a CheckUserHandleResult for the handler.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.CheckUserHandleResult;
import com.pelvazo.common.twapi.parser.CheckUserHandleParser;

public class CheckUserHandleTask extends AbstractNetworkTaskTWXML<CheckUserHandleResult> {

	private String mHandle;
	
	public CheckUserHandleTask(NetworkDataHandler<CheckUserHandleResult> handler,
			PelvaZoProtocol protocol, String handle) {
		super(handler, protocol);
		mHandle = handle;
	}

	@Override
	protected ApiXmlRootParser<CheckUserHandleResult> getParser() {
		return new CheckUserHandleParser();
	}

	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		// The handle is sent exactly as given, with no trimming or change of case.
		builder.append("handle", mHandle);
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_CHECK_HANDLE;
	}

	@Override
	protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}
}
