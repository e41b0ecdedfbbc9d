/*
 * Callback for loading user info. It declares the same onStart and onError as GigyaCallback but
 * does not extend it, so an implementation cannot be passed where a GigyaCallback is expected.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.gigya.GigyaAccount;

public interface GigyaStatusCallback {
	public void onStatusLoaded(GigyaAccount result);
	
	public void onStart();
	
	public void onError(int code, String message, Exception ex);
}
