/*
 * Asks the ad service whether the current user has paid, sending the user UUID and app version
 * over GET. An inline parser watches a single paid_user element and turns the reply into a
 * Boolean.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

public class CheckAdFreeTask extends AbstractNetworkTaskTWXML<Boolean> {

	public CheckAdFreeTask(NetworkDataHandler<Boolean> handler, PelvaZoProtocol protocol) {
		super(handler, protocol);
	}

	@Override
	protected ApiXmlRootParser<Boolean> getParser() {
		return new ApiXmlRootParser<Boolean>() {
			
			@Override
			protected ApiResult<Boolean> createResultInstance() {
				// The result is created with false; only the listener below ever sets its data to
				// true.
				return new ApiResult<Boolean>(false);
			}
			
			@Override
			public void setRootChilds(RootElement root) {
				root.getChild("paid_user").setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Only the exact text "true" counts; "TRUE", "1" or an empty body leave
						// the result as it was created.
						if ("true".equals(body)) {
							getResult().setResultData(true);
						}
					}
				});
			}
		};
	}

	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		PelvaZoProtocol protocol = getProtocol();
		// Both values are read from the protocol when the parameters are built, not when the task
		// is made.
		builder.append("uuid", protocol.getUserUuid());
		builder.append("ver", protocol.getAppVersion());
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_AD_SERVICE;
	}

	@Override
	protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}

}
