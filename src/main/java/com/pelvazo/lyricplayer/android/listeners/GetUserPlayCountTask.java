/*
 * Fetches one page of a user's ranked play counts from the play-count API in the background and
 * turns each ranked entry into a StandardListItemInfo for a list. The RequestType passed to
 * execute chooses the song or the artist query. Both queries build a signed URL from the page size
 * and page number given to the constructor. They then open a stream, either through the current
 * user's consumer or as a plain HTTP fetch, and hand it to RankedPlayCountParser. A parser error
 * or a null parse becomes an HttpException, which doInBackground logs and turns into a null
 * result.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.parsers.RankedPlayCountParser;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Loads one page of a user's ranked play counts, either by song or by artist,
 * and turns them into list items.
 * Each item's base info holds the following keys:
 * 
 * KEY_SONG - type Song
 * KEY_COUNT - the play count
 * 
 * If the current user isn't logged in and no user uuid is given,
 * the result is null.
 */
public class GetUserPlayCountTask extends AbsAsyncTask<GetUserPlayCountTask.RequestType, Void, ArrayList<StandardListItemInfo>> {
	
	/**
	 * Used to get the User instance, to build the parser and to format the play-count text; it is
	 * stored as given.
	 */
	private Context mContext;
	/**
	 * Sent as the limit and page query parameters of every request; nothing here checks the range,
	 * so the server decides what zero or a negative value means.
	 */
	private int mItemsPerPage;
	private int mPageNumber;
	/**
	 * An empty or null value makes the query fall back to the current user's uuid.
	 */
	private String mUserUuid;
	
	/**
	 * Base-info keys: KEY_SONG holds a Song with only artist and title set, and KEY_COUNT holds
	 * the entry's raw play count.
	 */
	public static final String KEY_SONG = "song";
	public static final String KEY_COUNT = "count";
	
	/**
	 * Chooses the type parameter of the query, "song" or "artist".
	 */
	public static enum RequestType {
		ARTIST, SONG
	}
	
	/**
	 * Constructor
	 * 
	 * @param ctx - the context
	 * @param itemsPerPage - the number of items to get on each page
	 * @param pageNumber - the page number to get
	 * @param userUuid - the user to get the play counts of, or empty for the current user
	 */
	public GetUserPlayCountTask(Context ctx, int itemsPerPage, int pageNumber, String userUuid) {
		super();
		mContext = ctx;
		mItemsPerPage = itemsPerPage;
		mPageNumber = pageNumber;
		mUserUuid = userUuid;
	}
	
	@Override
	protected ArrayList<StandardListItemInfo> doInBackground(
			RequestType... requestType) {
		
		List<RankedPlayCountParser.ResponseHolder> holderResult = null;
		
		try {
			// Only the first execute argument is read, so execute must be given at least one
			// non-null RequestType or this switch throws.
			switch (requestType[0]) {
			case SONG:
				Log.d("PelvaZo", "getUserPlaycounts - FROM API GOT:");
				holderResult = retrieveRankedSongs(mUserUuid);
				break;
			case ARTIST:
				Log.d("PelvaZo", "getUserPlaycounts - FROM API GOT:");
				holderResult = retrieveRankedArtists(mUserUuid);
				break;
			}
		} catch (HttpException e) {
			Log.e( "PUT A MESSAGE HERE", e );
		} catch (IOException e) {
			Log.e( "PUT A MESSAGE HERE", e );
		}
		
		// Null, not an empty list, when nothing came back; a parsed but empty server list gives an
		// empty ArrayList instead.
		ArrayList<StandardListItemInfo> results = null;
		
		if (holderResult != null) {
			results = new ArrayList<StandardListItemInfo>(holderResult.size());
			
			for (RankedPlayCountParser.ResponseHolder rawEntry : holderResult) {
				StandardListItemInfo cooked = new StandardListItemInfo();
				
				// Artist and song rows are converted the same way; for an artist query the title
				// is whatever parseArtistResponse left in songTitle.
				Song song = new Song();
				song.artist = rawEntry.artistName;
				song.title = rawEntry.songTitle;
				cooked.getBaseInfo().put(KEY_SONG, song);
				cooked.getBaseInfo().put(KEY_COUNT, rawEntry.playCount);
				
				// The artist goes in the title row and the song title in text1, while text2 gets
				// the count as the format argument of format_n_plays.
				cooked.getTextItems().put(android.R.id.title, song.artist);
				cooked.getTextItems().put(android.R.id.text1, song.title);
				cooked.getTextItems().put(android.R.id.text2, mContext.getString(R.string.format_n_plays, rawEntry.playCount));
				
				results.add(cooked);
			}
		}
		return results;
	}

