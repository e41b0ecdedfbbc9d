/*
 * Parses a user's song-history response into SharedSong objects. parseUserSongs binds listener
 * objects to response/song and its children, then parseStream runs a SAX reader over the stream
 * and closes it. The listeners use this parser's fields as shared scratch state: the song start
 * listener creates currentSong and appends it to the result list, and every child listener writes
 * into that song. likerIds, pendingShares and currentProfile are buffers for one song or one
 * share. viewerId and viewerName must be set before parsing.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class UserSongParser {
	// ---------------------------------------------------------------
	// Members:

	/** The string user id of the viewer */
	String viewerId;
	
	/** The friendly name of the viewer */
	String viewerName;
	
	/** For accumulating the uuids of the users that liked a song */
	List<String> likerIds;
	
	/** Current song -- for nested parsing */
	SharedSong currentSong;
	
	/** The current user a song is shared with */
	UserProfile currentProfile;
	
	/** Accumulate the users that a song was Shared With */
	ArrayList<UserProfile> pendingShares;
	
	/** If Error, this will hold the code and descriptive text about it */
	String errorText;
	
	// ---------------------------------------------------------------
	// Constructor:
	
	public UserSongParser() {
		// Starts empty, so getErrorText returns "" when no error element was seen; the driver
		// property is set here so that createXMLReader in parseStream uses it, and it stays set
		// for the whole process.
		errorText = "";
		// use the xmlpull SAX2 driver
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
	}
	
	// ---------------------------------------------------------------
	// Implementation:
	
	/**
	 * Update this authenticated user ID
	 * @param viewerId The string userId
	 */
	public final void setViewerId(final String viewerId) {
		// Compared against each liker uuid; when null or empty, no song is marked as liked by the
		// viewer.
		this.viewerId = viewerId;
	}
	
	/**
	 * Update this authenticated username
	 * @param viewerName The name of the viewer
	 */
	public final void setViewerName(final String viewerName) {
		// Passed into the CommentUser that is attached to every song parsed afterwards.
		this.viewerName = viewerName;
	}
	
	
	// ---------------------------------------------------------------
	// Parsing:
	
	/**
	 * Builds the result set
	 * @param stream The stream for the XML
	 * @return the ArrayList of SharedSongs, or null on errors
	 */
	public ArrayList<SharedSong> parseUserSongs(final InputStream stream) {

		final ArrayList<SharedSong> mList = new ArrayList<SharedSong>();
		
		// bind listeners 
		RootElement root = new RootElement("response");
		Element song = root.getChild("", "song");
		// owner, shares and media_url are looked up by local name only, which matches the same
		// unprefixed elements as the two-argument calls.
		Element owner = song.getChild("owner");
		Element songDate = song.getChild("", "date_time");
		Element artist = song.getChild("", "artist");
		Element album = song.getChild("", "album");
		Element title = song.getChild("", "title");
		Element likeCount = song.getChild("", "like_count");
		Element likeUsers = song.getChild("", "like_users");
		// Only handle elements inside like_users feed the liker list; handle elements inside
		// shares go to the share listeners instead.
		Element likeHandle = likeUsers.getChild("", "handle");
		Element commentCount = song.getChild("", "comment_count");
		Element source = song.getChild("", "source");
		Element shared = song.getChild("", "is_shared");
		Element sharedWith = song.getChild("shares");
		Element sharedHandle = sharedWith.getChild("handle");
		Element mediaUrl = song.getChild("media_url");
		Element err = root.getChild("", "error");
		
		owner.setStartElementListener(new OwnerStartListener(this));
		mediaUrl.setEndTextElementListener(new MediaUrlListener(this));
		likeHandle.setStartElementListener(new LikeUserListener(this));
		shared.setEndTextElementListener(new SharedFlagListener(this));
		err.setTextElementListener(new UserSongErrorListener(this));
		source.setEndTextElementListener(new SourceListener(this));
		likeCount.setEndTextElementListener(new LikeCountListener(this));
		commentCount.setEndTextElementListener(new CommentCountListener(this));
		album.setTextElementListener(new AlbumListener(this));
		songDate.setEndTextElementListener(new SongDateListener(this));
		title.setTextElementListener(new SongTitleTextListener(this));
		artist.setTextElementListener(new SongArtistTextListener(this));
		sharedWith.setElementListener(new SharesListener(this));
		sharedHandle.setTextElementListener(new ShareHandleListener(this));
		// Binding order does not matter, because the parser calls each listener as its element is
		// reached, so a song's start always runs before its children's listeners.
		song.setStartElementListener(new UserSongStartListener(this, mList));

		// A listener exception, such as non-numeric like_count text, is caught in parseStream and
		// makes the whole call return null, dropping any songs already parsed.
		if (!parseStream(root, stream)) {
			return null;
		}

		return mList;
	}

	/**
	 * Parses the stream with the given root and closes it
	 * @param root The root element with the bound listeners
	 * @param stream The stream for the XML
	 * @return true if the parsing went fine, false on any error
	 */
	private boolean parseStream(RootElement root, final InputStream stream) {
		// parse the stream
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(stream));
		} catch (Exception e) {
			Log.verboseWithThrowable("While parsing User Play Count: ", e);
			return false;
		} finally {
			try {
				// Closed on both success and failure; a failure to close is swallowed.
				stream.close();
			} catch (IOException e) {}
		}
		
		return true;
	}

	/**
	 * You should check this if parseUserSongs returned null
	 * @return A (human readable) string containing the error if any
	 */
	public final String getErrorText() {
		// Has the form code:text, for example "7:Not allowed", once an error element has been
		// parsed; otherwise it is empty.
		return errorText;
	}
}
