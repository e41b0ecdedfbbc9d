/*
 * Hands an API response to a caller's callback on behalf of SocializeClient.deliverResponse. For a
 * response with a nonzero error code, it first builds a message from the response log.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class ResponseRunnable implements Runnable {
	private final ResultCallback callback;
	private final Object payload;
	private final SocializeResponse response;
	private final String method;
	final SocializeClient client;

	ResponseRunnable(SocializeClient client, SocializeResponse result,
			ResultCallback callback, String method) {
		this.client = client;
		this.response = result;
		this.callback = callback;
		this.method = method;
		this.payload = null;
	}

	@Override
	public final void run() {
		if (response.getErrorCode() != 0) {
			String message = "Error Response: \n" + response.getLog();
		}
		// The callback receives the response whether or not it carries an error code.
		callback.onResult(response);
	}
}
