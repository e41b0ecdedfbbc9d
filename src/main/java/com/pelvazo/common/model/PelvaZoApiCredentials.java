/*
 * Holds a uuid, API key and API pass as an immutable value that is set once in the constructor and
 * only read afterwards.
 */
package com.pelvazo.common.model;

public class PelvaZoApiCredentials {
	private final String mUuid;
	private final String mApiKey;
	private final String mApiPass;
	
	public PelvaZoApiCredentials(String uuid, String apiKey, String apiPass) {
		mUuid = uuid;
		mApiKey = apiKey;
		mApiPass = apiPass;
	}

	public String getUuid() {
		return mUuid;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public String getApiPass() {
		return mApiPass;
	}
}
