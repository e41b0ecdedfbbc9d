/*
 * The access pair storage a user session signs its requests with.
 */
package com.pelvazo.common.oauth;

import android.content.Context;

public abstract class AbstractCredentialStore extends XAuthPairStorage {
	public AbstractCredentialStore(Context appContext) {
		super(appContext);
	}
}
