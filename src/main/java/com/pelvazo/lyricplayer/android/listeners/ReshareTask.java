/*
 * Sends one ReshareHelper.Request's share id through ReshareSongTask and passes the outcome to its
 * ReshareHelper. It stays silent once cancelled or detached by stop().
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.TwapiClient;
import com.pelvazo.common.twapi.task.ReshareSongTask;

final class ReshareTask extends ReshareSongTask
{
	private ReshareHelper helper;

	private ReshareHelper.Request request;

	public ReshareTask(ReshareHelper helper, TwapiClient client, ReshareHelper.Request request)
	{
        super(client, request.mShareId);
	    
	    this.helper = helper;
        this.request = request;
	}

	public final void detach()
	{
		this.helper = null;
	}

	@Override
	protected final void onPostExecute(ApiStdResult r)
	{
		final ApiStdResult result = (ApiStdResult)r;

		// A null result counts as failure with no message, so the helper shows its generic error.
		if(isCancelled() || helper == null) return;

		helper.onCompleted(request, result != null && result.success, (result != null) ? result.message : null);
	}
}
