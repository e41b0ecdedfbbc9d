/*
 * Retrieves one page of a user's ranked play counts, either per artist or per song, and returns
 * the parsed rows. doInBackground takes the kind from its first parameter and calls
 * retrieveRanked. That method refuses unverified users, builds the secure query URL, and fetches
 * it signed with the protocol's OAuth consumer when there is one, or plain with the user agent
 * otherwise. It then picks the artist or song parser. The error code left in mErrorCode, from the
 * auth check or the parser, is read afterwards through getErrorCode.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.RankedPlayCountParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class GetUserPlayCountTask extends ApiTask<GetUserPlayCountTask.RequestType, Void, List<RankedPlayCountParser.ResponseHolder>> {
	private int mItemsPerPage;
	private int mPageNumber;
	/**
	 * Stays 0 unless retrieveRanked sets it, so an exception before the auth check or the parse
	 * leaves it at its earlier value.
	 */
	private int mErrorCode;
	private String mUserUuid;

	
	public enum RequestType {
		ARTIST,
		SONG
	}
	
	public GetUserPlayCountTask(PelvaZoProtocol protocol, int perPage, int pageNum, String uuid) {
		super(protocol);
		mItemsPerPage = perPage;
		mPageNumber = pageNum;
		mUserUuid = uuid;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	@Override
	protected List<RankedPlayCountParser.ResponseHolder> doInBackground(RequestType... params) {
	    List<RankedPlayCountParser.ResponseHolder> userPlayCountRanks = null;
		try {
			Log.d("PelvaZo", "getUserPlaycounts - FROM API GOT:");
			// Any exception, including one from an empty params array, is caught below, and the
			// task then returns null.
			userPlayCountRanks = retrieveRanked(mUserUuid, params[0],false);
			
		} catch (Exception e) {
			Log.e("GetUserPlayCountTask exception", e);			
        }
		
        return userPlayCountRanks;
	}
	
	private List<RankedPlayCountParser.ResponseHolder> retrieveRanked(String userUuid, RequestType type, boolean oauthHeaders) throws HttpException, IOException, OAuthTokenInvalidException {
		PelvaZoUser curUser = getProtocol().getUser();
	    // Unverified users get OAUTH_REQUIRED and a null result without any network request.
	    if(!curUser.isVerified()) {
	    	mErrorCode = ApiErrorCode.OAUTH_REQUIRED.getCode();
	    	return null;
	    }

	    // build the query URL from pieces ...
    	SecureUrlBuilder b = getUrlBuilder();
	    if(type == RequestType.ARTIST) {
	    	b.append("type", "artist");
	    } else if(type == RequestType.SONG) {
	    	b.append("type", "song");
	    }
	    // With perPage 25 and pageNum 2 the query carries limit=25 and page=2.
	    b.append("limit", mItemsPerPage + "");
	    b.append("userUuid", userUuid);
	    b.append("page", mPageNumber);

	    String queryUrl = b.getSecureUrl();
	    Log.d("PelvaZo", "Querying " + queryUrl );
	    
	    // use this stream for the response
	    InputStream userPlaycounts = null;
    	List<RankedPlayCountParser.ResponseHolder> results = null;
	    try {
	    	PelvaZoXAuthConsumer consumer = getProtocol().getConsumer();
			if(consumer != null) {
				HttpGet get = HttpUtils.getGet(queryUrl, consumer);
				HttpClient httpClient = (HttpClient)HttpUtils.getThreadSafeClient();
				HttpResponse resp = httpClient.execute(get);
				HttpEntity entity = resp.getEntity();
				userPlaycounts = entity.getContent();
			} else {
				userPlaycounts = HttpUtils.getHttpStream(queryUrl, getProtocol().getUserAgent());
			}
	        
	        // now, parse the resultant XML
	        RankedPlayCountParser parser = new RankedPlayCountParser();
	        if(type == RequestType.ARTIST) {
	        	results = parser.parseArtistResponse(userPlaycounts);
	        } else if(type == RequestType.SONG) {
	        	results = parser.parseSongResponse(userPlaycounts);
	        }
	        // Copied from the parser after either parse, replacing any earlier code.
	        mErrorCode = parser.getErrorCode();
	            
	    } finally {
	    	// clean up the stream, if opened
	        if(userPlaycounts != null) {
	            // Closing in finally releases the stream even when parsing throws; an IOException
	            // from close itself reaches the catch in doInBackground.
	            userPlaycounts.close();
	        }
	    }
	    
	    return results;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GET_USER_PLAYCOUNTS;
	}
}
