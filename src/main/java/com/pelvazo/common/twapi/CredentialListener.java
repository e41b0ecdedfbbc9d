/*
 * Callbacks UserSession2 fires when credentials become required or get invalidated.
 */
package com.pelvazo.common.twapi;

public interface CredentialListener {

	public void onCredentialsRequired();
	public void onCredentialsInvalidated();

}
