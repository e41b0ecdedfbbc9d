/*
 * Parses a store response holding one album and its track list into an AlbumInfo. The album's
 * songs array carries one SongInfo per track, in response order. The JSON must be an object with
 * response.album and album.songs.song. A missing required key raises JSONException from the
 * org.json getters, and a non-object top level fails the cast with ClassCastException.
 */
package com.pelvazo.common.store.twparsers;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAlbumParser extends JSONParser <AlbumInfo> {

	@Override
	public AlbumInfo parse(String json) throws JSONException {
		JSONTokener tokener = new JSONTokener(json);
		JSONObject parent = (JSONObject) tokener.nextValue();
		JSONObject response = parent.getJSONObject("response");
		JSONObject albumO = response.getJSONObject("album");
		JSONObject songs = albumO.getJSONObject("songs");
		JSONArray tracksA = songs.getJSONArray("song");

		AlbumInfo album = new AlbumInfo();
		album.album_id = albumO.getString("id");
		album.album = albumO.getString("name");
		album.artist = albumO.getString("artist");
		album.artist_id = albumO.getString("artist_id");

		album.tracks_num = albumO.getInt("tracks");
		album.album_art_url = albumO.getString("image");
		album.price = albumO.getString("price");
		
		ArrayList<SongInfo> tracks = new ArrayList<SongInfo>();
		for (int i=0; i< tracksA.length(); i++) {
			JSONObject trackO = tracksA.getJSONObject(i);

			SongInfo track = new SongInfo();
			track.song_id = trackO.getString("id");
			track.track_no = trackO.getInt("track");
			track.title = trackO.getString("name");
			// Album-level artist and name are copied in first, so each track carries them even
			// though the track JSON is read field by field below.
			track.artist = album.artist;
			track.album = album.album;
			try {
				track.artist = trackO.getString("artist");
			}
			catch (JSONException e) {
				// artist not returned -- use album artist
				track.artist = album.artist;
			}
			// Price and sample are required per track; a track lacking either aborts the whole
			// album parse.
			track.price = trackO.getString("price");
			track.sample_url = trackO.getString("sample");

			tracks.add(track);
		}

		// Converts the list into the fixed array that AlbumInfo.songs holds; an empty song array
		// gives a zero-length array, not null.
		album.songs = tracks.toArray(new SongInfo[tracks.size()]);
		
		return album;
	}

}
