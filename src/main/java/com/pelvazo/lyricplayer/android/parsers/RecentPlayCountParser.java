/*
 * Parses a list of recently played songs into ResponseHolder rows, one per song element directly
 * under the "response" root. The song start listener creates a holder, adds it to the result list
 * and stores it in mCurrentHolder; the child-element listeners then write into that current holder
 * as their tags close. Because mCurrentHolder is an instance field, two parses must not run at the
 * same time on one parser. Error elements are gathered into mErrorMessage as the code, then ":",
 * then the body.
 */
package com.pelvazo.lyricplayer.android.parsers;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RecentPlayCountParser {

	public static class ResponseHolder {
		public String historyId;
		public long dateTime;
		public String artist;
		public String artistId;
		public String album;
		public String albumId;
		public String title;
		public String titleId;
		public int likeCount;
		public int commentCount;
		public String source;
		public String groupId;
		public short isLiked;
		public int visibility;
		public short isShared;
	}

	/**
	 * The holder for the song element being read; it is replaced at each song start and still
	 * points at the last song after parsing.
	 */
	private ResponseHolder mCurrentHolder;
	private String mErrorMessage = "";

	public RecentPlayCountParser() {
		// Selects the xmlpull SAX2 driver JVM-wide so XMLReaderFactory in doParse can create a
		// reader.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	}

	public ArrayList<ResponseHolder> parseForListItems(InputStream response) {
		final ArrayList<ResponseHolder> responseHolders = new ArrayList<ResponseHolder>();
		mErrorMessage = "";
		RootElement root = new RootElement("response");
		Element song = root.getChild("", "song");
		// sharedTag is bound to date_time; the is_shared element is handled through isShared
		// below.
		android.sax.Element sharedTag = song.getChild("", "date_time");
		android.sax.Element artistLinkKey = song.getChild("", "artist");
		android.sax.Element albumLinkKey = song.getChild("", "album");
		android.sax.Element titleLinkKey = song.getChild("", "title");
		android.sax.Element likeCount = song.getChild("", "like_count");
		android.sax.Element commentCount = song.getChild("", "comment_count");
		android.sax.Element source = song.getChild("", "source");
		android.sax.Element isShared = song.getChild("", "is_shared");
		android.sax.Element errorTag = root.getChild("", "error");
		isShared.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				Log.d(">>>>>>> IS SHARE " + body);
				// Only a case-insensitive "true" gives 1; any other text, including an empty body,
				// gives 0.
				if ("true".equalsIgnoreCase(body)){
					mCurrentHolder.isShared = 1;
				} else {
					mCurrentHolder.isShared = 0;
				}
			}
		});
		errorTag.setTextElementListener(new TextElementListener () {
			public void end(String body) {
				mErrorMessage = mErrorMessage + body;
			}

			public void start(Attributes attributes) {
				mErrorMessage = attributes.getValue("code") + ":";
			} 
		});
		source.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentHolder.source = body;
			} 
		});

		likeCount.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// A non-numeric count throws NumberFormatException out of the listener; doParse
				// catches it, and the whole call then returns null.
				mCurrentHolder.likeCount = Integer.parseInt(body);
			} 
		});

		commentCount.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mCurrentHolder.commentCount = Integer.parseInt(body);
			}
		});

		albumLinkKey.setTextElementListener(new TextElementListener() {

			public void end(String body) {
				mCurrentHolder.album = body;
			}

			public void start(Attributes attrbs) {
				// Reads the id attribute in the empty namespace; it is null when the album tag has
				// no id.
				mCurrentHolder.albumId = attrbs.getValue("", "id");
			}
		});
		sharedTag.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					// On a non-numeric value the error is logged and dateTime keeps its default 0,
					// so parsing goes on.
					mCurrentHolder.dateTime = Long.parseLong(body); 
				} catch (NumberFormatException nfe) {
					Log.e("Failed to parse date: ", nfe);
				}
			}
		});

		titleLinkKey.setTextElementListener(new TextElementListener() {

			public void end(String body) {
				mCurrentHolder.title = body;
			}

			public void start(Attributes attrbs) {
				mCurrentHolder.titleId = attrbs.getValue("", "id");
			}
		});
		artistLinkKey.setTextElementListener(new TextElementListener() {

			public void end(String body) {
				mCurrentHolder.artist = body;
			}

			public void start(Attributes attrbs) {
				mCurrentHolder.artistId = attrbs.getValue("", "id");
			}
		});
		song.setStartElementListener(new StartElementListener() {


			public void start(Attributes attrbs) {
				mCurrentHolder = new ResponseHolder();
				// The holder is listed before its children are read, so the later listeners
				// complete an entry that is already in the list.
				responseHolders.add(mCurrentHolder);
				mCurrentHolder.historyId = attrbs.getValue("", "history_id");
				mCurrentHolder.groupId = attrbs.getValue("", "group_id");
				try {
					// A missing or non-numeric visibility attribute makes parseInt throw
					// NumberFormatException, which is logged; visibility then stays 0.
					mCurrentHolder.visibility = Integer.parseInt(attrbs.getValue("", "visibility"));
				} catch (NumberFormatException e) {
					Log.e("Error parsing number: ", e);
				}

			}
		});
		// Null signals a failed parse; an empty list means there were no song elements.
		boolean retVal = doParse(root, response);
		if (retVal) {
			return responseHolders;
		} else {
			return null;
		}
	}


	/**
	 * Any parse or listener exception is logged and yields false, and the stream is always closed,
	 * with close errors ignored.
	 */
	private boolean doParse(RootElement root, InputStream response) {
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader(); 
			reader.setContentHandler(root.getContentHandler()); 
			reader.parse(new InputSource(response));
		} catch (Exception e) {
			Log.e("While parsing User Play Count: ", e);
			return false;
		} finally {
			try {
				response.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
