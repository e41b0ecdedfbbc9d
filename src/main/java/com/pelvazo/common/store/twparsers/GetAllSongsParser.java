/*
 * Parses a flat song listing, response.track, into SongInfo objects in response order, each
 * carrying its own album, artist and sample details. All fields except the track number are
 * required. A missing one throws JSONException, and the whole list is lost.
 */
package com.pelvazo.common.store.twparsers;

import com.pelvazo.common.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAllSongsParser extends JSONParser <List<SongInfo>> {

	@Override
	public List<SongInfo> parse(String json) throws JSONException {
		JSONTokener tokener = new JSONTokener(json);
		JSONObject parent = (JSONObject) tokener.nextValue();
		JSONObject songsO = parent.getJSONObject("response");
		JSONArray songsA = songsO.getJSONArray("track");

		// An empty track array gives an empty list rather than null.
		List<SongInfo> songs = new ArrayList<SongInfo>();
		for (int i=0; i < songsA.length(); i++) {
			JSONObject songO = songsA.getJSONObject(i);

			SongInfo song = new SongInfo();
			song.song_id = songO.getString("id");
			song.title = songO.getString("name");
			song.artist = songO.getString("artist");
			song.album = songO.getString("album");
			song.album_id = songO.getString("album_id");
			try {
				// A missing or non-numeric track value becomes 0 instead of failing the parse, so
				// these songs sort first by track number.
				song.track_no = songO.getInt("track");
			}
			catch (JSONException e) {
				// no track number returned
				song.track_no = 0;
			}
			song.artist_id = songO.getString("artist_id");
			song.album_art_url = songO.getString("image");
			song.price = songO.getString("price");
			song.sample_url = songO.getString("sample");

			songs.add(song);
		}

		return songs;
	}

}
