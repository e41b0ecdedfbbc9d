/*
 * Reports the outcome of setUid: when a() is 0 it calls onSuccess; otherwise it calls onError with
 * a() as the code and the text from b().
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

final class SetUidListener implements com.gigya.socialize.f {
	private final ResultCallback callback;
	private final com.gigya.socialize.android.c client;

	SetUidListener(final ResultCallback callback, final com.gigya.socialize.android.c client) {
		this.callback = callback;
		this.client = client;

	}
	
	@Override
	public void a(com.gigya.socialize.e gigReq) {
		Log.debug("GigyaTool.setUid(): Dumping gigya log output: "+gigReq.d());
		String gigResp = null;
		try {
            // onSuccess is called inside the try, so an exception thrown by the caller's onSuccess
            // also leads to onError.
            if (gigReq.a() == 0) {
            	callback.onSuccess();
            	return;
            }
            else {
            	gigResp = gigReq.b();
            }
		} catch (Exception e) {
			gigResp = e.getMessage();
		}
		callback.onError(gigReq.a(), gigResp, new Exception(
		"Can't set custom UID [" + gigReq.a() + "] " + gigResp));
	}}
