/*
 * Writes the token text into the AccessToken held by the parser's result. The unchecked cast
 * relies on OAuthTokenParser.createResult building an ApiResult of AccessToken.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.model.AccessToken;

final class TokenListener implements EndTextElementListener {
	final OAuthTokenParser parent;
	TokenListener(OAuthTokenParser parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		@SuppressWarnings("unchecked")
		ApiResult<AccessToken> apiTokenResult = (ApiResult<AccessToken>)parent.getResult();
		AccessToken token = apiTokenResult.getData();
		token.setToken(body);
	}
}
