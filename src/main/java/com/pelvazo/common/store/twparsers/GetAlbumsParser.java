/*
 * Parses a store response listing albums into AlbumInfo objects, one per element of
 * response.albums.album and in the same order. Only album-level fields are filled, and songs are
 * not read here. Every field is required, so one missing key in any element throws JSONException
 * and no partial list is returned.
 */
package com.pelvazo.common.store.twparsers;

import com.pelvazo.common.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAlbumsParser extends JSONParser <List<AlbumInfo>> {

	@Override
	public List<AlbumInfo> parse(String json) throws JSONException {
		JSONTokener tokener = new JSONTokener(json);
		JSONObject parent = (JSONObject) tokener.nextValue();
		JSONObject response = parent.getJSONObject("response");
		JSONObject albumsO = response.getJSONObject("albums");
		JSONArray albumsA = albumsO.getJSONArray("album");

		// An empty album array yields an empty list.
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		for (int i=0; i< albumsA.length(); i++) {
			JSONObject albumO = albumsA.getJSONObject(i);

			AlbumInfo album = new AlbumInfo();
			album.album_id = albumO.getString("id");
			album.album = albumO.getString("name");
			album.artist = albumO.getString("artist");
			album.artist_id = albumO.getString("artist_id");
			album.tracks_num = albumO.getInt("tracks");
			album.album_art_url = albumO.getString("image");
			album.price = albumO.getString("price");

			albums.add(album);
		}

		return albums;
	}

}
