/*
 * Parses a category search XML response into a single CatSearchResult by registering android.sax
 * listeners on each category container, its item elements and their children. The start listener
 * on an item element creates the matching result object and stores it in mCurrentResult. It also
 * adds that object to the combined list, to its category list and to the returned categories.
 * Listeners on the item's children then fill in that same object, and most of them first check its
 * runtime type. Listeners on the container elements read a hasMore attribute and record in mResult
 * which categories report more results.
 */
package com.pelvazo.lyricplayer.android.search;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.Album;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.Artist;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.ArtistSong;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.Hashtag;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.Lyric;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.TitleAndArtistData;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.Track;
import com.pelvazo.lyricplayer.android.search.CatSearchResult.User;

import org.xml.sax.Attributes;

public class CatSearchParser extends ApiXmlRootParser<CatSearchResult> {
	
	// Attribute names from returned XML
	private static final String ID_ATTR = "id";
	private static final String PLAYCOUNT_ATTR = "playcount";
	private static final String SCORE_ATTR = "score";
	/**
	 * Only the hashtag song element reads history_id, artist, likes and comments as attributes.
	 * Only the hashtag comment element reads handle and uuid as attributes. A user's handle and
	 * uuid arrive as child element text instead.
	 */
	private static final String HISTORY_ID_ATTR = "history_id";
	private static final String ARTIST_ATTR = "artist";
	private static final String LIKES_ATTR = "likes";
	private static final String COMMENTS_ATTR = "comments";
	private static final String HANDLE_ATTR = "handle";
	private static final String UUID_ATTR = "uuid";

	// Hold result
	private CatSearchResult mResult = new CatSearchResult();
	
	/**
	 * Holds the item whose child elements are being read. Every item start listener replaces it,
	 * and it stays null until the first item element starts. All child listeners share it, so a
	 * child can only be attributed to the item whose start tag came last.
	 */
	private CatSearchResult.BaseResult mCurrentResult;
	
	@Override
	protected ApiResult<CatSearchResult> createResultInstance()
	{
		// Wraps the mResult built by the field initializer, so the listeners below fill the object
		// this result carries. Nothing here clears mResult, so a parser instance collects
		// everything into that one object.
		return new ApiResult<CatSearchResult>(mResult);
	}
	
