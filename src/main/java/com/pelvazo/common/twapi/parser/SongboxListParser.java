/*
 * Builds a SongboxListResult from a songbox reply by registering listeners on the song tree that
 * ApiResultParser hands to onRootElement. The listeners use this parser's package fields as a
 * cursor. Each song start creates item, the children write into it, and the song end appends it to
 * the result's items. comment, like, commentUser, userProfile and userProfiles hold, in the same
 * way, the nested object currently being filled inside a song. onAttributes also reads an optional
 * clear_cache value into the result's timestamp.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parses a songbox response into a list of songbox items.
 */
public final class SongboxListParser extends ApiResultParser {

	//
	// Parsing implementation
	//

	String key;
	/**
	 * LyricsStartListener sets this back to 0 each time a lyrics node starts.
	 */
	int lineIndex = 0;
	/**
	 * The song being filled; it is replaced at every song start and appended to the result at that
	 * song's end.
	 */
	SongboxListItemInfo item;
	Like like;
	UserProfile userProfile;
	CommentUser commentUser;
	Comment comment;
	/**
	 * Sharing users of the current shares node; it is null outside one, so the share handle
	 * listener works only between the shares start and end.
	 */
	ArrayList<UserProfile> userProfiles;

	@Override
	protected Object createResult() {
		return new ApiResult<SongboxListResult>(new SongboxListResult());
	}

	public SongboxListParser(String key) {
		this.key = key;
	}

	@Override
	protected void onAttributes(Attributes attributes) {
		super.onAttributes(attributes);

		// take the timestamp from the clear_cache attribute, if the server sent one
		if (-1 < attributes.getIndex("clear_cache")) {
			// A numeric value such as "12345" becomes timestamp 12345. Text that is not a long
			// makes parseLong throw; the error is logged and the timestamp is not set.
			try {
				((SongboxListResult)getResultData()).setTimestamp(Long.parseLong(attributes.getValue("clear_cache")));
			} catch (Exception e) {
				Log.verboseWithThrowable("Error parsing clear cache timestamp from server", e);
			}
		}
	}

	@Override
	protected void onRootElement(RootElement root) {
		// These paths are exact: song must sit directly under songs, and songs directly under the
		// root, or none of the listeners fire.
		Element songs = root.getChild("songs");
		Element currentSong = songs.getChild("song");

		///////////////////////////// SONGS /////////////////////////////
		Element itemArtist = currentSong.getChild("artist");
		Element itemTitle = currentSong.getChild("title");
		Element itemPk = currentSong.getChild("song_id");
		// lyrics
		Element lyrics = currentSong.getChild("lyrics");
		Element lyricsLine = lyrics.getChild("line");
		// Likes
		Element likes = currentSong.getChild("likes");
		Element likesHandle = likes.getChild("handle");
		// comments
		Element comments = currentSong.getChild("comments");
		// This local Element shadows the comment field within this method; the listeners use the
		// field, not this element.
		Element comment = comments.getChild("comment");
		Element commentHandle = comment.getChild("handle");
		Element commentText = comment.getChild("comment_text");
		// shares
		Element shares = currentSong.getChild("shares");
		Element sharesHandle = shares.getChild("handle");
		//user
		Element user = currentSong.getChild("user");
		// The children of user fill in the CommentUser that CommentUserElementListener creates
		// when user starts and sets as the item's user info when user ends.
		Element useruuid = user.getChild("uuid");
		Element userhandle = user.getChild("handle");
		Element latitude = user.getChild("latitude");
		Element longitude = user.getChild("longitude");
		Element timestamp = user.getChild("when_played");
		Element thumbnail = user.getChild("thumbnail");

		// SongElementListener's start runs before any child listener of the song, which is why
		// item is set whenever the listeners below touch it.
		currentSong.setElementListener(new SongElementListener(this));
		itemPk.setEndTextElementListener(new SongIdEndListener(this));
		lyrics.setStartElementListener(new LyricsStartListener(this));
		lyricsLine.setEndTextElementListener(new LineEndListener(this));
		likesHandle.setEndTextElementListener(new LikeEndListener(this));
		// Each likes/handle node marks the item liked when it starts and adds parent.like to the
		// item when it ends.
		likesHandle.setStartElementListener(new LikeStartListener(this));
		comment.setElementListener(new CommentElementListener(this));
		// The comment handle's start creates a new Like and its end sets that Like's handle;
		// comment_text goes to parent.comment, which is added to the item when the comment ends.
		commentHandle.setStartElementListener(new CommentUserElementStartListener(this));
		commentHandle.setEndTextElementListener(new CommentUserHandleEndListener(this));
		commentText.setEndTextElementListener(new CommentBodyListener(this));
		shares.setElementListener(new SharesElementListener(this));
		// Share handles use a text listener so that the uuid attribute can be read at start and
		// the handle text at end.
		sharesHandle.setTextElementListener(new UserHandleTextListener(this));
		itemArtist.setEndTextElementListener(new ArtistEndListener(this));
		itemTitle.setEndTextElementListener(new TitleEndListener(this));
		user.setElementListener(new CommentUserElementListener(this));
		useruuid.setEndTextElementListener(new UserUuidEndListener(this));
		latitude.setEndTextElementListener(new UserLatitudeEndListener(this));
		longitude.setEndTextElementListener(new UserLongitudeEndListener(this));
		userhandle.setEndTextElementListener(new UserHandleEndListener(this));
		timestamp.setEndTextElementListener(new WhenPlayedEndListener(this));
		thumbnail.setEndTextElementListener(new ThumbnailEndListener(this));
	}
}
