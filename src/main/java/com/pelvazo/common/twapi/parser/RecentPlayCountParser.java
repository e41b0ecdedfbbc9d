package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.ResharesInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parser for recentplaycount results
 */
public class RecentPlayCountParser 
{
    /**
     * Current user's UUID; a like is only marked when this is non-empty and appears among the
     * like_users handles of the current song.
     */
    private String mUserUuid;
    private String mProfileUuid;
    private ArrayList<UserProfile> mShares;
    /**
     * UUIDs of users who liked the current song; replaced with a new list at each song start so
     * likes never carry over between songs.
     */
    private List<String> mCurrentHolderLikeUsers;
    /**
     * Share being built between a shares/handle start and end; null outside that span.
     */
    private UserProfile mCurrentShare;
    /**
     * Holder for the song currently being parsed; every child listener writes into it, so song's
     * start listener must run before any of them.
     */
    private ResponseHolder mCurrentHolder;
    /**
     * Starts empty; it is replaced only when an error element is seen, so empty means no error was
     * reported.
     */
    private String mErrorMessage = "";
    
    
    /**
     * Plain data for one history song entry, filled field by field by the SAX listeners as child
     * elements arrive.
     */
    public static class ResponseHolder
    {
    	/**
    	 * History ID of the entry, set by the implementation
    	 */
    	public String historyId;
    	
    	/**
    	 * Visibility of that song.
    	 * set by the implementation
    	 */
    	public int visibility;
    	
    	/**
    	 * Group ID of that history entry
    	 * set by the implementation
    	 */
        public String groupId;
        
        
        /**
         * Owner from the owner element's uuid and handle attributes; stays null when the song has
         * no owner element.
         */
        public UserId originalOwner;
        
        /**
         * User who posted the history item
         * set by the implementation
         */
        public CommentUser user;
        
        /**
         * date-time of the post
         * set by the implementation
         */
        public long dateTime; 
        
        /**
         * Title of the song, set by the implementation
         */
        public String title;
        
        /**
         * TW songID of the song, set by the implementation
         */
        public String titleId;
        
        /**
         * Artist of the song, set by the implementation
         */
        public String artist;
        
        /**
         * TW ID of the artist of the song, set by the implementation
         */
        public String artistId;
        
        /**
         * Album of the song, set by the implementation
         */
        public String album;
        
        /**
         * TW album ID of the song, set by the implementation
         */
        public String albumId;
        
        /**
         * Where this song played from, set by implementation
         */
        public String source; 
        
        /**
         * Number of likes, set by implementation
         */
        public int likeCount;
        
        /**
         * Number of comments, set by implementation
         */
        public int commentCount;
        
        /**
         * 1 indicates current user liked this item, 0 otherwise
         * Set by the implementation.
         */
        public short isLiked;
        
        /**
         * Amount of shares as reported by the count attribute of the shares element
         * set by the implementation, so not all responses will have it
         */
        public int reportedSharesCount;
        
        /**
         * 1 = the current user shared the song from this history item, 0 = no share
         */
        public short isShared;
        
        /**
         * This is the stream url, usually gets set by the implementation for TW item,
         * so not always present
         */
        public String mediaUrl; 
        private ResharesInfo mReshares;
        
        
        /**
         * Lazily creates the reshares info so callers and the parser never get null.
         */
        public ResharesInfo getResharesInfo() {
        	if (mReshares == null) {
        		mReshares = new ResharesInfo();
        	}
        	return mReshares;
        }
        
        public void setResharesInfo(ResharesInfo reshares) {
        	mReshares = reshares;
        }
    }
    
