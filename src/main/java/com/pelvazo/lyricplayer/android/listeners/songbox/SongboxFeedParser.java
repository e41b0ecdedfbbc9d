/*
 * Turns a songbox feed XML response into a list of SongboxListItemInfo rows, and can store them in
 * the local feed cache. getRootElement registers android.sax listeners along the songs/song path.
 * As the base parser walks the stream, a song start creates mCurrentSongInfo, the nested artist,
 * title, lyrics, likes, comments and user elements fill it in, and the song end appends it to
 * getResult(). parse runs that walk and, when caching was requested, writes the whole list to
 * SongboxFeedCache afterwards. The listeners share mutable per-song fields, so one instance can
 * only handle one stream at a time.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.ApiXmlResponseParser;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.SongboxFeedCache;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SongboxFeedParser extends ApiXmlResponseParser<List<SongboxListItemInfo>> {
	public static final String SONGS = "songs";
	public static final String SONG = "song";
	public static final String SONG_ID = "song_id";
	public static final String HISTORY_ID = "history_id";
	public static final String ARTIST = "artist";
	public static final String TITLE = "title";
	public static final String LYRICS = "lyrics";
	public static final String LINE = "line";
	public static final String LIKES = "likes";
	public static final String COMMENTS = "comments";
	public static final String COMMENT_ID = "id";
	public static final String COMMENT_TIMESTAMP = "timestamp";
	public static final String COMMENT_TEXT = "comment_text";
	public static final String COMMENT = "comment";
	public static final String COMMENT_HANDLE = "handle";
	public static final String USER = "user";
	public static final String USER_UUID = "uuid";
	public static final String USER_HANDLE = "handle";
	public static final String USER_LAT = "latitude";
	public static final String USER_LON = "longitude";
	public static final String USER_WHEN_PLAYED = "when_played";
	public static final String USER_THUMBNAIL = "thumbnail";
	public static final String LIKE_HANDLE = "handle";
	
	private Context mContext;
	
	/**
	 * Song being built between a song start and its end. Every nested listener writes into it, so
	 * they all depend on an enclosing song element having started first.
	 */
	private SongboxListItemInfo mCurrentSongInfo;
	/**
	 * Created when a user element starts and stored into the song's base info when it ends.
	 */
	private HashMap<String, String> mCurrentUserInfo;
	private boolean mCacheResults;
	/**
	 * Counts the non-blank lyric lines kept for the current song. It is reset when each lyrics
	 * element starts and never passes 2.
	 */
	private int mCurrentlyLoadedLines = 0;
	private boolean mMarkAsNew;
	private User mUser;
	
	/**
	 * Looks up the User singleton once, so each like handle can be compared with the current
	 * user's uuid.
	 */
	public SongboxFeedParser(Context ctx, boolean cacheResults, boolean markAsNew) {
		super();
		mContext = ctx;
		mUser = User.getInstance(ctx);
		mCacheResults = cacheResults;
		mMarkAsNew = markAsNew;
	}

	/**
	 * Caching happens only after the whole stream has parsed, so a parse failure leaves the cache
	 * untouched. A failed cache write is logged and the parsed list is still returned.
	 */
	@Override
	public List<SongboxListItemInfo> parse(InputStream is) throws CommunicationException, SAXException{
		List<SongboxListItemInfo> results = super.parse(is);
		if (mCacheResults) {
			SongboxFeedCache cache = new SongboxFeedCache();
			try {
				cache.insertItems(mContext, results, mMarkAsNew);
			} catch (IOException ex) {
				Log.e("Failed to cache songbox items.", ex);
			}
		}
		return results; 
	}
	
	/**
	 * Gives the base parser a fresh empty list for each response; the song end listener fills it.
	 */
	@Override
	protected List<SongboxListItemInfo> createResultInstance(Attributes attrs) {
		return new ArrayList<SongboxListItemInfo>();
	}

	@Override
	public RootElement getRootElement() {
		RootElement root = super.getRootElement();
	
		
		// android.sax fires listeners only for elements at these exact paths, such as
		// songs/song/comments/comment/handle. That is why the three constants holding "handle" do
		// not clash.
		Element songs = root.getChild(SONGS);
		Element song = songs.getChild(SONG);
		Element artist = song.getChild(ARTIST);
		Element title = song.getChild(TITLE);
		Element songId = song.getChild(SONG_ID);
		Element lyrics = song.getChild(LYRICS);
		Element lines = lyrics.getChild(LINE);
		Element likes = song.getChild(LIKES);
		Element likesHandle = likes.getChild(LIKE_HANDLE);
		Element comments = song.getChild(COMMENTS);
		Element comment = comments.getChild(COMMENT);
		Element commentHandle = comment.getChild(COMMENT_HANDLE);
		Element commentText = comment.getChild(COMMENT_TEXT);
		Element user = song.getChild(USER);
		Element userUuid = user.getChild(USER_UUID);
		Element userHandle = user.getChild(USER_HANDLE);
		Element userLat = user.getChild(USER_LAT);
		Element userLon = user.getChild(USER_LON);
		Element userWhenPlayed = user.getChild(USER_WHEN_PLAYED);
		Element userThumbnail = user.getChild(USER_THUMBNAIL);
		
		
		// history_id is read from the song tag's own attributes, so it is set before any child
		// element is handled.
		song.setElementListener(new ElementListener() {
			public void end() {
				getResult().add(mCurrentSongInfo);
			}
			public void start(Attributes attributes) {
				mCurrentSongInfo = new SongboxListItemInfo();
				mCurrentSongInfo.getBaseInfo().put(HISTORY_ID, attributes.getValue(HISTORY_ID));
			}
		});
		
		songId.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentSongInfo.getBaseInfo().put(SONG_ID, body);
			}
		});
		
		lyrics.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentlyLoadedLines = 0;
			}	
		});
		
		// Keeps only the first two non-blank lines, joins them with a newline and puts "..." after
		// the second. Example: lines "a", " ", "b", "c" give "a" and then "a\nb..."; the blank
		// line and "c" are skipped.
		lines.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if ((mCurrentlyLoadedLines < 2) && StringUtils.hasNonSpaceChars(body)){
					mCurrentlyLoadedLines++;
					String currentText = "";
					
					if (mCurrentSongInfo.getLyrics() != null) {
						currentText = mCurrentSongInfo.getLyrics();
						if (!mCurrentSongInfo.getLyrics().endsWith("\n")) {
							currentText += "\n";
						}
					}
					
					currentText += body;

					if (mCurrentlyLoadedLines == 2) {
						currentText += "...";
					}
					
					mCurrentSongInfo.setLyrics(currentText);
				}
			}
		});
		
		likesHandle.setEndTextElementListener(new EndTextElementListener(){
			public void end(String handle) {
				mCurrentSongInfo.getLikeUsers().add(handle);
			}
		});
		
		// Each comment adds its timestamp to a list in document order. COMMENT_ID in base info is
		// overwritten on each comment, so once the song ends only the last comment's id remains.
		comment.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentSongInfo.getCommentTimes().add(attributes.getValue(COMMENT_TIMESTAMP));
				mCurrentSongInfo.getBaseInfo().put(COMMENT_ID, attributes.getValue(COMMENT_ID));
			}
		});
		

		// Every like records the liker's uuid attribute. The row is marked liked when that uuid
		// equals the current user's uuid.
		likesHandle.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentSongInfo.getLikeUuids().add(attributes.getValue(USER_UUID));
				if (mUser.getUuid().equals(attributes.getValue(USER_UUID))) {
					mCurrentSongInfo.setLiked(true);
				}
			}
		});
		
		commentHandle.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mCurrentSongInfo.getCommentUserUuids().add(attributes.getValue(USER_UUID));
			}
		});
		
		commentHandle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentSongInfo.getCommentUserNames().add(body);
			}
		});
		
		
		commentText.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentSongInfo.getComments().add(body);
			}
		});
		
		// Artist and title each go to three places: base info, the Song model, and the text items
		// keyed by android.R.id.text1 and android.R.id.title that the list rows display.
		artist.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				mCurrentSongInfo.getBaseInfo().put(ARTIST, body);
				mCurrentSongInfo.getSong().artist = body;
				mCurrentSongInfo.getTextItems().put(android.R.id.text1, body);
			}
		});
		
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentSongInfo.getBaseInfo().put(TITLE, body);
				mCurrentSongInfo.getSong().title = body;
				mCurrentSongInfo.getTextItems().put(android.R.id.title, body);
			}
		});
	
		// User fields are collected into this map and also set directly on the song info, so
		// either form can be read later.
		user.setElementListener(new ElementListener() {
			public void end() {
				mCurrentSongInfo.getBaseInfo().put(USER, mCurrentUserInfo);
			}

			public void start(Attributes attributes) {
				mCurrentUserInfo = new HashMap<String,String>();
			}
		});
		
		userUuid.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_UUID, body);
				mCurrentSongInfo.setUserUuid(body);
			}
		});
		
		userLat.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_LAT, body);
			}
		});
		
		userLon.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_LON, body);
			}
		});
	
		userHandle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_HANDLE, body);
				mCurrentSongInfo.setUserName(body);
			}
		});

		// The feed sends seconds, so "1300000000" becomes 1300000000000 ms. Text that is not a
		// number is logged and replaced by the current time, which still gives the row a positive
		// time.
		userWhenPlayed.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_WHEN_PLAYED, body);
				try {
					// Convert seconds to milliseconds
					mCurrentSongInfo.setTime(Long.valueOf(body)*1000);
				} catch (Exception ex) {
					Log.e("Songbox Feed Parser: Could not parse timestamp "+body, ex);
					mCurrentSongInfo.setTime(System.currentTimeMillis());
				}
			}
		});
		
		userThumbnail.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentUserInfo.put(USER_THUMBNAIL, body);
				mCurrentSongInfo.setAvatarUrl(body);
			}
		});
		
				
		return root;
	}

}
