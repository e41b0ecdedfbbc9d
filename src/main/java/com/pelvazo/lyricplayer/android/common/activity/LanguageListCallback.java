/*
 * Cache listener that passes a loaded language list to LanguageSelectionActivity.setLanguages and
 * calls onLoadingFinished when loading ends; onStart and onError do nothing.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

import java.util.ArrayList;

final class LanguageListCallback implements CacheListener {

	final LanguageSelectionActivity	activity;


	LanguageListCallback(LanguageSelectionActivity a) {
		activity = a;
	}


	@Override
	public void onLoaded(Object result) {
		// The result must be an ArrayList, otherwise the cast throws.
		ArrayList res = (ArrayList) result;
		activity.setLanguages(res);
	}


	@Override
	public void onStart() {

	}


	@Override
	public void onFinish() {
		activity.onLoadingFinished();
	}


	@Override
	public void onError(NetworkDataError error, int statusCode) {

	}
}
