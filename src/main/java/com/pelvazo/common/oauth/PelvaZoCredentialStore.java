/*
 * The user session's store of its PelvaZo access pair (the same place PelvaZoXAuthStorage uses).
 */
package com.pelvazo.common.oauth;

import android.content.Context;

public class PelvaZoCredentialStore extends AbstractCredentialStore {
	public PelvaZoCredentialStore(Context appContext) {
		super(appContext);
	}

	@Override
	public String getPrefix() {
		return "com.pelvazo.oauth.";
	}
}
