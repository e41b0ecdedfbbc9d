/*
 * Issues a GET request to the lyric-art API address and turns the XML reply into a list of
 * StockImageDesc entries delivered to the supplied callback. The base XmlNetworkTask calls these
 * overrides. Each call to getRequestTypeMap builds a fresh StockImagesParser, so per-response
 * state is never shared between parses.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;

import java.util.ArrayList;

public final class GetStockImagesTask extends XmlNetworkTask<ArrayList<StockImageDesc>> {

	public GetStockImagesTask( NetworkDataCallback<ArrayList<StockImageDesc>> dataCallback, UserSession2 userSession) {
		super(dataCallback, userSession);
	}
	
	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.lyricArtUrl;
	}

	@Override
	protected final ApiResultParser<ArrayList<StockImageDesc>> getRequestTypeMap() {
		return new StockImagesParser(this);
	}

	/**
	 * Adds nothing to the request beyond what the base task sets.
	 */
	@Override
	protected final void configureRequest(SecureUrl secureUrl) {
		
	}
	
}
