package com.pelvazo.common.twapi.task;

import android.text.TextUtils;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.SimpleItemParser;
import com.pelvazo.common.twapi.model.TrendingResult;

public final class TrendingStartTask extends TrendingXMLTask {
	public TrendingStartTask(NetworkDataCallback<TrendingResult> callback,
			UserSession2 session) {
		super(callback, session);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.photoStreamUrl;
	}

	@Override
	protected final ApiResultParser<TrendingResult> getRequestTypeMap() {
		return new SimpleItemParser();
	}
	
	@Override
	protected final void configureRequest(SecureUrl url) {
		super.configureRequest(url);
		
		url.addParam("start", getPage() * getPageSize());
		
		String latestUuid = getLatest();
		if (!TextUtils.isEmpty(latestUuid)) {
			url.addParam("latest", latestUuid);
		}
	}
}
