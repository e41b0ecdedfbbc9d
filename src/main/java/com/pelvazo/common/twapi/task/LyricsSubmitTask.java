/*
 * Submits a song's lyrics by POST to the set-lyric API. It turns the timed lines into LRC text,
 * adds the song details, an optional language and the user's display id as URL parameters, and
 * attaches the LRC text as the extra parameter TUNELYRICS. LyricsSubmitParser turns the reply into
 * a CountPair.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserCredentials;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.CountPair;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.twapi.parser.LyricsSubmitParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class LyricsSubmitTask extends XmlNetworkTask<CountPair> {

	/**
	 * Must be non-null, with a non-null line list and song. Both are read in configureRequest
	 * without checks.
	 */
	private SongLyrics lyrics;

	public LyricsSubmitTask(NetworkDataCallback<CountPair> cb, UserSession2 config, SongLyrics theLyrics) {
		super(cb, config);
		this.lyrics = theLyrics;
	}

	@Override
	protected final ApiResultParser<CountPair> getRequestTypeMap() {
		return new LyricsSubmitParser();
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		// build lrc
		String lrcFile = "";
		List<LyricLine> lines = lyrics.getAllLyrics();

		// go through the lines array, find corresponding position ...
		int len = lines.size();
                // Lines keep their list order. Their times are not sorted here.
                for ( int i = 0; i < len ; i++) {
			LyricLine ll = lines.get(i);

			// Do not add empty lyric lines
			if( ll.getLyricString() == null || ll.getLyricString().trim().length() <= 0) continue;

			// The time is in milliseconds and split into minutes, seconds and hundredths. For
			// 83456 ms: min = 83456/60000 = 1, sec = 23456/1000 = 23, msec = 456/10 = 45, which
			// gives [01:23.45].
			String min = String.valueOf( (int) (ll.getPosition() / 60000));
			String sec = String.valueOf( (int) (ll.getPosition() % 60000) / 1000);
			String msec = String.valueOf((int) (ll.getPosition() % 60000 % 1000) / 10);
		
			// Each part is only padded up to two digits. A part that is already longer is not cut,
			// so 100 minutes stays "100".
			while( min.length() < 2 )
				min = "0" + min;

			while( sec.length() < 2 )
				sec = "0" + sec;

			while( msec.length() < 2 )
				msec = "0" + msec;
		
			// Each entry ends with CRLF, so the text sent is [mm:ss.xx]text followed by CRLF for
			// every kept line.
			lrcFile += "[" + min + ":" + sec + "." + msec + "]" + ll.getLyricString() + "\r\n";
		}

		Log.info("About to put TUNELYRICS="+lrcFile);

		Song song = lyrics.getSong();

		// Artist and title are always added. Album is added only when it is non-null, and videoId
		// only when it is not blank.
		url.addParam("artist", song.artist);
		url.addParam("title", song.title);
		if (song.album != null) {
			url.addParam("album", song.album);					
		}
		if (song.youtubeVideoId != null && song.youtubeVideoId.trim().length() > 0) {
			url.addParam("videoId", song.youtubeVideoId);
		}
		// vidSrc is always sent as youtube, whether or not a videoId was added.
		url.addParam("vidSrc", "youtube");

		// Add language only if it was provided
		String language = lyrics.getLanguage();
		// A null or blank language is left out entirely rather than sent empty.
		if ( language != null && language.trim().length() > 0 ) {
			url.addParam("lang", language);
		}

		UserCredentials uc = getApiConfig().getCredentials();
		// Only authenticated credentials add the display id, and it is sent as both tu and user.
		// Otherwise neither parameter is added.
		if (uc.isAuthenticated()) {
			String displayId = uc.getDisplayId();
			url.addParam("tu", displayId);
			url.addParam("user", displayId);
		}

		// The LRC text goes through setExtraParams rather than addParam, so it stays apart from
		// the URL parameters above.
		ArrayList<NameValuePair> extraParams = new ArrayList<NameValuePair>();
		extraParams.add(new BasicNameValuePair("TUNELYRICS", lrcFile));
		url.setExtraParams(extraParams);
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.setLyricUrl;
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		// POST is used, which suits the large LRC body.
		return REQUEST_TYPE.POST;
	}

}