	/**
	 * android.sax matches listeners by the full element path from the root. So names reused under
	 * several parents, such as title, artist or art, get their own Element and listener per
	 * parent.
	 */
	@Override
	protected void setRootChilds(RootElement root)
	{
		// Hierarchy
		Element artists = root.getChild("artists");
		// This path, artists/artist, is a top-level artist item. It is separate from the artist
		// child under album, track, lyric and artistsong, which only carries a name and id for
		// another item.
		Element artist = artists.getChild("artist");
		Element artistName = artist.getChild("name");
		Element artistArt = artist.getChild("art");
		
		Element albums = root.getChild("albums");
		Element album = albums.getChild("album");
		Element albumTitle = album.getChild("title");
		Element albumArtist = album.getChild("artist");
		Element albumArt = album.getChild("art");
		
		Element tracks = root.getChild("tracks");
		Element track = tracks.getChild("track");
		Element trackTitle = track.getChild("title");
		Element trackArtist = track.getChild("artist");
		Element trackArt = track.getChild("art");
		
		Element lyrics = root.getChild("lyrics");
		Element lyric = lyrics.getChild("lyric");
		Element lyricTitle = lyric.getChild("title");
		Element lyricArtist = lyric.getChild("artist");
		Element lyricArt = lyric.getChild("art");
		Element lyricLine = lyric.getChild("line");
		
		Element users = root.getChild("users");
		Element user = users.getChild("user");
		// User fields come from element text, not attributes. The user's picture arrives as
		// user_thumb rather than art.
		Element handle = user.getChild("handle");
		Element uuid = user.getChild("uuid");
		Element thumb = user.getChild("user_thumb");
		
		Element hashtags = root.getChild("hashtags");
        Element hashtag = hashtags.getChild("hashtag");
        Element comment = hashtag.getChild("comment");
        Element song = hashtag.getChild("song");
        Element hashtagArt = hashtag.getChild("art");
        
        Element artistSongs = root.getChild("artistsongs");
        Element artistSong = artistSongs.getChild("artistsong");
        Element aSTitle = artistSong.getChild("title");
        Element aSArtist = artistSong.getChild("artist");
        Element aSArt = artistSong.getChild("art");
        
		// Art listener
		EndTextElementListener artListener = new EndTextElementListener() {
			// Unlike the other child listeners, this one has no type check. It relies on every art
			// element sitting under an item element whose start listener has already set
			// mCurrentResult.
			public void end(String body) {
				mCurrentResult.setArt(body);
			}
		};
		artistArt.setEndTextElementListener(artListener);
		albumArt.setEndTextElementListener(artListener);
		trackArt.setEndTextElementListener(artListener);
		lyricArt.setEndTextElementListener(artListener);
		hashtagArt.setEndTextElementListener(artListener);
		aSArt.setEndTextElementListener(artListener);
		
		// Artist listeners
		TextElementListener artistListener = new TextElementListener() {
			@Override
			public void end(String body) {
				// The type check keeps the listener from writing to a Hashtag or User if the same
				// path were ever shared. Only title-and-artist results take an artist name.
				if ( mCurrentResult instanceof TitleAndArtistData )
				{
					TitleAndArtistData data = (TitleAndArtistData)mCurrentResult;
					data.setArtistName(body);
				}
			}

			@Override
			public void start(Attributes attributes) {
				if ( mCurrentResult instanceof TitleAndArtistData )
				{
					TitleAndArtistData data = (TitleAndArtistData)mCurrentResult;
					// The id is read at the start tag and the name at the end tag. A missing id
					// attribute gives null from getValue, and that null is stored as the artist
					// id.
					data.setArtistId(attributes.getValue(ID_ATTR));
				}
			}
		};
		lyricArtist.setTextElementListener(artistListener);
		albumArtist.setTextElementListener(artistListener);
		trackArtist.setTextElementListener(artistListener);
		aSArtist.setTextElementListener(artistListener);
		
		
		// Title listeners
		TextElementListener titleListener = new TextElementListener() {
			// Worked example: <title id="7" playcount="12" score="0.5">Song</title> sets id "7",
			// playcount 12 and score 0.5 at the start tag, then name "Song" at the end tag.
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof TitleAndArtistData )
				{
					TitleAndArtistData data = (TitleAndArtistData)mCurrentResult;
					data.getTitle().setName(body);
				}
			}

