/*
 * Fetches one page of a user's songs in the background. It builds a signed URL to the user songs
 * API and issues a GET, signed by the session's verified consumer when there is one.
 * UserSongParser reads the reply into a list of SharedSong. Any failure, including an error text
 * from the server or no entries at all, returns null.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.common.twapi.parser.UserSongParser;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class UserSongsTask extends ApiTask {

	/*****************************************************************
	 *
	 * Attributes
	 * 
	 *****************************************************************/
	private int page;
	/**
	 * page and limit are fixed at construction. The filter may be set with setFilter at any point
	 * before the task runs.
	 */
	private int limit;
	private String filter;

	/*****************************************************************
	 * 
	 * Methods
	 *  
	 *****************************************************************/

	@Override
	protected final Object doInBackground(Object... params) {
		// params must be a String array whose first element is the listener UUID.
		return fetchSongs((String[]) params);
	}

	public UserSongsTask(UserSession2 config, int page, int limit) {
		super (config);
		this.page = page;
		this.limit = limit;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.userSongsUrl;
	}

	public final void setFilter( String filter ) {
		this.filter = filter;
	}

	protected ArrayList<SharedSong> fetchSongs( String... params ) {
		// This value is sent as userUuid and also becomes the parser's viewer name.
		String listener = params[0];
		ArrayList<SharedSong> entries = null;

		SecureUrl url = buildDefaultRequest();
		url.addParam( "userUuid", listener );
		// The session's own UUID is sent as profileUuid and used as the parser's viewer id.
		url.addParam( "profileUuid", getApiConfig().getUuid() );
		url.addParam( "page", page );
		url.addParam( "limit", limit );

		// a "share" filter is sent as share=true, any other value as s
		if ( "share".equals( filter ) ) {
			url.addParam( "share", "true" );
		} else {
			url.addParam( "s", filter );
		}

		// Every parameter is added before the URL string is built, and the GET uses only that
		// string.
		String fnUrl = url.buildSignedUrl();

		PelvaZoXAuthConsumer consumer = getApiConfig().getVerifiedConnection();
		// With a verified consumer the GET is built with that consumer. Without one, a plain GET
		// carrying the session's user agent is used.
		HttpGet getHistory = consumer != null ? HttpUtils.buildGet( fnUrl, consumer ) : HttpUtils.createGet( fnUrl, getApiConfig().getUserAgent() );
		HttpClient httpClient = HttpUtils.createClient();

		try {
			Log.debug( "GetUserSongs - Querying " + fnUrl );
			HttpResponse hr = httpClient.execute( getHistory );

			UserSongParser usp = new UserSongParser();
			usp.setViewerName( listener );
			usp.setViewerId( getApiConfig().getUuid() );

			// The whole response body is handed to the parser as a stream.
			entries = usp.parseUserSongs( hr.getEntity().getContent() );  // we get an input stream from our HttpResponse!

			// A non-empty error text takes priority over any entries. Both this case and null
			// entries are thrown into the catch below.
			if ( StringUtils.isNotEmpty( usp.getErrorText() ) ) {
				throw new HttpException( usp.getErrorText() );
			} else if ( entries == null ) {
				// weird.. it returned no entries.
				throw new HttpException( "Empty response from the server.  WTF?" );
			}

		} catch ( Exception e ) {
			// Every failure collapses to null, and the cause is only logged. An empty but non-null
			// list is still returned as a success.
			Log.verboseWithThrowable( "While attempting to get song history", e );
			entries = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return entries;
	}

}
