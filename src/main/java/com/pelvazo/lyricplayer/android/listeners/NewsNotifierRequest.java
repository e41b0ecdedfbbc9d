/*
 * Requests the news notifier service and parses its XML into a NewsNotifierResponse. execute
 * builds the URL through the base request and hands it, together with a SAX parser, to
 * executeRequest. Under the root, comments, fans and likes each carry a count attribute and may
 * hold user and twobble_id children describing a single item. The listeners depend on SAX order: a
 * section's start sets its count before its children arrive, and a child's start creates the
 * ExtraInfo before that child's end-text listener writes into it.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.Element;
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

public class NewsNotifierRequest extends ApiRequest<NewsNotifierResponse> {

	public NewsNotifierRequest(PelvaZoUser user, String apiKey, String apiSecret) {
		super(user, apiKey, apiSecret);
	}

	public NewsNotifierResponse execute() throws IllegalStateException, IOException, CommunicationException, SAXException, APIException {
		// Create the URL
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_NEWS_NOTIFIER);

		Log.d("NewsNotifierRequest::execute: " + url.toString());
		// Execute the request and parse the response
		return executeRequest(url, new Parser());
	}

	// Parser class
	private static class Parser extends ApiXmlResponseParser<NewsNotifierResponse> {

		public Parser() {
			super();
		}

		/**
		 * @return A new instance of the result object this parser works on
		 */
		@Override
		protected NewsNotifierResponse createResultInstance(Attributes attributes) {
			// Root attributes are ignored; every parse starts from a new response that the
			// listeners below fill in.
			return new NewsNotifierResponse();
		}

		/**
		 * Builds the xml response structure
		 */
		@Override
		public RootElement getRootElement() {

			// Building on the base parser's root keeps whatever elements the base already handles,
			// and this method only attaches section listeners.
			RootElement root = super.getRootElement();

			// Set up the sax structure
			Element comments = root.getChild("comments");
			Element fans = root.getChild("fans");
			Element likes = root.getChild("likes");

			// Children are matched only directly inside their own section, so a user under
			// comments never reaches the fans or likes listeners.
			Element comments_user = comments.getChild("user");
			Element comments_twobble_id = comments.getChild("twobble_id");

			Element fans_user = fans.getChild("user");
			Element fans_twobble_id = fans.getChild("twobble_id");

			Element likes_user = likes.getChild("user");
			Element likes_twobble_id = likes.getChild("twobble_id");

			// Comments
			comments.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Parse the count
					String count = attributes.getValue("count");
					// A missing count attribute gives null and a non-numeric one fails; both make
					// parseInt throw, the failure is logged, and the count keeps its previous
					// value.
					try {
						getResult().mComments.mCount = Integer.parseInt(count);
					} catch (Exception e) {
						Log.e("NewsNotifierRequest::Parser: Failed to parse comments count: " + count);
					}
				}
			});

			// Fans
			fans.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Parse the count
					String count = attributes.getValue("count");
					// Same parsing and failure handling as the comments count.
					try {
						getResult().mFans.mCount = Integer.parseInt(count);
					} catch (Exception e) {
						Log.e("NewsNotifierRequest::Parser: Failed to parse fans count: " + count);
					}
				}
			});

			// Likes
			likes.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Parse the count
					String count = attributes.getValue("count");
					// Same parsing and failure handling as the comments count.
					try {
						getResult().mLikes.mCount = Integer.parseInt(count);
					} catch (Exception e) {
						Log.e("NewsNotifierRequest::Parser: Failed to parse likes count: " + count);
					}
				}
			});

			// Comments user
			comments_user.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mComments.mCount != 1) {
						// Extra info is accepted only when the section count is exactly 1; any
						// other count, including one left unset by a failed parse, throws
						// IllegalArgumentException out of the SAX callback.
						throw new IllegalArgumentException("Extra info for multiple comments");
					}

					// user and twobble_id can come in either order, so whichever starts first
					// creates the ExtraInfo and the other reuses it.
					if (getResult().mComments.mExtraInfo == null) {
						getResult().mComments.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					// Missing uuid or thumb attributes are stored as null.
					getResult().mComments.mExtraInfo.mUser.mUuid = attributes.getValue("uuid");
					getResult().mComments.mExtraInfo.mUser.mThumb = attributes.getValue("thumb");
				}
			});
			comments_user.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					// This end listener runs after the same element's start listener, so the
					// ExtraInfo already exists; the name is the element's text.
					getResult().mComments.mExtraInfo.mUser.mName = text;
				}
			});

			// Comments twobble id
			comments_twobble_id.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mComments.mCount != 1) {
						throw new IllegalArgumentException("Extra info for multiple comments");
					}

					if (getResult().mComments.mExtraInfo == null) {
						getResult().mComments.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					// Artist and title come from attributes, while the id is taken from the
					// element text when it ends.
					getResult().mComments.mExtraInfo.mTwobbleId.mArtist = attributes.getValue("artist");
					getResult().mComments.mExtraInfo.mTwobbleId.mTitle = attributes.getValue("title");
				}
			});
			comments_twobble_id.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					getResult().mComments.mExtraInfo.mTwobbleId.mId = text;
				}
			});

			// Fans user
			fans_user.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mFans.mCount != 1) {
						// Same count-of-one rule as the comments section, applied to fans.
						throw new IllegalArgumentException("Extra info for multiple fans");
					}

					// Shared with the fans twobble_id listener, whichever element arrives first.
					if (getResult().mFans.mExtraInfo == null) {
						getResult().mFans.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					getResult().mFans.mExtraInfo.mUser.mUuid = attributes.getValue("uuid");
					getResult().mFans.mExtraInfo.mUser.mThumb = attributes.getValue("thumb");
				}
			});
			fans_user.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					// Relies on the fans user start listener having created the ExtraInfo.
					getResult().mFans.mExtraInfo.mUser.mName = text;
				}
			});

			// Fans twobble id
			fans_twobble_id.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mFans.mCount != 1) {
						throw new IllegalArgumentException("Extra info for multiple fans");
					}

					if (getResult().mFans.mExtraInfo == null) {
						getResult().mFans.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					getResult().mFans.mExtraInfo.mTwobbleId.mArtist = attributes.getValue("artist");
					getResult().mFans.mExtraInfo.mTwobbleId.mTitle = attributes.getValue("title");
				}
			});
			fans_twobble_id.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					// The fans twobble id is the element's text content.
					getResult().mFans.mExtraInfo.mTwobbleId.mId = text;
				}
			});

			// Likes user
			likes_user.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mLikes.mCount != 1) {
						// Same count-of-one rule, applied to likes.
						throw new IllegalArgumentException("Extra info for multiple likes");
					}

					if (getResult().mLikes.mExtraInfo == null) {
						getResult().mLikes.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					getResult().mLikes.mExtraInfo.mUser.mUuid = attributes.getValue("uuid");
					getResult().mLikes.mExtraInfo.mUser.mThumb = attributes.getValue("thumb");
				}
			});
			likes_user.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					// Relies on the likes user start listener having created the ExtraInfo.
					getResult().mLikes.mExtraInfo.mUser.mName = text;
				}
			});

			// Likes twobble id
			likes_twobble_id.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// only parse the extra info if we had a count of 1
					if (getResult().mLikes.mCount != 1) {
						throw new IllegalArgumentException("Extra info for multiple likes");
					}

					if (getResult().mLikes.mExtraInfo == null) {
						getResult().mLikes.mExtraInfo = new NewsNotifierResponse.ExtraInfo();
					}

					getResult().mLikes.mExtraInfo.mTwobbleId.mArtist = attributes.getValue("artist");
					getResult().mLikes.mExtraInfo.mTwobbleId.mTitle = attributes.getValue("title");
				}
			});
			likes_twobble_id.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String text) {
					// The likes twobble id is the element's text content.
					getResult().mLikes.mExtraInfo.mTwobbleId.mId = text;
				}
			});
			// The returned root carries every listener, and these listeners write into the result
			// object that this parser creates for each parse.
			return root;
		}
	}

}
