/*
 * Supplies the per-item content that the base search suggestion provider needs: the provider
 * authority from a string resource, plus an icon and two text rows for each kind of search item.
 */
package com.pelvazo.lyricplayer.android.search;

import com.pelvazo.common.Assert;
import com.pelvazo.common.media.search.AbsMediaSearchSuggestionProvider;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.lyricplayer.library.R;

public class MediaSearchSuggestionProvider extends
		AbsMediaSearchSuggestionProvider {

	@Override
	protected String getAuthority() {
		return getContext().getString(
				R.string.media_search_suggestion_provider_authority);
	}

	@Override
	protected int getIcon(MediaSearchItems.AbsItem item) {
		// Stays 0 for an unrecognized item type after the assertion.
		int iconRes = 0;
		// Artists and albums share the album icon, and songs and playlists share the song icon.
		if (item instanceof MediaSearchItems.Artist) {
			iconRes = R.drawable.icon_generic_album_list_dark;
		} else if (item instanceof MediaSearchItems.Album) {
			iconRes = R.drawable.icon_generic_album_list_dark;
		} else if (item instanceof MediaSearchItems.Song) {
			iconRes = R.drawable.icon_generic_song_list_dark;
		} else if (item instanceof MediaSearchItems.Playlist) {
			iconRes = R.drawable.icon_generic_song_list_dark;
		} else {
			Assert.ASSERT();
		}
		return iconRes;
	}

	@Override
	protected String getFirstRow(MediaSearchItems.AbsItem item) {
		String result = "";
		// Any item with a title is shown by that raw title; unlike the results list, "<unknown>"
		// is not replaced here.
		if (item instanceof MediaSearchItems.AbsDbItem) {
			result = ((MediaSearchItems.AbsDbItem) item).getTitle();
		} else {
			Assert.ASSERT();
		}
		return result;
	}

	@Override
	protected String getSecondRow(MediaSearchItems.AbsItem item) {
		String result = "";
		if (item instanceof MediaSearchItems.Artist) {
			result = "";
		} else if (item instanceof MediaSearchItems.Album) {
			result = ((MediaSearchItems.Album) item).getArtist();
		} else if (item instanceof MediaSearchItems.Song) {
			// For example, artist "A" and album "B" give "A - B".
			result = ((MediaSearchItems.Song) item).getArtist() + " - "
					+ ((MediaSearchItems.Song) item).getAlbum();
		} else if (item instanceof MediaSearchItems.Playlist) {
			final int numSongs = ((MediaSearchItems.Playlist) item).getNumberOfSongs();
			// The count selects the plural form and also fills the number in the text.
			result = getContext().getResources().getQuantityString(
					R.plurals.N_songs, numSongs, numSongs);
		} else {
			Assert.ASSERT();
		}
		return result;
	}

}
