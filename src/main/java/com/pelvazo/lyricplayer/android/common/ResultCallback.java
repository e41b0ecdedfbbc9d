/*
 * Adds a success callback with no payload, used for setting the uid and deleting the account;
 * onSuccess takes no T value.
 */
package com.pelvazo.lyricplayer.android.common;

public interface ResultCallback<T> extends GigyaCallback {
	
	public void onSuccess();
	
}
