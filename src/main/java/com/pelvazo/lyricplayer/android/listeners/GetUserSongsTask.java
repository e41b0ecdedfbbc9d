/*
 * Fetches one page of a user's song list from the songs API for a verified current user and
 * returns the parsed RecentPlayCountParser entries. The uuid to look up is the first execute
 * argument, while the page, the page size and the optional filter come from the constructor and
 * setFilterString. setFilterString must be called before execute to have any effect. The request
 * is always signed with the current user's consumer, and any failure, including a parser error, is
 * logged and returns null.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.parsers.RecentPlayCountParser;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class GetUserSongsTask extends AbsAsyncTask<String, Void, ArrayList<RecentPlayCountParser.ResponseHolder>> {
	
	private Context mContext;
	private int mPageNumber;
	private int mPageSize;
	private String mFilterString;
	
	public GetUserSongsTask(Context ctx, final int pageNumber, final int pageSize) {
		super();
		mContext =ctx;
		mPageNumber = pageNumber;
		mPageSize = pageSize;
	}
	
	/**
	 * @param filterString the search term, or 'share' for shared songs
	 */
	public void setFilterString(final String filterString) {
		mFilterString = filterString;
	}
	
	@Override
	protected ArrayList<RecentPlayCountParser.ResponseHolder> doInBackground(
			String... args) {

		final User user = User.getInstance(mContext);
		// Without a verified user no request is made and the result is null.
		if (!user.isVerified()) {
			return null;
		}

		final SecureUrlBuilder rankedSongsUrl = 
			new SecureUrlBuilder(user, AbsAppConfigSettings.getInstance().getApiKey(), 
					AbsAppConfigSettings.getInstance().getApiSecret(), UrlServiceApi.API_URL_GET_SONGS);
		
		// args[0] is the user whose songs are listed, and profileUuid is always the current user's
		// uuid.
		rankedSongsUrl.append("userUuid", args[0])
			.append("profileUuid", user.getUuid())
			.append("page", mPageNumber)
			.append("limit", mPageSize);
		
		// The literal "share" sends the share flag instead of a search term; any other value, even
		// null when setFilterString was never called, is passed as s.
		if ("share".equals(mFilterString)) {
			rankedSongsUrl.append("share", "true");
		} else {
			rankedSongsUrl.append("s", mFilterString);
		}
		
		final String url = rankedSongsUrl.getSecureUrl();
		final HttpGet request = HttpUtils.getGet(url, user.getConsumer());

		final HttpClient client = HttpUtils.getThreadSafeClient();
		try {
			Log.d("GetUserSongs - " + "Querying " + url);
			HttpResponse response = client.execute(request);

			RecentPlayCountParser parser = new RecentPlayCountParser();
			ArrayList<RecentPlayCountParser.ResponseHolder> results = parser.parseForListItems(response.getEntity().getContent());
			
			// A parser error message takes precedence over the parsed list, and a null list
			// without a message is also turned into an exception.
			if (StringUtils.hasChars(parser.getErrorMessage())) {
				throw new HttpException(parser.getErrorMessage());
			} else if (results == null){
				throw new HttpException("Empty response from the server.  WTF?");
			}
			
			return results;
		} catch (Exception e) {
			Log.e("While attempting to get song history", e);
			return null;
		}
	}
}
