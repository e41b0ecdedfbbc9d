/*
 * Adds SocialProvider.FACEBOOK to the response's provider list when the text of providers/facebook
 * parses as true. Boolean.parseBoolean accepts "true" in any letter case and treats all other text
 * as false. A false value removes nothing, and a repeated true node adds the value again.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.model.FriendListResponse;

import java.util.List;

final class FacebookProviderEndListener implements EndTextElementListener {
	final FriendListParser parent;

	FacebookProviderEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String facebookText) {
		if (Boolean.parseBoolean(facebookText)) {
			@SuppressWarnings("unchecked")
			ApiResult<FriendListResponse> listResponse = (ApiResult<FriendListResponse>) parent.getResult();
			List<SocialProvider> providers = listResponse.getData().getProviders();
			providers.add(SocialProvider.FACEBOOK);
		}
	}
}
