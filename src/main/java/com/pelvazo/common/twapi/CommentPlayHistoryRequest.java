package com.pelvazo.common.twapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;

import java.io.IOException;

import org.xml.sax.SAXException;

public class CommentPlayHistoryRequest extends ApiStdRequest {

	public static final int MAX_COMMENT_CHARS = 250;

	private String mHistoryId;
	private String mComment;
	private boolean mLike;
	private boolean mSpecifyLike;

	/**
	 * Create API request for commenting a play history entry
	 * 
	 * @param protocol
	 *            API protocol instance
	 * @param historyId
	 *            History ID
	 * @param specifyLike
	 *            Whether to send the like flag
	 * @param like
	 *            Like/dislike
	 * @param comment
	 *            Comment(can be null)
	 */
	public CommentPlayHistoryRequest(PelvaZoProtocol protocol, String historyId, boolean specifyLike, boolean like,
			String comment) {
		super(protocol);
		mLike = like;
		
		if (StringUtils.hasChars(comment) && comment.length() > MAX_COMMENT_CHARS) {
			// Long comments are cut to 249 chars, one less than MAX_COMMENT_CHARS.
			mComment = comment.substring(0, MAX_COMMENT_CHARS - 1);
		} else {
			mComment = comment;
		}
		mHistoryId = historyId;
		mSpecifyLike = specifyLike;
	}

	public ApiStdResult executeRequest() throws IOException, SAXException,
			CommunicationException, OAuthTokenInvalidException {
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_COMMENT_PLAY_HISTORY);
		url.append("id", mHistoryId);
		// The comment is added as given and may be null.
		url.append("c", mComment);
		if (mSpecifyLike) {
			// The like flag is sent only when specifyLike is set, as "1" or "0".
			url.append("like", mLike ? "1" : "0");
		}
		
		Log.d("Commenting Play History - " + url.getSecureUrl());
		
		// The cast holds because ApiStdParser always creates an ApiStdResult.
		return (ApiStdResult) executeRequest(url, new ApiStdParser());
	}

}
