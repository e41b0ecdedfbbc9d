/*
 * Fetches one page of news feed items for the given user and partner credentials and turns the XML
 * reply into a NewsFeedResponse. execute() adds the start and limit paging values to the news feed
 * URL, then passes it, with a fresh Parser, to the inherited executeRequest. The Parser hangs SAX
 * listeners under the root element. Each comment, fan or like element opens a working object in
 * start(), its child elements fill fields on that object, and end() appends it both to its own
 * typed list and to the shared mItems list. The working fields hold at most one open item of each
 * kind at a time, so child listeners depend on running inside their parent element.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.discover.ApiXmlResponseParser;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsFeedRequest extends ApiRequest<NewsFeedResponse> {

    /** The index (starts from zero) of the first item to retrieve, defaults to zero */
    private final int mStartIndex;

    /** The number of items to retrieve, defaults to 50 */
    private final int mLimit;

    private static final int DEFAULT_START_INDEX = 0;

    private static final int DEFAULT_LIMIT = 50;

    /**
     * Requests the first page: start index 0 and 50 items.
     */
    public NewsFeedRequest(final PelvaZoUser user, final String partnerKey, final String partnerSecret) {
        this(user, partnerKey, partnerSecret, DEFAULT_START_INDEX, DEFAULT_LIMIT);
    }

    /**
     * Neither value is range-checked here; both go into the query unchanged.
     */
    public NewsFeedRequest(final PelvaZoUser user, final String partnerKey, final String partnerSecret,
            final int startIndex, final int limit) {
        super(user, partnerKey, partnerSecret);
        this.mStartIndex = startIndex;
        this.mLimit = limit;
    }

    public NewsFeedResponse execute() throws IllegalStateException, IOException, CommunicationException, SAXException,
            APIException {
        final SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_NEWS_FEED);
        // The paging values are sent under the names start and limit, so a caller asking for the
        // second page of 50 passes startIndex 50 and limit 50.
        url.append("start", mStartIndex);
        url.append("limit", mLimit);
        Log.d("NewsFeedRequest::execute: " + url.toString());
        // A new Parser is made for every call, so its working fields never carry over from an
        // earlier request.
        return executeRequest(url, new Parser());
    }

    /**
     * Builds a NewsFeedResponse while the reply streams through SAX, keeping per-item state in the
     * fields below between the start and end callbacks.
     */
    private static class Parser extends ApiXmlResponseParser<NewsFeedResponse> {

        /**
         * The comment, fan and like being parsed; each is set in its element's start() and reset
         * to null in end(), so it is only non-null while inside that element.
         */
        private NewsFeedResponse.Comment mComment = null;
        private NewsFeedResponse.Fan mFan = null;
        private NewsFeedResponse.Like mLike = null;
        /**
         * Last user opened inside a comment; only comment users pass through this field, while fan
         * and like users are added straight to their parent's list.
         */
        private NewsFeedResponse.User mUser = null;

        @Override
        protected NewsFeedResponse createResultInstance(final Attributes attributes) {
            // we don't use any root attributes
            return new NewsFeedResponse();
        }

        @Override
        public RootElement getRootElement() {
            // Extends the root supplied by the base parser rather than making a new one, then adds
            // the three item kinds as direct children; the getChild names must match the reply's
            // element names exactly.
            final RootElement root = super.getRootElement();
            final Element comment = root.getChild("comment");
            final Element fan = root.getChild("fan");
            final Element like = root.getChild("like");

            // comment
            final Element commentUser = comment.getChild("user");
            final Element commentText = comment.getChild("text");
            final Element commentArt = comment.getChild("album_art");
            final Element commentTime = comment.getChild("timestamp");

            // fan
            final Element fanUser = fan.getChild("user");
            final Element fanTime = fan.getChild("timestamp");

            // like
            final Element likeUser = like.getChild("user");
            final Element likeArt = like.getChild("album_art");
            final Element likeTime = like.getChild("timestamp");

            // general
            comment.setElementListener(new ElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    mComment = new NewsFeedResponse.Comment();

                    // is_group and read stay null when the attribute is absent, and any value
                    // other than a case-insensitive "true", such as "yes" or "1", becomes false.
                    String value = attributes.getValue("is_group");
                    if (value != null) {
                        mComment.mIsGroup = "true".equalsIgnoreCase(value);
                    }

                    value = attributes.getValue("read");
                    if (value != null) {
                        mComment.mRead = "true".equalsIgnoreCase(value);
                    }

                    // history_id and id are kept as strings and are null when the attribute is
                    // missing.
                    mComment.mHistoryId = attributes.getValue("history_id");
                    mComment.mId = attributes.getValue("id");
                }

                @Override
                public void end() {
                    // Each item goes into both its typed list and mItems, so mItems keeps the
                    // mixed feed order: like, comment, like gives three entries in mItems and two
                    // in mLikes.
                    getResult().mComments.add(mComment);
                    getResult().mItems.add(mComment);
                    // Only the working reference is dropped; the lists still hold the finished
                    // object.
                    mComment = null;
                }
            });
            // Fans read the same four attributes as comments and are added to mFans and mItems the
            // same way.
            fan.setElementListener(new ElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    mFan = new NewsFeedResponse.Fan();

                    String value = attributes.getValue("is_group");
                    if (value != null) {
                        mFan.mIsGroup = "true".equalsIgnoreCase(value);
                    }

                    value = attributes.getValue("read");
                    if (value != null) {
                        mFan.mRead = "true".equalsIgnoreCase(value);
                    }

                    mFan.mHistoryId = attributes.getValue("history_id");
                    mFan.mId = attributes.getValue("id");
                }

                @Override
                public void end() {
                    getResult().mFans.add(mFan);
                    getResult().mItems.add(mFan);
                    mFan = null;
                }
            });
            // Likes follow the same pattern, ending in mLikes and mItems.
            like.setElementListener(new ElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    mLike = new NewsFeedResponse.Like();

                    String value = attributes.getValue("is_group");
                    if (value != null) {
                        mLike.mIsGroup = "true".equalsIgnoreCase(value);
                    }

                    value = attributes.getValue("read");
                    if (value != null) {
                        mLike.mRead = "true".equalsIgnoreCase(value);
                    }

                    mLike.mHistoryId = attributes.getValue("history_id");
                    mLike.mId = attributes.getValue("id");
                }

                @Override
                public void end() {
                    getResult().mLikes.add(mLike);
                    getResult().mItems.add(mLike);
                    mLike = null;
                }
            });

            // comment specific
            commentUser.setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    // The user is added to the comment as soon as it opens, and mUser lets the end
                    // listener below fill in the name from the element text.
                    mUser = new NewsFeedResponse.User();
                    mComment.mUsers.add(mUser);
                    mUser.mUuid = attributes.getValue("uuid");
                    mUser.mThumb = attributes.getValue("thumb");
                }
            });
            commentUser.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    mUser.mName = body;
                }
            });

            commentText.setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    // The text element carries its own comment_id, kept apart from the comment's
                    // id attribute.
                    mComment.mTextId = attributes.getValue("comment_id");
                }
            });
            commentText.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    mComment.mText = body;
                }
            });
            commentArt.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    mComment.mAlbumArt = body;
                }
            });
            commentTime.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    // A body that is not a valid long, such as "1.5e9" or an empty string, is only
                    // logged, leaving the timestamp null so the rest of the feed still parses.
                    try {
                        mComment.mTimestamp = Long.parseLong(body);
                    } catch (final Exception e) {
                        Log.e("NewsFeedRequest::Parser: Failed to parse timestamp: " + body);
                    }
                }
            });

            // fan specific
            fanUser.setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    final NewsFeedResponse.User user = new NewsFeedResponse.User();
                    user.mUuid = attributes.getValue("uuid");
                    user.mThumb = attributes.getValue("thumb");
                    mFan.mUsers.add(user);
                }
            });
            fanUser.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    // Names the most recently added user, which is the one created by this
                    // element's start listener.
                    mFan.mUsers.get(mFan.mUsers.size() - 1).mName = body;
                }
            });

            fanTime.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    try {
                        mFan.mTimestamp = Long.parseLong(body);
                    } catch (final Exception e) {
                        Log.e("NewsFeedRequest::Parser: Failed to parse timestamp: " + body);
                    }
                }
            });

            // like specific
            likeUser.setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    final NewsFeedResponse.User user = new NewsFeedResponse.User();
                    user.mUuid = attributes.getValue("uuid");
                    user.mThumb = attributes.getValue("thumb");
                    mLike.mUsers.add(user);
                }
            });
            likeUser.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    mLike.mUsers.get(mLike.mUsers.size() - 1).mName = body;
                }
            });
            // Likes keep album art like comments do; fans have no album art child.
            likeArt.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    mLike.mAlbumArt = body;
                }
            });
            likeTime.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    try {
                        mLike.mTimestamp = Long.parseLong(body);
                    } catch (final Exception e) {
                        Log.e("NewsFeedRequest::Parser: Failed to parse timestamp: " + body);
                    }
                }
            });

            return root;
        }
    }

}
