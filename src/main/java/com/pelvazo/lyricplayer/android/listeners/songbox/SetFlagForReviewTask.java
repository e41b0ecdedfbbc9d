/*
 * Flags one history entry for review in the background and shows a toast with the outcome.
 * doInBackground treats a null result, an unsuccessful result or any thrown exception as failure,
 * and logs the error code and message when they are present. Unless the task was cancelled,
 * onPostExecute shows a success or failure message. getBaseUrl supplies the flag-for-review
 * endpoint.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.library.R;

public class SetFlagForReviewTask extends ApiTask<Void, Void, Boolean> {
	private final Context mContext;
	private final String mHistoryId;

	public SetFlagForReviewTask(Context context, PelvaZoProtocol aProtocol, String aHistoryId) {
		super(aProtocol);
		// Keeps the application context so the toast shown after completion does not depend on the
		// calling component.
		mContext = context.getApplicationContext();
		mHistoryId = aHistoryId;	
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		
		try {
			FlagForReviewRequest request = new FlagForReviewRequest(getProtocol(), mHistoryId);
			ApiStdResult result = request.executeRequest();
			
			success = (result != null && result.success);
			
			if (!success) {
				Log.e("SetFlagForReviewTask:Could not flag song for review: " + 
						((result != null)? result.errorCode : "") + ", " + 
						((result != null)? result.message : ""));
			}
		} catch (Exception e) {
			Log.e("SetFlagForReviewTask:Could not flag song for review",e);
			success = false;
		}
		
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (!isCancelled()) {
			// A null result counts as failure, as does false.
			int resToUse = ((result != null) && result)? R.string.review_flagged_successfully : R.string.review_flagged_unsuccessfully;
			Toast.makeText(mContext, resToUse, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_FLAG_FOR_REVIEW;
	}
}
