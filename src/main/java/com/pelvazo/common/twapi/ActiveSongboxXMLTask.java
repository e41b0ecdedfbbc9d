/*
 * Loads a page of the user's active songbox (the songs of the people the user follows, with their
 * likes, comments and reshares) from the active songbox service, read by ActiveSongboxParser.
 */
package com.pelvazo.common.twapi;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.parser.ActiveSongboxParser;

public class ActiveSongboxXMLTask extends AbstractNetworkTaskTWXML<SongboxApiResponse> {

	private int mItemsPerPage;
	private int mPage;

	public ActiveSongboxXMLTask(NetworkDataHandler<SongboxApiResponse> handler, PelvaZoProtocol protocol) {
		super(handler, protocol);
	}

	public void setItemsPerPage(int itemsPerPage) {
		mItemsPerPage = itemsPerPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_ACTIVE_SONGBOX;
	}

	@Override
	protected ApiXmlRootParser<SongboxApiResponse> getParser() {
		return new ActiveSongboxParser(getProtocol().getUserUuid());
	}

	@Override
	protected void appendParameters(SecureUrlBuilder builder) {
		builder.append("uuid", getProtocol().getUserUuid());
		builder.append("limit", mItemsPerPage);
		builder.append("page", mPage);
		builder.append("includeProfilePics", "true");
	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}
}