			@Override
			public void start(Attributes attributes) {
				if ( mCurrentResult instanceof TitleAndArtistData )
				{
					TitleAndArtistData data = (TitleAndArtistData)mCurrentResult;
					data.getTitle().setId(attributes.getValue(ID_ATTR));
				
					try {
						// The null check skips a missing playcount, leaving the title's playcount
						// untouched. A value such as "abc" is logged and skipped without affecting
						// the score parse below.
						if( attributes.getValue(PLAYCOUNT_ATTR) != null ) {
							data.getTitle().setPlaycount(Integer.parseInt(attributes.getValue(PLAYCOUNT_ATTR)));
						}
					} catch (NumberFormatException e) {
						Log.w("Bad format for playcount");
					}
					
					try {
						if( attributes.getValue(SCORE_ATTR) != null ) {
							data.getTitle().setScore(Double.parseDouble(attributes.getValue(SCORE_ATTR)));
						}						
					} catch (NumberFormatException e) {
						Log.w("Bad format for score");
					}
				}
			}			
		};
		lyricTitle.setTextElementListener(titleListener);
		albumTitle.setTextElementListener(titleListener);
		trackTitle.setTextElementListener(titleListener);
		aSTitle.setTextElementListener(titleListener);
		
		ElementListener topArtistListener = new ElementListener()
		{
			public void start(Attributes attributes)
			{
				// The top-level artist is the only item whose start listener reads attributes
				// itself. Its name still arrives later through the name child listener.
				mCurrentResult = new CatSearchResult.Artist();
				Artist artist = (Artist)mCurrentResult;
				artist.setId(attributes.getValue(ID_ATTR));
				try {
					// With no null check here, a missing playcount reaches parseInt(null). That
					// throws NumberFormatException and ends in the warning, not a crash.
					artist.setPlaycount(Integer.parseInt(attributes.getValue(PLAYCOUNT_ATTR)));
				} catch (NumberFormatException e) {
					Log.w("Invalid number format for playcount");	
				}
				
				// Double.parseDouble throws NullPointerException, not NumberFormatException, on
				// null. A missing score attribute is therefore checked for before parsing.
				try {
					if( attributes.getValue(SCORE_ATTR) != null ) {
						artist.setScore(Double.parseDouble(attributes.getValue(SCORE_ATTR)));
					}
				} catch (NumberFormatException e) {
					Log.w("Invalid number format for score");	
				}
				
				// The object joins the lists before any child has been read. Later child events
				// therefore mutate an instance the result already holds.
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getArtists().add(artist);
				getResult().getResultData().getReturnedCategories().add(Category.ARTISTS);
			}

			// Nothing needs to happen at the end tag. mCurrentResult simply waits to be replaced
			// by the next item start.
			public void end() {
			}
		};
		artist.setElementListener(topArtistListener);
		
		EndTextElementListener artistNameListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof Artist )
				{
					Artist a = (Artist)mCurrentResult;
					a.setName(body);
				}
			}
		};
		artistName.setEndTextElementListener(artistNameListener);
		
		StartElementListener aSListener = new StartElementListener() {
			public void start(Attributes attributes) {
				// Artist songs, albums, tracks and lyrics read no attributes at their start tag.
				// Title, artist and art all come from the child listeners.
				mCurrentResult = new CatSearchResult.ArtistSong();
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getArtistSongs().add((ArtistSong)mCurrentResult);
				getResult().getResultData().getReturnedCategories().add(Category.ARTISTSONGS);
			}
		};
		artistSong.setStartElementListener(aSListener);
		
		StartElementListener albumListener = new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentResult = new CatSearchResult.Album();
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getAlbums().add((Album)mCurrentResult);
				getResult().getResultData().getReturnedCategories().add(Category.ALBUMS);
			}
		};
		album.setStartElementListener(albumListener);
		
		StartElementListener trackListener = new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentResult = new CatSearchResult.Track();
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getTracks().add((Track)mCurrentResult);
				getResult().getResultData().getReturnedCategories().add(Category.SONGS);
			};
		};
		track.setStartElementListener(trackListener);
		
		StartElementListener lyricListner = new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentResult = new CatSearchResult.Lyric();
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getLyrics().add((Lyric)mCurrentResult);
				getResult().getResultData().getReturnedCategories().add(Category.LYRICS);
			};
		};
		lyric.setStartElementListener(lyricListner);
		
		EndTextElementListener lineListener = new EndTextElementListener()
		{	
			public void end(String body) {
				// Only lyric items have a line child. The type check keeps the text from going to
				// any other result type.
				if ( mCurrentResult instanceof Lyric )
				{
					Lyric l = (Lyric)mCurrentResult;
					l.setLine(body);
				}
				
			}
		};
		lyricLine.setEndTextElementListener(lineListener);
		
		//////// USER SEARCH //////////
		StartElementListener userListener = new StartElementListener() {
			public void start(Attributes attr) {
				// A new User replaces mCurrentResult before its uuid, handle and user_thumb
				// children fire. Each of those then checks for the User type.
				mCurrentResult = new CatSearchResult.User();
				getResult().getResultData().getAllResults().add(mCurrentResult);
				getResult().getResultData().getUsers().add((User)mCurrentResult);
				getResult().getResultData().getReturnedCategories().add(Category.USERS);
			};
		};
		user.setStartElementListener(userListener);
		
		EndTextElementListener userUuidListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof User )
				{
					User u = (User)mCurrentResult;
					// The uuid text becomes the user's id and the handle becomes the name, so
					// users fit the same id-and-name fields as other results.
					u.setId(body);
				}
			}
		};
		uuid.setEndTextElementListener(userUuidListener);
		
		EndTextElementListener userHandleListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof User )
				{
					User u = (User)mCurrentResult;
					u.setName(body);
				}
			}
		};
		handle.setEndTextElementListener(userHandleListener);
		
		EndTextElementListener userThumbListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof User )
				{
					User u = (User)mCurrentResult;
					// The thumbnail URL or path goes into the same art field that the shared art
					// listener fills for other result types.
					u.setArt(body);
				}

			}
		};
		thumb.setEndTextElementListener(userThumbListener);
		
		/////// Hashtag search ////////////
		StartElementListener hashtagListener = new StartElementListener() {
            public void start(Attributes attributes) {
                // A hashtag result gets its comment and song details from the two child listeners
                // below, and its art from the shared art listener.
                mCurrentResult = new CatSearchResult.Hashtag();
                getResult().getResultData().getAllResults().add(mCurrentResult);
                getResult().getResultData().getHashtags().add((Hashtag)mCurrentResult);
                getResult().getResultData().getReturnedCategories().add(Category.HASHTAGS);
            };
        };
        hashtag.setStartElementListener(hashtagListener);
        
        TextElementListener hashtagCommentListener = new TextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof Hashtag ) {
					Hashtag h = (Hashtag)mCurrentResult;
					h.setComment(body);
				}
			}

			@Override
			public void start(Attributes attributes) {
				// The comment's id and the commenter's handle and uuid come from attributes at the
				// start tag. The comment text itself arrives at the end tag.
				if ( mCurrentResult instanceof Hashtag ) {
					Hashtag h = (Hashtag)mCurrentResult;
					h.setCommentId(attributes.getValue(ID_ATTR));
					h.setCommenterHandle(attributes.getValue(HANDLE_ATTR));
					h.setCommenterUuid(attributes.getValue(UUID_ATTR));
				}
			}
        };
        comment.setTextElementListener(hashtagCommentListener);
        
        TextElementListener hashtagSongListener = new TextElementListener() {
			@Override
			public void end(String body) {
				if ( mCurrentResult instanceof Hashtag ) {
					Hashtag h = (Hashtag)mCurrentResult;
					// The song element's text is the song title. Its artist, history id and counts
					// come from attributes read at the start tag.
					h.setSongTitle(body);
				}
				
			}

			@Override
			public void start(Attributes attributes) {
				if ( mCurrentResult instanceof Hashtag ) {
					Hashtag h = (Hashtag)mCurrentResult;
					h.setArtist(attributes.getValue(ARTIST_ATTR));
					h.setHistoryId(attributes.getValue(HISTORY_ID_ATTR));
					// Each count has its own try block, so a likes value that fails to parse does
					// not skip a valid comment count. A missing attribute also lands in the catch,
					// because parseInt throws NumberFormatException on null.
					try {
						h.setLikeCount(Integer.parseInt(attributes.getValue(LIKES_ATTR)));
					} catch(NumberFormatException e) {
						Log.w("Number format exception parsing like or comment count", e);
					}
					try {
						h.setCommentCount(Integer.parseInt(attributes.getValue(COMMENTS_ATTR)));
					} catch(NumberFormatException e) {
						Log.w("Number format exception parsing like or comment count", e);
					}
				}
			}
        };
        song.setTextElementListener(hashtagSongListener);
                
        // Pagination: remember which categories report more results
        StartElementListener hashesPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Boolean.parseBoolean is true only for "true" in any letter case. For example,
				// hasMore="TRUE" counts, while "yes", "1" or a missing attribute, which gives
				// null, all give false.
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					// The flag is written straight to mResult rather than through getResult().
					// Each container element adds its category at most once per occurrence.
					mResult.mHasMoreCategories.add(Category.HASHTAGS);
				}
				
			}
        };
        hashtags.setStartElementListener(hashesPaginationListener);
        
        StartElementListener albumsPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.ALBUMS);
				}
				
			}
        };
        albums.setStartElementListener(albumsPaginationListener);
        
        // This fires at the artists container start, before any artists/artist item start. The
        // flag is recorded before that category's items are added.
        StartElementListener artistPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.ARTISTS);
				}
				
			}
        };
        artists.setStartElementListener(artistPaginationListener);
        
        StartElementListener tracksPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.TRACKS);
				}
				
			}
        };
        tracks.setStartElementListener(tracksPaginationListener);
        
        // Only the attribute on the users container is read. A hasMore attribute on an individual
        // user element has no listener.
        StartElementListener usersPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.USERS);
				}
				
			}
        };
        users.setStartElementListener(usersPaginationListener);
        
        StartElementListener lyricsPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.LYRICS);
				}
				
			}
        };
        lyrics.setStartElementListener(lyricsPaginationListener);
        
        // Listeners fire in document order as elements arrive, not in the order they were
        // registered here. Registering this one last does not change when it runs.
        StartElementListener aSPaginationListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String sHasMore = attributes.getValue("hasMore");
				boolean hasMore = Boolean.parseBoolean(sHasMore);
				
				if ( hasMore )
				{
					mResult.mHasMoreCategories.add(Category.ARTISTSONGS);
				}
				
			}
        };
        artistSongs.setStartElementListener(aSPaginationListener);
	}
	
}
