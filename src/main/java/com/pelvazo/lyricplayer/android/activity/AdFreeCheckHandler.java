/*
 * Collects the result of the ad-free check task. On completion it clears the owner's task
 * reference and reports the ad preference.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataCallback;

final class AdFreeCheckHandler implements NetworkDataCallback {
	final AdvertisementHandler owner;
	AdFreeCheckHandler(AdvertisementHandler advertisementHandler) {
		owner = advertisementHandler;
		adFree = null;
	}
	private Boolean adFree;

	@Override
	public void onDataReady(Object data, String tag) {
		Boolean result = (Boolean) data;
		Log.debug("AdvertisementHandler::startCheckAdFreeTask::onDataReady: got: " + result);
		adFree = result;
	}

	@Override
	public void onError(NetworkDataError error, int code) {
		Log.debug("AdvertisementHandler::startCheckAdFreeTask::onError: neterr=" + error + " code=" + code);
	}

	@Override
	public void onComplete() {
		owner.checkAdTask = null;
		// A missing result, as left after onError or when no data arrived, counts as not ad-free.
		owner.onAdPrefChanged((adFree != null) && (adFree.booleanValue()));
	}

	@Override
	public void onNotModified() {
	}
}
