package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.TrendingParser;
import com.pelvazo.common.twapi.model.TrendingResult;

public final class TrendingOffsetTask extends TrendingXMLTask {
	public TrendingOffsetTask(NetworkDataCallback<TrendingResult> callback,
			UserSession2 session) {
		super(callback, session);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.trendingUrl;
	}

	@Override
	protected final ApiResultParser<TrendingResult> getRequestTypeMap() {
		return new TrendingParser();
	}
	
	@Override
	protected final void configureRequest(SecureUrl url) {
		super.configureRequest(url);
		
		url.addParam("offset", getPage() * getPageSize());
	}
}
