/*
 * Sets out the contract for an HTTP GET to a fixed URL that carries OAuth values. Each add step
 * returns the request so calls chain, and signGet needs only the two secrets. prepareGet receives
 * both keys and both secrets in one call. The step that writes the header is protected, so only
 * subclasses can call it.
 */
package com.pelvazo.common.oauth;

import org.apache.http.client.methods.HttpGet;

public abstract class PlainTextOAuthHttpGet extends HttpGet {

	public PlainTextOAuthHttpGet(String url) {
		super(url);
	}

	/**
	 * Add the access token.
	 * 
	 * @param token
	 */
	public abstract PlainTextOAuthHttpGet addAccessTokenToGet(String token);

	/**
	 * Add an authorization header to the get.
	 */
	protected abstract PlainTextOAuthHttpGet addAuthorizationHeader();

	public abstract PlainTextOAuthHttpGet addConsumerKeyToGet(String consumerKey);
	
	public abstract PlainTextOAuthHttpGet addNonceToGet();
	
	public abstract PlainTextOAuthHttpGet addSignatureMethodToGet();

	public abstract PlainTextOAuthHttpGet addTimestampToGet();

	public abstract PlainTextOAuthHttpGet addVersionToGet();

	public abstract PlainTextOAuthHttpGet prepareGet(String consumerKey,
			String consumerSecret, String tokenKey, String tokenSecret);

	/**
	 * Compute the signature of this request for the given secrets.
	 */
	public abstract PlainTextOAuthHttpGet signGet(String consumerSecret,
			String tokenSecret);
}
