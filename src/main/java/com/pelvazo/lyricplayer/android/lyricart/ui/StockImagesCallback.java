/*
 * Receives the stock image list from a cache load. It refreshes the composer's parquet when the
 * list changes, and again when loading finishes.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.cache.CacheListener;
import com.pelvazo.lyricplayer.android.lyricart.twapi.StockImageDesc;

import java.util.ArrayList;

final class StockImagesCallback implements CacheListener {
	final LyricArtComposer composer;

	StockImagesCallback(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onStart() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onSuccess(Object data) {
		ArrayList<StockImageDesc> d = (ArrayList<StockImageDesc>) data;

		Log
				.debug("LyricArtComposer::startGettingStockImages::onCacheDataReady: d.cnt="
						+ d.size());

		// allow for auto-refresh
		boolean dirty = !composer.stockImages.equals(d);
		if (dirty) {
			composer.stockImages = d;

			Log
					.debug("LyricArtComposer::startGettingStockImages::onCacheDataReady: new stock images: "
							+ composer.stockImages);

			composer.refreshParquet();
		} else {
			Log
					.debug("LyricArtComposer::startGettingStockImages::onCacheDataReady: no change");
		}
	}

	@Override
	public final void onError(NetworkDataError networkdataerror, int errorCode) {
	}

	@Override
	public final void onFinish() {
		// The null check covers a load that finished without delivering a list.
		Log.debug("LyricArtComposer::startGettingStockImages::onStopLoad: d.cnt="
				+ (composer.stockImages != null ? composer.stockImages.size() : 0));

		// access$3500 runs first; refreshParquet then always happens at the end of loading, even
		// if no data arrived.
		LyricArtComposer.access$3500(composer);

		composer.refreshParquet();
	}
}
