/*
 * Wires SAX listeners onto the reply's art elements so each one becomes a StockImageDesc in the
 * result list. The art listener opens and closes an entry in currentImage. Four child listeners
 * fill that entry with sizes from attributes and URLs from element text.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;

import java.util.ArrayList;

final class StockImagesParser extends ApiResultParser<ArrayList<StockImageDesc>> {

	final GetStockImagesTask task;
	/**
	 * Entry under construction; the child listeners skip their work whenever it is null.
	 */
	StockImageDesc currentImage;
	
	StockImagesParser(GetStockImagesTask task) {
		this.task = task;
	}
	
	@Override
	protected final ApiResult<ArrayList<StockImageDesc>> createResult() {
		return new ApiResult<ArrayList<StockImageDesc>>( new ArrayList<StockImageDesc>());
	}

	@Override
	public final void onRootElement(RootElement root) {
		
		final Element art = root.getChild("art");	
		art.setElementListener(new ArtElementListener(this));

		final Element thumbmail = art.getChild("thumbmail_url");
		
		thumbmail.setStartElementListener(new ThumbnailSizeListener(this));
		
		thumbmail.setEndTextElementListener(new ThumbnailUrlListener(this));
				
		final Element art_url = art.getChild("art_url");
		art_url.setStartElementListener(new ArtSizeListener(this));
		art_url.setEndTextElementListener(new ArtUrlListener(this));
	}
}