    public RecentPlayCountParser() {
        // Selects the XmlPull SAX2 driver for XMLReaderFactory; the setting is JVM-wide and
        // applies to every later createXMLReader call.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }
    
    /**
     * UUID of the current user to identify own likes
     */
    public void setUserUuid(String uuid) {
    	mUserUuid = uuid;
    }
    
	/**
	 * Sets the UUID of the profile the history items were parsed for
	 * @param proofileUuid twapi user id
	 */
    public void setProfileUuid(String proofileUuid) {
    	mProfileUuid = proofileUuid;
    }
    
    /**
     * Returns one holder per song element in document order, or null if parsing throws. A response
     * with only an error element gives an empty list; check getErrorMessage for the reason.
     */
    public ArrayList<ResponseHolder> parseForListItems(InputStream response) 
    {
    	final ArrayList<ResponseHolder> list = new ArrayList<ResponseHolder>(); 
    	mErrorMessage = "";
        
        RootElement root = new RootElement("response");

        Element song = root.getChild("", "song");
        Element owner = song.getChild("owner");
        Element date = song.getChild("", "date_time");
        Element artist = song.getChild("", "artist");
        Element album = song.getChild("", "album");
        Element title = song.getChild("", "title");
        Element likeCount = song.getChild("", "like_count");
        Element like_users = song.getChild("", "like_users");
        Element like_user_handle = like_users.getChild("", "handle");
        Element commentCount = song.getChild("", "comment_count");
        Element source = song.getChild("", "source");
        Element isShared = song.getChild("", "is_shared");
        Element shares = song.getChild("shares");
        Element share_handle = shares.getChild("handle");
        Element media_url = song.getChild("media_url");
        Element error = root.getChild("", "error");
        
        owner.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				final UserId user = new UserId();
				user.setUuid(attributes.getValue("uuid"));
				user.setHandle(attributes.getValue("handle"));
				mCurrentHolder.originalOwner = user;
			}
        });

        media_url.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mCurrentHolder.mediaUrl = body;
			}
        });

        like_user_handle.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Optimize, stop checking when we found it is liked
				String uuid = attributes.getValue("uuid");
				// A handle element without a uuid attribute adds null here; the loop below calls
				// equals on the list value, so it would throw on that entry.
				mCurrentHolderLikeUsers.add(uuid);
				// Once isLiked is 1 the scan is skipped for the remaining handles of this song.
				if (mCurrentHolder.isLiked < 1 && !TextUtils.isEmpty(mUserUuid)) {
					for (String curUuid : mCurrentHolderLikeUsers) {
						if (curUuid.equals(mUserUuid)) {
							mCurrentHolder.isLiked = 1;
						}
					}
				}
			}
        	
        });

        isShared.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Any text other than "true", in any case, including an empty body, counts as not
				// shared.
				if ("true".equalsIgnoreCase(body)) {
					mCurrentHolder.isShared = 1;
				} else {
					mCurrentHolder.isShared = 0;
				}
			}
        });
        
        error.setTextElementListener(new TextElementListener() {

			@Override
			public void end(String body) {
				// Appends the body to the "code:" prefix set at start, e.g. code 42 and text "bad"
				// give "42:bad".
				mErrorMessage += body;
			}

			@Override
			public void start(Attributes attrs) {
				// A missing code attribute gives the prefix "null:".
				mErrorMessage = attrs.getValue("code") + ":";
			}
        });

        source.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mCurrentHolder.source = body;
			}
        	
        });
        
        likeCount.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Not guarded: non-numeric text throws NumberFormatException, which aborts the
				// whole parse and makes parseForListItems return null.
				mCurrentHolder.likeCount = Integer.parseInt(body);
			}
        	
        });
        
        commentCount.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mCurrentHolder.commentCount = Integer.parseInt(body);
			}
        	
        });
        
        album.setTextElementListener(new TextElementListener() {

			@Override
			public void end(String body) {
				mCurrentHolder.album = body;
			}

			@Override
			public void start(Attributes attributes) {
				mCurrentHolder.albumId = attributes.getValue("", "id");
			}
        });
        
        date.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // A malformed date is logged and dateTime stays 0, unlike the count fields,
                    // which abort the parse.
                    mCurrentHolder.dateTime = Long.parseLong(body);
                } catch (NumberFormatException e) {
                    Log.e("Failed to parse date: ", e);
                }
            }
        });
        
        title.setTextElementListener(new TextElementListener() {
			@Override
			public void end(String body) {
				mCurrentHolder.title = body;
			}

			@Override
			public void start(Attributes attributes) {
				mCurrentHolder.titleId = attributes.getValue("", "id");
			}
        });
        
        artist.setTextElementListener(new TextElementListener() {
			@Override
			public void end(String body) {
				mCurrentHolder.artist = body;
			}

			@Override
			public void start(Attributes attributes) {
				mCurrentHolder.artistId = attributes.getValue("", "id");
			}
        });
        
        /*
         *  Parse the shares
         */
        shares.setElementListener(new ElementListener()
		{
			@Override
			public void start(Attributes attrs)
			{
				// A missing or non-numeric count attribute falls back to 0; it is only the initial
				// list capacity and the reported count, not a limit.
				int count = 0;
				try
				{
					count = Integer.parseInt(attrs.getValue("count")); 
				}
				catch (NumberFormatException e)
				{
					Log.e("Error parsing shares count", e);
				}
				
				mShares = new ArrayList<UserProfile>(count);
				mCurrentHolder.reportedSharesCount = count;
			}
			@Override
			public void end()
			{
				// Stores the collected handles on the current song, then clears mShares so a
				// handle outside a shares element would fail rather than reuse the old list.
				mCurrentHolder.getResharesInfo().setShares(mShares);
				mShares = null;
			}
        });
        
        share_handle.setTextElementListener(new TextElementListener()
		{
			@Override
			public void start(Attributes attrs)
			{
				UserProfile up = new UserProfile();
				up.setUuid(attrs.getValue("uuid"));
				mCurrentShare = up;
			}

			@Override
			public void end(String body)
			{
				// Handle text arrives at end, after the uuid captured at start; only complete
				// shares are added.
				mCurrentShare.setHandle(body);
				mShares.add(mCurrentShare);
				mCurrentShare = null;
			}
        	
		});
        song.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {           	
            	mCurrentHolder = new ResponseHolder();
            	// Every song gets a user whose uuid is the profile UUID set earlier, so
            	// setProfileUuid must be called before parsing.
            	CommentUser user = new CommentUser(null, mProfileUuid, null);
            	mCurrentHolder.user = user;
            	mCurrentHolderLikeUsers = new ArrayList<String>();
            	
            	mCurrentHolder.historyId = attrs.getValue("", "history_id");
            	mCurrentHolder.groupId = attrs.getValue("", "group_id");
            	String shareId = attrs.getValue("", "share_id");
            	mCurrentHolder.getResharesInfo().setShareId(shareId);
            	try {
            		// A missing or non-numeric visibility is logged and left at 0.
            		mCurrentHolder.visibility = Integer.parseInt(attrs.getValue("", "visibility"));
            	} catch (NumberFormatException exc) {
            		Log.e("Error parsing number: ", exc);
            	}
            	// Added at start, so the holder is in the list even if later child elements are
            	// missing.
            	list.add(mCurrentHolder);
            }
        });

        if (!doParse(root, response)) {
            return null;
        }        

        return list;
    }

    private boolean doParse(RootElement root, InputStream response) {
        try {
            XMLReader parser = XMLReaderFactory.createXMLReader();

            // Apply the root's ContentHandler to the XML reader
            parser.setContentHandler(root.getContentHandler());

            // parse the feed in and catch the errors that may occur
            parser.parse(new InputSource(response));

        } catch (Exception e) {
            Log.e("While parsing User Play Count: ", e);
            return false;
        } finally {
            try {
                // Closes the caller's stream in all cases; the caller must not reuse it.
                response.close();
            } catch (IOException e) {
                // Ignore
            }
        }

        return true;
    }
    
    public String getErrorMessage() {
    	return mErrorMessage;
    }
}