	/**
	 * Retrieves a page of ranked songs of the given user,
	 * or of the currently logged in user.
	 * 
	 * @param userUuid - the user's uuid, or empty for the currently logged in user
	 * 
	 * @return the response from the server
	 * 
	 * @throws HttpException to indicate who knows what
	 * @throws IOException to indicate who knows
	 */
	private List<RankedPlayCountParser.ResponseHolder> retrieveRankedSongs(
			final String userUuid) throws HttpException, IOException {
		List<RankedPlayCountParser.ResponseHolder> holdersResult;
		
		// Setup the URL
		User currentUser = User.getInstance(mContext);
		// A request is made only if the current user is verified or an explicit uuid was given;
		// otherwise null is returned without any network access.
		if (currentUser.isVerified() || !TextUtils.isEmpty(userUuid)) {
			SecureUrlBuilder rankedSongsUrl = new SecureUrlBuilder(currentUser,
					AbsAppConfigSettings.getInstance().getApiKey(), 
					AbsAppConfigSettings.getInstance().getApiSecret(),
					UrlServiceApi.API_URL_GET_USER_PLAYCOUNTS);
			
			// The limit is sent as a string, e.g. 25 items per page becomes "25"; userUuid falls
			// back to the current user's uuid when the argument is empty.
			rankedSongsUrl.append("type", "song")
			.append("limit", "" + mItemsPerPage)
			.append("userUuid", TextUtils.isEmpty(userUuid) ? currentUser.getUuid() : userUuid)
			.append("page", mPageNumber);
			
			// The built URL includes whatever SecureUrlBuilder adds from the API key and secret,
			// and it is also written to the debug log.
			String url = rankedSongsUrl.getSecureUrl();
			Log.d("PelvaZo", "Querying " + url);
			// Boom done.  Now try to hit up the server and parse
			// the result
			InputStream stream = null;
			try {
				// A verified user's request goes through the shared thread-safe client with the
				// consumer attached by HttpUtils.getGet; an unverified caller, possible only with
				// an explicit uuid, gets a plain HttpUtils.getHttpStream fetch.
				if (currentUser.isVerified()) {
					HttpGet request = HttpUtils.getGet(url, currentUser.getConsumer());
					HttpClient client = HttpUtils.getThreadSafeClient(); 
					
					HttpResponse response = client.execute(request);
					stream = response.getEntity().getContent();
				} else {
					stream = HttpUtils.getHttpStream(url);
				}

				RankedPlayCountParser parser = new RankedPlayCountParser(mContext);
				holdersResult = parser.parseSongResponse(stream);
				
				// A non-empty parser error message wins over any parsed data, and a null parse
				// with no message is also thrown, so only a real list leaves this block.
				if (StringUtils.hasChars(parser.getErrorMessage())) {
					throw new HttpException(parser.getErrorMessage());
				} else if (holdersResult == null){
					throw new HttpException("Empty response from the server.  WTF?");
				}
				
			} finally {
				// Closing in finally releases the stream when parsing fails or an HttpException is
				// thrown; stream stays null if the request itself failed.
				if (stream != null) {
					stream.close();
				}
			}
		} else {
			holdersResult = null;
		}
		
		return holdersResult;
	}

	/**
	 * Retrieves a page of ranked artists of the given user,
	 * or of the currently logged in user.
	 * 
	 * @param userUuid - the user's uuid, or empty for the currently logged in user
	 * 
	 * @return the response from the server
	 * 
	 * @throws HttpException to indicate who knows what
	 * @throws IOException to indicate who knows
	 */
	private List<RankedPlayCountParser.ResponseHolder> retrieveRankedArtists(
			final String userUuid) throws HttpException, IOException {
		List<RankedPlayCountParser.ResponseHolder> holdersResult;
		
		// Setup the URL
		User currentUser = User.getInstance(mContext);
		// Same flow as retrieveRankedSongs, except that the type is "artist" and the stream goes
		// to parseArtistResponse; the builder variable keeps the name rankedSongsUrl.
		if (currentUser.isVerified() || !TextUtils.isEmpty(userUuid)) {
			SecureUrlBuilder rankedSongsUrl = new SecureUrlBuilder(currentUser,
					AbsAppConfigSettings.getInstance().getApiKey(), 
					AbsAppConfigSettings.getInstance().getApiSecret(),
					UrlServiceApi.API_URL_GET_USER_PLAYCOUNTS);
			
			rankedSongsUrl.append("type", "artist")
			.append("limit", "" + mItemsPerPage)
			.append("userUuid", TextUtils.isEmpty(userUuid) ? currentUser.getUuid() : userUuid)
			.append("page", mPageNumber);
			
			String url = rankedSongsUrl.getSecureUrl();
			Log.d("PelvaZo", "Querying " + url);
			// Boom done.  Now try to hit up the server and parse
			// the result
			InputStream stream = null;
			try {
				if (currentUser.isVerified()) {
					HttpGet request = HttpUtils.getGet(url, currentUser.getConsumer());
					HttpClient client = HttpUtils.getThreadSafeClient(); 
					
					HttpResponse response = client.execute(request);
					stream = response.getEntity().getContent();
				} else {
					stream = HttpUtils.getHttpStream(url);
				}

				RankedPlayCountParser parser = new RankedPlayCountParser(mContext);
				// parseArtistResponse fills the same ResponseHolder type, so doInBackground needs
				// no artist-specific conversion.
				holdersResult = parser.parseArtistResponse(stream);
				
				if (StringUtils.hasChars(parser.getErrorMessage())) {
					throw new HttpException(parser.getErrorMessage());
				} else if (holdersResult == null){
					throw new HttpException("Empty response from the server.  WTF?");
				}
				
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		} else {
			holdersResult = null;
		}
		
		return holdersResult;
	}
}
