/*
 * Declares an HTTP GET with one step per OAuth parameter. Each step takes no argument and returns
 * the request so the steps can be chained, and subclasses decide how each value is obtained.
 */
package com.pelvazo.common.oauth;

import org.apache.http.client.methods.HttpGet;

public abstract class OAuthHttpGet extends HttpGet {

	public abstract OAuthHttpGet addCallbackToPost();

	public abstract OAuthHttpGet addConsumerKeyToPost();
	
	public abstract OAuthHttpGet addNonceToPost();

	public abstract OAuthHttpGet addSignatureToPost();
	
	public abstract OAuthHttpGet addSignatureMethodToPost();

	public abstract OAuthHttpGet addSignatureStringToPost();

	public abstract OAuthHttpGet addTimestampToPost();

	public abstract OAuthHttpGet addTokenKeyToPost();

	public abstract OAuthHttpGet addVersionToPost();

	public abstract OAuthHttpGet addVerifierToPost();
}
