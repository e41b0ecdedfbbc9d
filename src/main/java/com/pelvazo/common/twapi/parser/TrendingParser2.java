/*
 * Parses trending song items into a TrendingResult wrapped in an ApiResult. bindListeners attaches
 * one listener per child of the item element it is given. Each listener writes into currentItem or
 * currentUser, which these package classes share. SongboxItemListener creates currentItem when an
 * item starts and appends it to the result's songs when it ends, so every other listener works on
 * the item in progress.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.TrendingResult;

import org.xml.sax.Attributes;

public abstract class TrendingParser2 extends ApiResultParser {
	
	// the item currently being parsed
	SongboxListItemInfo currentItem;
	// the song's user
	CommentUser currentUser;

	@Override
	protected final Object createResult() {
		return new ApiResult<TrendingResult>(new TrendingResult());
	}
	
	@Override
	protected final void onAttributes(Attributes attrs) {
		// The base class handles the attributes first; then the integer read from
		// safe_refresh_interval is stored on the result data.
		super.onAttributes(attrs);
		((TrendingResult)getResultData()).setRefreshInterval(getIntAttrOrDefault(attrs, "safe_refresh_interval"));
	}
	
	protected final void bindListeners(Element root) {
		
		// The item element.
		root.setElementListener(new SongboxItemListener(this));
		
		// The <has_liked> element
		root.getChild("social_action_status")
			.getChild("has_liked")
				.setEndTextElementListener( new HasLikedListener(this) );
		
		// The count attribute of likes is read at start, and each nested handle becomes one Like
		// through LikeHandleListener.
		final Element likes = root.getChild("likes");
		likes.setStartElementListener( new LikesCountListener(this) );
		likes.getChild("handle")
			.setTextElementListener( new LikeHandleListener(this) );
		
		root.getChild("media_url")
			.setEndTextElementListener( new MediaUrlListener2(this) );
		
		// the last updated time
		root.getChild("last_updated")
			.setEndTextElementListener( new LastUpdatedListener(this) );

		// comment count
		root.getChild("comments")
			.setStartElementListener( new CommentsCountListener(this) );
		
		final Element shares = root.getChild("shares");
		// The count attribute is read at start; each handle child with a uuid adds a profile to
		// the item's reshares.
		shares.setStartElementListener( new SharesCountListener(this) );
		shares.getChild("handle").setTextElementListener(new ShareHandleListener2(this));
		
		final Element song = root.getChild("song");
		// The song's start listener writes attributes into currentItem, which the item's start
		// must already have created.
		song.setStartElementListener( new SongStartListener(this) );		
		song.getChild("artist")
			.setTextElementListener( new SongArtistListener2(this) );

		song.getChild("title")
			.setTextElementListener( new SongTitleListener2(this) );

		song.getChild("song_id")
			.setEndTextElementListener( new SongIdListener(this));
		
		song.getChild("lyrics").getChild("line")
			.setEndTextElementListener( new LyricsLineListener(this) );

		// The user's start listener creates currentUser and attaches it to the item, so the uuid,
		// handle and thumbnail children must appear inside user to reach it.
		final Element user = song.getChild("user");
		user.setStartElementListener( new CommentUserStartListener(this) );
		user.getChild("uuid")
			.setEndTextElementListener( new CommentUserUuidListener(this) );
		user.getChild("handle")
			.setEndTextElementListener( new CommentUserHandleListener(this) );
		user.getChild("thumbnail")
			.setEndTextElementListener( new CommentUserThumbnailListener(this) );
	}
}
