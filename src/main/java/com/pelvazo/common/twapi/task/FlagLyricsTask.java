/*
 * Runs a prepared FlagSongRequest in the background with the standard parser, and names the
 * flag-lyrics endpoint as this task's base URL.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.FlagSongRequest;

public class FlagLyricsTask extends ApiTask<FlagSongRequest, Void, ApiResult<Void>> {
		
	public FlagLyricsTask(PelvaZoProtocol protocol) {
		super(protocol);
	}
	
	@Override
	protected ApiResult<Void> doInBackground(FlagSongRequest... params) {
		// Only the first request runs; extra ones are ignored, and a call with none throws
		// ArrayIndexOutOfBoundsException.
		return params[0].execute(new ApiStdParser());
	}
	
	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_FLAG_LYRICS;
	}

}
