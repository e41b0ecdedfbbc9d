/*
 * Adds a success callback that receives the GigyaAccount parsed from a successful login reply.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.gigya.GigyaAccount;

public interface LoginCallback extends GigyaCallback {
	public void onSuccess(GigyaAccount result);
}
