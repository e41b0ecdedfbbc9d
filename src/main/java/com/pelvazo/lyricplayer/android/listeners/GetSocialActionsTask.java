/*
 * Background task that fetches one page of likes and comments for the uuid given as the first
 * execute argument. The page size and number come from the constructor. A GetSocialActionsParser
 * is built with a quote format string read from resources. It returns null on any failure, also
 * recording the error code for OAuth failures, and otherwise returns a non-null list.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * @brief Task to handle getting a list of social actions (likes and comments) for the user
 *
 */
public class GetSocialActionsTask extends ApiTask<String, Void, ArrayList<SongboxImageGroupItem>> {

	/**
	 * Set only when an OAuthTokenInvalidException is caught; otherwise it stays at its default of
	 * 0.
	 */
	private int mErrorCode;
	private int mPageNumber;
	private int mPageSize;
	private String mFormatQuotes;

	public GetSocialActionsTask(Context ctx, PelvaZoProtocol protocol, int pageSize, int pageNumber) {
		super(protocol);
		mPageNumber = pageNumber;
		mPageSize = pageSize;
		// The resource string is read at construction, so doInBackground needs no Context.
		mFormatQuotes = ctx.getString(R.string.format_quotes);
	}

	public int getErrorCode() {
	    return mErrorCode;
	}
	
	@Override
	protected ArrayList<SongboxImageGroupItem> doInBackground(String... params) {
		ArrayList<SongboxImageGroupItem> ret = null;
		GetSocialActionsRequest request = new GetSocialActionsRequest(getProtocol(), params[0]);
		request.setItemsPerPage(mPageSize);
		request.setPageNumber(mPageNumber);
		try {
            GetSocialActionsParser parser = new GetSocialActionsParser(mFormatQuotes);
			ret = request.executeRequest(parser);
		} catch (OAuthTokenInvalidException e) {
			Log.e("Could not get good oauth tokens.  Going to login tab");
			mErrorCode = e.getErrorCode();
			// Null signals failure to the caller, as distinct from an empty page.
			return null;
		} catch (Exception e) {
			Log.e("Error getting social actions from backend", e);
			return null;
		}
		// A null result from the request becomes an empty list, so success always returns a list.
		if (ret == null) {
		    ret = new ArrayList<SongboxImageGroupItem>(0);
		}
		return ret;
	}
	
    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_GET_SOCIAL_ACTIONS;
    }
}
