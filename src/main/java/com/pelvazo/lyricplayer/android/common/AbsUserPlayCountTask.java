/*
 * Fetches one page of a user's ranked play counts, by artist or by song, as a UserTask.
 * doInBackground builds a URL with SecureUrlBuilder from the constructor's uuid, type, page and
 * page size plus the app credentials from AbsAppConfigSettings. It sends a GET built by HttpUtils
 * with the stored consumer and hands the response stream to RankedPlayCountParser, using the parse
 * method that matches the type. It returns the parsed list of ResponseHolder, or null when a
 * protocol or I/O error occurs.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.lyricplayer.android.parsers.RankedPlayCountParser;
import com.pelvazo.lyricplayer.android.parsers.RankedPlayCountParser.ResponseHolder;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * Retrieves the play counts for the specified user, based on type of ranking provided.
 *
 */
public abstract class AbsUserPlayCountTask extends UserTask<Void, Void, List<ResponseHolder>> {
	
	/**
	 * Class to specify what type of play counts we want.
	 */
	public enum PlayCountType {
		/**
		 * getType returns this string, which is sent as the type query parameter.
		 */
		ARTIST("artist"),
		SONG("song");
		
		private String mValue;
		private PlayCountType(String type) {
			mValue = type;
		}
		public String getType() {
			return mValue;
		}
	}
	
	private Context mContext;
	private String mUuid;
	private PlayCountType mType;
	/**
	 * Sent unchanged as the limit and page parameters; no range checks are made here.
	 */
	private int mPage;
	private int mPageSize;
	private AbsOAuthConsumer mConsumer;
	
	/**
	 * Constructs the UserPlayCountTask
	 * 
	 * @param ctx application context
	 * @param consumer OAuth consumer used to sign the request
	 * @param uuid the user whose play counts are retrieved
	 * @param type ranking that we'd like to get
	 * @param page the page of results that we'd like to retrieve
	 * @param pageSize the page size
	 */
	public AbsUserPlayCountTask(Context ctx, AbsOAuthConsumer consumer, String uuid, PlayCountType type, int page, int pageSize) {
		mConsumer = consumer;
		mContext = ctx;
		mUuid = uuid;
		mType = type;
		mPage = page;
		mPageSize = pageSize;
	}
	
	@Override
	protected List<ResponseHolder> doInBackground(Void... params) throws Exception {
		SecureUrlBuilder b = new SecureUrlBuilder(User.getInstance(mContext),
				   AbsAppConfigSettings.getInstance().getApiKey(),
		           AbsAppConfigSettings.getInstance().getApiSecret(),
		           UrlServiceApi.API_URL_GET_USER_PLAYCOUNTS);
		// A null type throws NullPointerException here, before any request is sent.
		b.append("type", mType.getType()).append("limit", mPageSize).
		  append("userUuid", mUuid).append("page", mPage);
		String queryUrl = b.getSecureUrl();
		HttpGet httpGet = HttpUtils.getGet(queryUrl, mConsumer);
		HttpClient httpClient = HttpUtils.getThreadSafeClient();
		List<ResponseHolder> result = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			RankedPlayCountParser rpcp = new RankedPlayCountParser(mContext);
			switch (mType){
			case ARTIST:
				// Only the branch that matches mType reads the response entity stream.
				result = rpcp.parseArtistResponse(response.getEntity().getContent());
				break;
			case SONG:
				result = rpcp.parseSongResponse(response.getEntity().getContent());
				break;
			}
			if(StringUtils.hasChars(rpcp.getErrorMessage())) {
				throw new HttpException(rpcp.getErrorMessage());
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O errors return null instead of throwing; other exceptions, including
			// the HttpException thrown above, propagate out of doInBackground.
			Log.e("While attempting to get ranked artists", e);
			return null;
		} catch (IOException e) {
			Log.e("While attempting to get ranked artists", e);
			return null;
		}
		// The result is set by the case that matches the type; the switch covers both enum values.
		return result;
	}
	
}
