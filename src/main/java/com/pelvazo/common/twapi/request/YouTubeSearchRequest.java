/*
 * Looks up YouTube videos for a song through the service's video endpoint, either by a known video
 * id or by artist and optional title. The number of results is capped by max_results, and the
 * parsed list is returned on the calling thread.
 */
package com.pelvazo.common.twapi.request;

import android.text.TextUtils;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.YoutubeResultListParser;

import java.util.ArrayList;

public class YouTubeSearchRequest extends ApiRequest<ArrayList<YouTubeVideo>> {

	public YouTubeSearchRequest(PelvaZoProtocol protocol) {
		super(protocol);
	}

	public ArrayList<YouTubeVideo> searchFor(String artist, String title, int max_results, String youtube_id) throws Exception, CommunicationException {
		
		SecureUrlBuilder params = this.createUrlBuilder(UrlServiceApi.API_URL_GET_YOUTUBE_VIDEO);
		
		// a known video id takes precedence over an artist/title search
		if (!TextUtils.isEmpty(youtube_id)) {
			params.append("videoID", youtube_id);			
		} else {
			// TextUtils.isEmpty treats null and "" alike; the artist is added even when empty,
			// while an empty title is left out.
			params.append("artist", artist);
			if (!TextUtils.isEmpty(title)) {
				params.append("title", title);
			}
		}
		params.append("max", max_results);
		params.append("conn", 1);
		params.append("format", 6); 

		ApiResult<ArrayList<YouTubeVideo>> result =  executeRequest(params,new YoutubeResultListParser());
		
		// Only the parsed data is returned; the result's success flag and error code are not
		// passed on to the caller.
		ArrayList<YouTubeVideo> items = result.getResultData();

		return items;
	}

}
