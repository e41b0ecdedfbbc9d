package com.pelvazo.common.oauth;

/**
 * Persists and restores the access key/secret pair.
 */
public interface AccessPairStorage {

	/**
	 * Called with an empty pair when credentials are cleared.
	 */
	public void saveAccessPair(AccessPair accessPair);

	public AccessPair readAccessPair();
}
