/*
 * API task that runs a user search for one query and page. doInBackground builds an
 * EmailSearchRequest from the API config and wraps its list, or any thrown exception, in a
 * TaskResult. onResult appends typedResult.result to the activity's results and then ends its
 * loading state, in that order. getApiMethod names the search users endpoint.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.request.EmailSearchRequest;

import java.util.ArrayList;

final class EmailSearchTask extends ApiTask {
	final EmailSearchResultsActivity activity;

	private final String query;

	private final PaginationInfo pagination;

	EmailSearchTask(EmailSearchResultsActivity act, UserSession2 session, String aQuery,
			PaginationInfo pagingInfo) {
		super(session);
		activity = act;
		query = aQuery;
		pagination = pagingInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onResult(Object result) {
		final TaskResult<ArrayList<EmailSearchResult>> typedResult = (TaskResult<ArrayList<EmailSearchResult>>) result;
		// appendResults receives typedResult.result even when the search threw, and finishLoading
		// always follows it.
		EmailSearchResultsActivity.appendResults(activity, typedResult.result);
		EmailSearchResultsActivity.finishLoading(activity);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchResults();
	}

	private TaskResult<ArrayList<EmailSearchResult>> fetchResults() {
		try {
			final EmailSearchRequest req = new EmailSearchRequest(
					getApiConfig());
			return new TaskResult<ArrayList<EmailSearchResult>>(req.search(
					query, pagination));
		} catch (Exception exc) {
			Log.verboseTaggedWithThrowable("EmailSearchResultsActivity",
					"EmailSearchResultsActivity::startLoading::doInBackground: failed",
					exc);
			return new TaskResult<ArrayList<EmailSearchResult>>(
					exc);
		}
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.searchUsersUrl;
	}
}
