/*
 * Declares an HTTP POST with one step per OAuth parameter, plus a MIME type step. Unlike the GET
 * counterpart, each step both takes a request and returns one. A subclass can therefore add a
 * value to the post it is given and hand back a request for the next step in a chain.
 */
package com.pelvazo.common.oauth;

import org.apache.http.client.methods.HttpPost;

public abstract class OAuthHttpPost extends HttpPost {

	public abstract OAuthHttpPost addCallbackToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addConsumerKeyToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addMimeTypetoPost(OAuthHttpPost post);
	
	public abstract OAuthHttpPost addNonceToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addSignatureToPost(OAuthHttpPost post);
	
	public abstract OAuthHttpPost addSignatureMethodToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addSignatureStringToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addTimestampToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addTokenKeyToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addVersionToPost(OAuthHttpPost post);

	public abstract OAuthHttpPost addVerifierToPost(OAuthHttpPost post);
}
