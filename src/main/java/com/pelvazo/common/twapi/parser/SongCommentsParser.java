/*
 * Reads one song's comments, likes and summary lines into a SongboxListItemInfo. The listeners
 * share this parser's package fields as a cursor: CommentElementListener and LikeStartListener open
 * currentComment and currentLike, their text listeners fill them, and the end listeners add them to
 * item. A like from currentUserUuid marks the item as liked.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

public final class SongCommentsParser extends ApiResultParser<SongboxListItemInfo> {
	final String currentUserUuid;
	SongboxListItemInfo item;
	Comment currentComment;
	Like currentLike;
	int summaryLineCount;

	public SongCommentsParser(String currentUserUuid) {
		this.currentUserUuid = currentUserUuid;
	}

	@Override
	protected ApiResult<SongboxListItemInfo> createResult() {
		item = new SongboxListItemInfo();
		return new ApiResult<SongboxListItemInfo>(item);
	}

	@Override
	protected void onRootElement(RootElement root) {
		Element song = root.getChild("song");
		song.getChild("summary").getChild("line").setEndTextElementListener(new SummaryTextListener(this));
		Element comment = song.getChild("comments").getChild("comment");
		comment.setElementListener(new CommentElementListener(this));
		comment.getChild("user").setStartElementListener(new CommentUuidListener(this));
		comment.getChild("comment_text").setEndTextElementListener(new CommentTextListener(this));
		Element like = song.getChild("likes").getChild("handle");
		like.setStartElementListener(new LikeStartListener(this));
		like.setEndTextElementListener(new LikeEndListener(this));
	}
}
