package com.pelvazo.common.twapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Implements the API method to add a comment to a given play history.
 */
public final class CommentRequest extends VoidApiRequest {

    private String playId;
    private String comment;
    private boolean liked;
    private boolean sendLike;

    /**
     * Creates a new comment api call.
     * 
     * @param playId The play history to comment on.
     */
    public CommentRequest(final UserSession2 session, final String playId, boolean sendLike, boolean liked, final String comment) {
        super(session);

        this.liked = liked;
        if (StringUtils.isNotEmpty(comment) && comment.length() > CommentPlayHistoryRequest.MAX_COMMENT_CHARS) {
            this.comment = comment.substring(0, CommentPlayHistoryRequest.MAX_COMMENT_CHARS - 1);
        } else {
            this.comment = comment;
        }
        this.playId = playId;
        this.sendLike = sendLike;
    }

    /**
     * Submits the comment api request and returns the parsed standard result.
     */
    public final ApiStdResult submitComment() throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {

        SecureUrl url = buildRequest(ApiUrls.commentPlayHistoryUrl);
        url.addParam("id", playId);

        url.addParam("c", comment);
        if (sendLike) {
            url.addParam("like", liked ? "1" : "0");
        }

        Log.debug("Commenting Play History - " + url.buildSignedUrl());
        return (ApiStdResult) executeSecureUrl(url, new StdResultParser());
    }

}
