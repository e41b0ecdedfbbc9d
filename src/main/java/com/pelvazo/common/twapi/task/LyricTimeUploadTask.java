/*
 * Uploads a song's timed lyrics with a POST and parses the server's update result.
 * appendParameters renders every non-blank lyric line as a bracketed minutes:seconds.hundredths
 * timestamp followed by its text. It sends that block as the TUNELYRICS form field and puts song,
 * video, language and user details in the query. Callers can use checkLyrics beforehand to test
 * whether the lyrics carry timing.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.twapi.model.LyricUpdateResult;
import com.pelvazo.common.twapi.parser.LyricUpdateResultParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LyricTimeUploadTask extends AbstractNetworkTaskTWXML<LyricUpdateResult> {
	private SongLyrics mLyrics;
	
	public LyricTimeUploadTask(NetworkDataHandler<LyricUpdateResult> listener, PelvaZoProtocol protocol, SongLyrics lyrics) {
		super(listener, protocol);
		mLyrics = lyrics;
	}

	/**
	 * Samples a single line, the third from the end, for the whole set. With 10 lines it tests
	 * index 7, with 2 lines the index clamps to 0, and an empty list returns false.
	 */
	public boolean checkLyrics() {
		List<LyricLine> lyricLines = mLyrics.getAllLyrics();
		int lSize = lyricLines.size();
		if (lSize <= 0) {
			return false;
		}
		int lTest = lSize - 3;
		if (lTest < 0) {
			lTest = 0;
		}
		return lyricLines.get(lTest).hasTiming();
	}
	

	@Override
	protected ApiXmlRootParser<LyricUpdateResult> getParser() {
		return new LyricUpdateResultParser();
	}

	@Override
	protected void appendParameters(SecureUrlBuilder urlBuilder) {
	    List<LyricLine> lyricLines = mLyrics.getAllLyrics();

	    int lSize = lyricLines.size();
	    String tuneLyrics = "";
	    
	    for (int i=0; i < lSize; i++) {
	    	LyricLine line = lyricLines.get(i);
	    	if (line.getLyricString() == null || line.getLyricString().trim().length() <= 0) {
	    		continue;
	    	}
	    	// Positions are treated as milliseconds: 83456 gives minutes 1, seconds 23456/1000 =
	    	// 23 and hundredths 456/10 = 45, written as [01:23.45].
	    	String minutes = String.valueOf((int) (line.getPosition() / 60000));
	    	String seconds = String.valueOf( ((int) (line.getPosition() % 60000)) / 1000);
	    	String hundredths = String.valueOf((  ((int) ((line.getPosition()%60000) % 1000)) / 10));
	    	
	    	while(minutes.length()<2) minutes="0"+minutes;
	    	while(seconds.length()<2) seconds="0"+seconds;
	    	while(hundredths.length()<2) hundredths="0"+hundredths;
	    	
	    	// Padding only reaches two digits, so 100 minutes or more prints wider; each line ends
	    	// in CRLF.
	    	tuneLyrics += "[" + minutes + ":" + seconds + "." + hundredths + "]" + line.getLyricString() + "\r\n";
	    	
	    }
	    
        Log.v("About to put TUNELYRICS=" + tuneLyrics);


	    Song song = mLyrics.getSong();
	    urlBuilder.append("artist", song.artist);
        urlBuilder.append("title", song.title);
        if (song.album != null) {
        	urlBuilder.append("album", song.album);
        }
        if (song.youtubeVideoId != null && song.youtubeVideoId.trim().length() > 0) {
        	urlBuilder.append("videoId", song.youtubeVideoId);
        }
        // vidSrc is always youtube, even when no videoId was added above.
        urlBuilder.append("vidSrc", "youtube");
        
        // TODO: accept a language code value passed into this method.
        String languageCode = mLyrics.getLanguage();
        if (languageCode != null && languageCode.trim().length() > 0) {
        	urlBuilder.append("lang", languageCode);
        }

	    PelvaZoUser user = getProtocol().getUser();
        // The same uuid is sent under both tu and user; without one, neither parameter appears.
        if (user.hasUuid()) {
        	String uuid = user.getUuid();
        	urlBuilder.append("tu", uuid);
        	urlBuilder.append("user", uuid);
        }
        ArrayList<NameValuePair> postVars = new ArrayList<NameValuePair>();
    	postVars.add(new BasicNameValuePair("TUNELYRICS",tuneLyrics));    
    	urlBuilder.setPostVars(postVars);
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_SET_LYRIC;

	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.POST;
	}
}
