/*
 * An OAuth key and secret that belong together: a consumer pair or an access token pair. The
 * empty pair (both null) stands for no credentials.
 */
package com.pelvazo.common.oauth;

public class AccessPair {
	private final String mKey;
	private final String mSecret;

	public AccessPair() {
		this(null, null);
	}

	public AccessPair(String key, String secret) {
		mKey = key;
		mSecret = secret;
	}

	public String getKey() {
		return mKey;
	}

	public String getSecret() {
		return mSecret;
	}
}
