/*
 * Fetches one page of a user's song history as list rows, optionally narrowed by a filter string
 * set before execution. doInBackground builds the secure query from the user id passed as first
 * parameter, the signed-in user's id, the paging values and the filter. It then runs a GET on the
 * thread-safe client, signed when the protocol has an OAuth consumer. A parser error message or a
 * null parse result is turned into an exception that is caught and logged, so each failure inside
 * the try returns null.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.RecentPlayCountParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class GetUserSongsTask extends ApiTask<String, Void, ArrayList<RecentPlayCountParser.ResponseHolder>> {
	
	/**
	 * Null unless setFilterString is called; the value share is sent as share=true, and anything
	 * else, null included, is sent as the s parameter.
	 */
	private String mFilterString;
	private int mPageNumber;
	private int mPageSize;
	
	public GetUserSongsTask(PelvaZoProtocol protocol, int pageNum, int pageSize) {
		super(protocol);
		
		mPageNumber = pageNum;
		mPageSize = pageSize;
	}
	
	public void setFilterString(String filter) {
		mFilterString = filter;
	}
	
	@Override
	protected ArrayList<RecentPlayCountParser.ResponseHolder> doInBackground(String... params) {
		ArrayList<RecentPlayCountParser.ResponseHolder> data = null;
    	// Read outside the try, so an empty params array throws out of the task instead of
    	// returning null; the same holds for errors while building the URL or request.
    	String userUuid = params[0];
		
		HttpGet get;
		HttpResponse resp;
        InputStream responseStream = null;
        RecentPlayCountParser parser = null;
        HttpClient httpClient;
		
		SecureUrlBuilder b = getUrlBuilder();
		b.append("userUuid", userUuid);
		b.append("profileUuid", getProtocol().getUserUuid());
		b.append("page", mPageNumber);
		b.append("limit", mPageSize);
		
		// we use the share parameter if the filter is "share"
		if("share".equals(mFilterString)) {
			b.append("share", "true");
		} else {
			b.append("s", mFilterString);
		}
        String queryUrl = b.getSecureUrl();
		
	    	
		PelvaZoXAuthConsumer consumer = getProtocol().getConsumer();
		if(consumer != null) {
			get = HttpUtils.getGet(queryUrl, consumer);
		} else {
			get = HttpUtils.getGet(queryUrl, getProtocol().getUserAgent());
		}
     
	    httpClient = (HttpClient) HttpUtils.getThreadSafeClient();        

		try {
			Log.d("GetUserSongs - Querying " + queryUrl);
        	resp = httpClient.execute(get);
	        
	        // now, parse the resultant XML
        	parser = new RecentPlayCountParser();
        	// The parser gets the requested user as its profile id and the protocol's own user as
        	// its user id.
        	parser.setProfileUuid(userUuid);
        	parser.setUserUuid(getProtocol().getUserUuid());
        	responseStream = resp.getEntity().getContent();
        	data = parser.parseForListItems(responseStream);
    		if(StringUtils.hasChars(parser.getErrorMessage())) {
    			HttpException ex = new HttpException(parser.getErrorMessage());
    			throw ex;
    		}
    		if(data == null) {
    			HttpException ex = new HttpException("Empty response from the server.  WTF?");
        		throw ex;
    		}	            
		} catch(Exception ex) {
			Log.e("While attempting to get song history", ex);
			data = null;
		} finally {
			// The parser has closed the response; this call's own client lets go of its connection.
			httpClient.getConnectionManager().shutdown();
		}
		
		return data;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GET_SONGS;
	}
}
