/*
 * Parses a listener's profile into a ListenerProfileInfo wrapped in an ApiResult. onRootElement
 * binds one listener per child of the root. Scalar values such as uuid, the counts and the fan and
 * muse flags are written straight into the result data. The top_artists, top_songs and shares
 * sections each get their own listener paths. The lists and current items declared here are shared
 * with those package listeners while a section is being parsed.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.ArrayList;

public final class ListenerProfileParser extends ApiResultParser {

	// the following lists are to store temporary values for the result
	ArrayList<String> topArtists = null;
	ArrayList<ListenerSong> topSongs = null;
	ArrayList<SongboxListItemInfo> shares = null;

	// the items currently being parsed, added to the lists when they end
	ListenerSong currentSong = null;
	SongboxListItemInfo currentShare = null;

	@Override
	protected final Object createResult() {
		return new ApiResult<ListenerProfileInfo>(new ListenerProfileInfo());
	}
	
	@Override
	protected final void onRootElement(RootElement root) {				
		root.getChild("uuid").setEndTextElementListener( new ListenerUuidListener(this) );
		root.getChild("handle").setEndTextElementListener( new ListenerHandleListener(this) );
		root.getChild("user_thumb").setEndTextElementListener( new UserThumbListener(this) );
		root.getChild("profile_note").setEndTextElementListener( new ProfileNoteListener(this) );

		// The five location children are each bound to their own listener and only match inside
		// location.
		final Element location = root.getChild("location");
		location.getChild("country").setEndTextElementListener( new CountryListener(this) );
		location.getChild("country_name").setEndTextElementListener( new CountryNameListener(this) );
		location.getChild("region").setEndTextElementListener( new RegionListener(this) );
		location.getChild("city").setEndTextElementListener( new CityListener(this) );
		location.getChild("custom").setEndTextElementListener( new CustomLocationListener(this) );			
		
		root.getChild("total_plays").setEndTextElementListener(new TotalPlaysListener(this) );
		root.getChild("fans").setEndTextElementListener( new FansListener(this) );
		root.getChild("muses").setEndTextElementListener( new MusesListener(this) );
		root.getChild("total_shares").setEndTextElementListener( new TotalSharesListener(this) );
		root.getChild("is_muse").setEndTextElementListener( new IsMuseListener(this) );
		root.getChild("is_fan").setEndTextElementListener( new IsFanListener(this) );
								
		// A start listener and an end listener bracket the section, and each artist's text is
		// handled between them.
		Element top_artists = root.getChild("top_artists");
		top_artists.setStartElementListener( new TopArtistsStartListener(this) );
		top_artists.setEndElementListener( new TopArtistsEndListener(this) );				
		top_artists.getChild("artist").setEndTextElementListener( new TopArtistListener(this) );
		
		// Each song under shares gets its own start listener. Owner, artist, title, likes,
		// comments, the nested shares and media_url are bound relative to that song, so they fire
		// only inside shares/song.
		final Element sharesElement = root.getChild("shares");
		sharesElement.setStartElementListener( new SharesStartListener(this));
		
		final Element songSharesElement = sharesElement.getChild("song");
		songSharesElement.setStartElementListener( new ShareSongStartListener(this) );

		songSharesElement.getChild("owner").setStartElementListener( new ShareOwnerListener(this) );
		songSharesElement.getChild("artist").setEndTextElementListener( new SongArtistListener(this) );
		songSharesElement.getChild("title").setEndTextElementListener( new SongTitleListener(this) );

		songSharesElement.getChild("likes").setStartElementListener( new ShareLikesListener(this) );
		songSharesElement.getChild("comments").setStartElementListener( new ShareCommentsListener(this) );
		// This nested shares element reads a count at start and has one handle child per resharing
		// user. It is bound apart from the root-level shares.
		final Element sharesSharesElement = songSharesElement.getChild("shares");
		sharesSharesElement.setStartElementListener( new ShareResharesListener(this) );
		sharesSharesElement.getChild("handle").setTextElementListener( new ShareHandleListener(this) );
		songSharesElement.getChild("media_url").setEndTextElementListener( new MediaUrlListener(this) );

		// top_songs/song is a different path from shares/song, so the listeners of the two song
		// elements do not overlap.
		Element top_songs = root.getChild("top_songs");
		top_songs.setStartElementListener( new TopSongsStartListener(this) );
		top_songs.setEndElementListener( new TopSongsEndListener(this) );	
		Element song = top_songs.getChild("song");
		song.setStartElementListener( new TopSongStartListener(this) );				
		// name gets a StartElementListener, so its data comes from attributes rather than text.
		song.getChild("name").setStartElementListener( new TopSongNameListener(this) );
		song.getChild("album_art").setEndTextElementListener( new AlbumArtListener(this) );
		song.setEndElementListener( new TopSongEndListener(this) );								

	}
}
