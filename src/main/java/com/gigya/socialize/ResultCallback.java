package com.gigya.socialize;

/**
 * Receives the response of an API request.
 */
public interface ResultCallback {

	/**
	 * @param response the result
	 */
	public abstract void onResult(SocializeResponse response);
}
