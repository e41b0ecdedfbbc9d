/*
 * Asks the autocomplete endpoint for matches to a query string over GET. The constructor stores
 * the query and its type, and the base task calls appendParameters to add them as t and q.
 * AutocompleteXmlParser turns the reply into an AutocompleteResponse.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.AutocompleteResponse;
import com.pelvazo.common.twapi.parser.AutocompleteXmlParser;

public class AutocompleteTask extends AbstractNetworkTaskTWXML<AutocompleteResponse> {

	private String mQuery;
	private QueryType mType;
	
	public AutocompleteTask(NetworkDataHandler<AutocompleteResponse> handler, PelvaZoProtocol protocol, QueryType type, String query) {
		super(handler, protocol);
		mQuery = query;
		mType = type;
	}
	
	/**
	 * Same as the first constructor, except that forceProfiling is passed on to the base task.
	 */
	public AutocompleteTask(NetworkDataHandler<AutocompleteResponse> handler, PelvaZoProtocol protocol, 
			QueryType type, String query, boolean forceProfiling) {
		super(handler, protocol, forceProfiling);
		mQuery = query;
		mType = type;
	}
	
	public String getQuery() {
		return mQuery;
	}
	
	/**
	 * Each constant carries the code sent as the t parameter; HANDLE sends "h".
	 */
	public enum QueryType {
		/**
		 * Searching for similar handles.
		 */
		HANDLE("h");
		
		private String mType;

		private QueryType(String type) {
			mType = type;
		}
		
		public String getValue() { return mType; }
	}


	@Override
	protected ApiXmlRootParser<AutocompleteResponse> getParser() {
		return new AutocompleteXmlParser();
	}


	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		// mType must be non-null; a null type throws a NullPointerException when the parameters
		// are built.
		builder.append("t", mType.getValue());
		builder.append("q", mQuery);
	}


	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_AUTOCOMPLETE;
	}


	@Override
	protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
		return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
	}
}
