/*
 * Lists songs for an artist, album or playlist, with the query and display coming from
 * AbsSongsListActivity. The setArguments overloads write the artist and album keys into the
 * fragment bundle. The analytics screen is chosen from whichever id is positive.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Bundle;

import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.IFragmentMenuListener;

import java.util.ArrayList;

public class SongsListActivity extends AbsSongsListActivity implements IFragmentMenuListener {

	/**
	 * Album id 0 and a null album name mean an artist-only listing.
	 */
	public void setArguments(int artistId, String artistName) {
		setArguments(artistId, artistName, 0, null);
	}

	public void setArguments(int artistId, String artistName, int albumId, String albumName) {
		Bundle b = new Bundle( );
		b.putInt("artist_id", artistId);
		b.putString("artist", artistName);
		b.putInt("album_id", albumId);
		b.putString("album", albumName);
		setArguments(b);
	}

	@Override
	public ArrayList<PopupMenuItem> createMenuItems() {
		// An empty list when songs are shown and null when there are none, so the caller can tell
		// both cases apart.
		boolean hasMusic = getListAdapter( ) != null && getListAdapter( ).getCount( ) > 0;
		return hasMusic ? new ArrayList<PopupMenuItem>( ) : null;
	}

	@Override
	public boolean onMenuItemSelected(long itemId) {
		switch ((int) itemId) {
		}
		return false;
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		// The first positive id wins, in the order playlist, album, artist. For example, album 3
		// with artist 9 gives MY_MUSIC_ALBUM_SONGS, and no positive id gives MY_MUSIC_SONGS.
		return getPlaylistId() > 0 ? PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_PLAYLIST_SONGS :
				getAlbumId() > 0 ? PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_ALBUM_SONGS :
				getArtistId() > 0 ? PelvaZoAnalytics.TwAnalyticScreen.ARTIST_ALL_SONGS : 
					PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_SONGS;
	}
	
	
}
