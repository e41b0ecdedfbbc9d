/*
 * Runs the first FlagSongRequest passed to it in the background with the standard parser; any
 * further requests are ignored.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.request.FlagSongRequest;

public class FlagSongTask extends AbsAsyncTask<FlagSongRequest, Void, ApiResult<Void>> {
	@Override
	protected ApiResult<Void> doInBackground(FlagSongRequest... params) {
		return params[0].execute(new ApiStdParser());
	}
}
