/*
 * Completes a login. When a() is 0, it parses the identities into a new GigyaAccount for
 * onSuccess; otherwise it reports onError with a message that names the provider. Every callback
 * call checks for null, matching login's optional listener; with no callback the reply is only
 * logged.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.GigyaAccount;

final class LoginListener implements com.gigya.socialize.f {
	private final LoginCallback callback;
	private final com.gigya.socialize.android.c client;
	private final String providerName;

	LoginListener(final LoginCallback callback,
	        final com.gigya.socialize.android.c client, final String loginProvider) {
		this.callback = callback;
		this.client = client;
		this.providerName = loginProvider;
	}

	@Override
	public void a(com.gigya.socialize.e gigReq) {
		Log.debug("GigyaTool.login(): Dumping gigya logs: "+gigReq.d());
		String gigResp = null;
		try {
			if (gigReq.a() == 0) {
				if (null != callback) {
					// If parseIdentities throws, for example on a missing provider, the exception
					// message becomes the error text and onError runs with code 0.
					callback.onSuccess(GigyaTool.parseIdentities(gigReq, new GigyaAccount()));
				}
				return;
			}
			else {
				gigResp = gigReq.b();
			}
		} catch (Exception e) {
			gigResp = e.getMessage();
		}
		if (null != callback) {
			callback.onError(
			        gigReq.a(),
			        gigResp,
			        new Exception("Can not login to [" + providerName + "] ["
			                + gigReq.a() + "] " + gigResp));
		}
	}
}
