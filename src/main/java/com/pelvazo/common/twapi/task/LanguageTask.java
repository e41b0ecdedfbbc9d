/*
 * Requests the list of supported languages with a GET and hands the reply to LanguageParser, which
 * builds the ArrayList of Language results.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.common.twapi.parser.LanguageParser;

import java.util.ArrayList;

public class LanguageTask extends AbstractNetworkTaskTWXML<ArrayList<Language>> {

	public LanguageTask(NetworkDataHandler<ArrayList<Language>> listener, PelvaZoProtocol protocol) {
		super(listener, protocol);
	}

	@Override
	protected ApiXmlRootParser<ArrayList<Language>> getParser() {
		return new LanguageParser();
	}

	/**
	 * No parameters are added; the request is the base URL plus whatever the builder supplies
	 * itself.
	 */
	@Override
	protected void appendParameters(SecureUrlBuilder urlBuilder) {
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GET_SUPPORTED_LANGUAGES;
	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
