/*
 * Sets out the same chained contract for an HTTP POST to a fixed URL, with extra steps for the
 * callback, MIME type, token key and verifier. Every add step returns the request so calls can
 * chain. preparePost takes both keys and both secrets in one call, while signPost needs only the
 * secrets. The step that writes the header is protected, so only subclasses can invoke it.
 */
package com.pelvazo.common.oauth;

import org.apache.http.client.methods.HttpPost;

public abstract class PlainTextOAuthHttpPost extends HttpPost {

	public PlainTextOAuthHttpPost(String url) {
		super(url);
	}

	/**
	 * Add the access token.
	 * 
	 * @param token
	 */
	public abstract PlainTextOAuthHttpPost addAccessTokenToPost(String token);

	/**
	 * Add an authorization header to the post.
	 */
	protected abstract PlainTextOAuthHttpPost addAuthorizationHeader();

	public abstract PlainTextOAuthHttpPost addCallbackToPost();

	public abstract PlainTextOAuthHttpPost addConsumerKeyToPost(
			String consumerKey);

	public abstract PlainTextOAuthHttpPost addMimeTypetoPost();
	
	public abstract PlainTextOAuthHttpPost addNonceToPost();
	
	public abstract PlainTextOAuthHttpPost addSignatureMethodToPost();

	public abstract PlainTextOAuthHttpPost addTimestampToPost();

	public abstract PlainTextOAuthHttpPost addTokenKeyToPost(String tokenKey);

	public abstract PlainTextOAuthHttpPost addVersionToPost();

	public abstract PlainTextOAuthHttpPost addVerifierToPost(String verifier);

	public abstract PlainTextOAuthHttpPost preparePost(String consumerKey,
			String consumerSecret, String tokenKey, String tokenSecret);

	/**
	 * Compute the signature of this request for the given secrets.
	 */
	public abstract PlainTextOAuthHttpPost signPost(String consumerSecret,
			String tokenSecret);
}
