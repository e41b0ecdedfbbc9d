/*
 * Sends stored Tumblr credentials to the settings endpoint and parses a TumblrSettings reply. The
 * full constructor keeps the username, access key and secret; execute adds them with the
 * protocol's current user UUID and runs the call synchronously. The short constructor leaves all
 * three fields null, and they are still appended as they stand.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.TumblrSettings;
import com.pelvazo.common.twapi.parser.TumblrSettingsParser;

import java.io.IOException;

import org.xml.sax.SAXException;

public class TumblrSettingsRequest extends ApiRequest<TumblrSettings> {
	private String mUsername;
	private String mAccessKey;
	private String mAccessSecret;
	
	public TumblrSettingsRequest(final PelvaZoProtocol protocol
			, String userName
			, String accessKey
			, String accessSecret) {
		super(protocol);
		this.mUsername = userName;
		this.mAccessKey = accessKey;
		this.mAccessSecret = accessSecret;
	}
	
	public TumblrSettingsRequest(final PelvaZoProtocol protocol) {
		super(protocol);
	}
	
	public ApiResult<TumblrSettings> execute()
			throws IllegalStateException, IOException, CommunicationException,
			SAXException, OAuthTokenInvalidException {
		
		// Both the endpoint and the outcome are logged at error level, whatever the result.
		Log.e(UrlServiceApi.API_URL_TUMBLR_SETTINGS);
		final SecureUrlBuilder params = createUrlBuilder(UrlServiceApi.API_URL_TUMBLR_SETTINGS);
		
		params.append("token", mAccessKey);
		params.append("secret", mAccessSecret);
		params.append("userid", mUsername);
		
		// The UUID is read from the protocol at call time, not stored by the constructor.
		params.append("uuid", this.getProtocol().getUserUuid());
		
		ApiResult<TumblrSettings> result = executeRequest(params, new TumblrSettingsParser());
		
		// The result's fields are read directly, so executeRequest must return a non-null result
		// here.
		Log.e(result.success + " " + result.errorCode);
		
		return result;
	}

}
