/*
 * Receives the reply to loadUserInfo. When a() on the reply is 0, it parses the identities into a
 * fresh GigyaAccount and passes it to onStatusLoaded; otherwise it calls onError with a() as the
 * code.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.GigyaAccount;

final class LoadStatusListener implements com.gigya.socialize.f {
	private final GigyaStatusCallback callback;
	private final com.gigya.socialize.android.c client;

	LoadStatusListener(final GigyaStatusCallback callback, final com.gigya.socialize.android.c client) {
		this.callback = callback;
		this.client = client;

	}
	
	@Override
	public void a(com.gigya.socialize.e gigReq) {
		Log.debug("GigyaTool.loadStatus(): Dumping gigya log output: "+gigReq.d());
		String gigResp = null;
		// Any exception while parsing is caught and its message becomes the error text. A parse
		// failure on a reply where a() is 0 is therefore reported through onError with code 0.
		try {
            if (gigReq.a() == 0) {
            	callback.onStatusLoaded(GigyaTool.parseIdentities(gigReq, new GigyaAccount()));
            	return;
            }
            else {
            	gigResp = gigReq.b();
            }
		} catch (Exception e) {
			gigResp = e.getMessage();
		}
		// The error text, from b() or from the exception message, is both passed as the message
		// and folded into the wrapping Exception.
		callback.onError(gigReq.a(), gigResp, new Exception(
		        "Can not load Gigya status [" + gigReq.a() + "] " + gigResp));
	}}
