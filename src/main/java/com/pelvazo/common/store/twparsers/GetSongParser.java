/*
 * Parses a single-song response, response.song, into one SongInfo. A song whose id string is empty
 * yields null instead, so callers must check the result.
 */
package com.pelvazo.common.store.twparsers;

import com.pelvazo.common.model.SongInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetSongParser extends JSONParser <SongInfo> {

	@Override
	public SongInfo parse(String json) throws JSONException {
		JSONTokener tokener = new JSONTokener(json);
		JSONObject parent = (JSONObject) tokener.nextValue();
		JSONObject response = parent.getJSONObject("response");
		JSONObject songO = response.getJSONObject("song");

		SongInfo song = null;
		// Any other id builds the song; a missing key other than the track still throws
		// JSONException.
		if (!"".equals(songO.getString("id"))) {
			song = new SongInfo();
			song.song_id = songO.getString("id");
			song.title = songO.getString("name");
			song.artist = songO.getString("artist");
			song.artist_id = songO.getString("artist_id");
			song.album = songO.getString("album");
			song.album_id = songO.getString("album_id");
			try {
				song.track_no = songO.getInt("track");
			}
			catch (JSONException e) {
				// no track number returned
				song.track_no = 0; 
			}
			song.album_art_url = songO.getString("image");
			// Only one image URL is read, so it also serves as the thumbnail URL.
			song.album_art_thumb_url = song.album_art_url;
			song.price = songO.getString("price");
			song.sample_url = songO.getString("sample");
		}

		return song;
	}

}
