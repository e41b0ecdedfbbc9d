/*
 * Resolves a chosen parquet path to the image the composer should load and passes it to
 * LyricArtComposer.access$4800.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.twapi.StockImageDesc;

final class ParquetItemClickListener implements PathCallback {
	final LyricArtComposer composer;

	ParquetItemClickListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onPathChosen(String path) {
		// An empty or null path is only logged; nothing is passed on.
		if (!TextUtils.isEmpty(path)) {
			// A path equal to a stock image's thumbnail URI is replaced by that image's original
			// URI, using the first match only. Any other path passes through unchanged.
			for (StockImageDesc desc : composer.stockImages) {
				if (path.equals(desc.getThumbnail().getUri())) {
					path = desc.getOriginal().getUri();
					break;
				}
			}

			LyricArtComposer.access$4800(composer, path);
		} else {
			Log
					.debug("LyricArtComposer::initializeParquetView::onItemClicked: no URI");
		}
	}
}
