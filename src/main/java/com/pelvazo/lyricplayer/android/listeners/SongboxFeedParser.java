/*
 * Registers SAX listeners that turn a songbox feed of like and comment elements into
 * SongboxImageGroupItem objects inside an ApiResult list. A like or comment start listener creates
 * an item, stores it in currentItem and appends it to the result list. Child element listeners
 * then fill that same item. Because currentItem is shared, child values always land on the most
 * recently started item.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

/** Parses the songbox feed of likes and comments. */
public final class SongboxFeedParser extends ApiResultParser {
	/**
	 * Set by the start listeners and read by every child listener; null until the first like or
	 * comment begins.
	 */
	SongboxImageGroupItem currentItem = null;
	// format applied to the comment text
	String formatPattern = null;

	public SongboxFeedParser(String formatPattern) {
        this.formatPattern = formatPattern;
    }
	
	@Override
	protected final void registerElements(RootElement root) {
        Element like = root.getChild("like");
        Element commentEl = root.getChild("comment");

        like.setStartElementListener(new SongboxLikeStartListener(this));
        commentEl.setStartElementListener(new SongboxCommentStartListener(this));

        // set the text we blend with "%s"
        commentEl.getChild("text").setEndTextElementListener(new SongboxCommentTextListener(this));

        // Likes and comments have the same child fields, so one method binds the listeners for
        // each.
        bindChildElements(like);
        bindChildElements(commentEl);
    }

	@Override
	protected final Object createResult() { 
		// The result starts as an empty ArrayList, which the start listeners append to through
		// getResultData.
		return new ApiResult(new ArrayList());
	}
	
    private void bindChildElements(Element user) {
        Element artist = user.getChild("artist");
        Element title = user.getChild("title");
        Element user_source = user.getChild("user");
        Element album_art = user.getChild("album_art");
        Element timestamp = user.getChild("timestamp");
        Element media_url = user.getChild("media_url");

        artist.setEndTextElementListener(new SongboxArtistListener(this));
        title.setEndTextElementListener(new SongboxTitleListener(this));
        album_art.setEndTextElementListener(new SongboxAlbumArtListener(this));
        // Unlike the other children, the user element uses setTextElementListener, so its listener
        // gets both the start and the end of the element.
        user_source.setTextElementListener(new SongboxUserListener(this));
        timestamp.setEndTextElementListener(new SongboxTimestampListener(this));
        media_url.setEndTextElementListener(new SongboxMediaUrlListener(this));
    }
}
