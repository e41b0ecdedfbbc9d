/*
 * Asks the API with a parameterless GET for a temporary user id and parses the reply's root
 * element directly. Its attributes give the success flag and any error text, and its text body
 * becomes the id. The parser itself notifies the result listener once the root element closes.
 */
package com.pelvazo.common.twapi.task;

import android.sax.Element;
import android.sax.TextElementListener;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import org.xml.sax.Attributes;

/**
 * Used to get a temporary user ID for submitting community content without having to authorize against the PelvaZo API.
 *
 */
public class GetTempUuidTask extends AbstractNetworkTaskTWXML<String> {
	
	public GetTempUuidTask(NetworkDataHandler<String> listener, PelvaZoProtocol protocol) {
		super(listener, protocol);
	}
	
	@Override
	protected ApiXmlRootParser<String> getParser() {
		return new ApiXmlRootParser<String> () {
			@Override
			protected ApiResult<String> createResultInstance() {
				// Data starts as null, so callers see no id unless the reply reports success.
				return new ApiResult<String>(null);
			}

			@Override
			public void appendElementsTo(Element rootElement) {
				rootElement.setTextElementListener(new TextElementListener() {
					public void start(Attributes xmlAttrs) {
						ApiResult<String> result = ensureResult();
						
						// A missing success attribute gives null, which equalsIgnoreCase never
						// matches, so the result counts as failed.
						result.success = "true".equalsIgnoreCase(xmlAttrs.getValue("success"));
						result.message = xmlAttrs.getValue("error");
					}
					
					public void end(String body) {
						ApiResult<String> result = getResult();
						
						// On failure the body is ignored and only the error attribute text is kept
						// in message.
						if (result.success) {
							result.setResultData(body);
						}
						
						notifyResultListener();
					}
				});
			}
		};
	}

	@Override
	protected void appendParameters(SecureUrlBuilder urlBuilder) {
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GEN_TEMPORARY_USER_ID;
	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

}
