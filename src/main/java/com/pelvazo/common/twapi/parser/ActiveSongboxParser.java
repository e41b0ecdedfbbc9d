/*
 * Turns a songbox feed XML response into SongboxListItemInfo items, using android.sax listeners
 * that setRootChilds attaches to each element path. When an active_item or update element starts,
 * a new item is put in mCurrentActiveItem, and every nested listener (likes, comments, shares,
 * song, user, lyrics) writes into that item. This relies on SAX firing a parent's start before its
 * children. Items under active_items are added to the result data when their element ends, and
 * only if they carry an id. Items under updates go into mUpdates as soon as they start, and
 * getUpdates returns that list. mTimestamp holds the feed-level ts attribute, which is copied onto
 * each item created after it is read.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.ResharesInfo;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ActiveSongboxParser extends ApiXmlRootParser<SongboxApiResponse> {
	public static final String INITIAL_HANDLE = "initialHandle";
    public static final String INITIAL_UUID = "initialUuid";
    public static final String USER_UUID = "uuid";
    public static final String USER_HANDLE = "handle";
    public static final String USER_LAT = "latitude";
    public static final String USER_LON = "longitude";
    public static final String USER_WHEN_PLAYED = "when_played";
    public static final String USER_THUMBNAIL = "thumbnail";
    public static final String USER = "user";
    public static final String LYRICS = "lyrics";
    public static final String LIKES = "likes";
    public static final String COMMENTS = "comments";
    public static final String LAST_UPDATED = "last_updated";
    public static final String HAS_LYRICS = "has_lyrics";
    public static final String SONG_ID = "song_id";
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String SONG = "song";
    /**
     * Several of these names share a value: COMMENT_HANDLE, LIKE_HANDLE and USER_HANDLE are all
     * "handle", and COMMENT_ID and ACTIVE_ITEM_ID are both "id". They stay apart only because
     * getChild attaches them under different parent paths.
     */
    public static final String COMMENT_HANDLE = "handle";
    public static final String COMMENT_TEXT = "comment_text";
    public static final String COMMENT = "comment";
    public static final String COMMENT_ID = "id";
    public static final String COMMENT_TIMESTAMP = "timestamp";
    public static final String LIKE_HANDLE = "handle";
    public static final String ACTIVE_ITEM_ID = "id";
    public static final String PROFILE_PIC = "profile_pic";
    public static final String ACTIVE_ITEM = "active_item";
    public static final String ACTIVE_ITEMS = "active_items";
    public static final String ACTIVE_ITEMS_TIMESTAMP = "ts";
    public static final String MEDIA_URL = "media_url";
    public static final String COMMENT_IS_SHARE = "shared";
    public static final String LINE = "line";
    public static final String COUNT = "count";
    public static final String HISTORY_ID = "history_id";
    
	/**
	 * The item that all nested listeners are filling. It is replaced at each active_item or update
	 * start, and after an update it still points at that update item.
	 */
	private SongboxListItemInfo mCurrentActiveItem;
	/**
	 * Scratch objects for the element being read. Each is created in a start listener and set back
	 * to null in the matching end listener.
	 */
	private Like mCurrentLike;
	private Comment mCurrentComment;
	private CommentUser mCurrentUserInfo;
	private ArrayList<UserProfile> mShares;
	private UserProfile mCurrentShareUser;
	/**
	 * Read from the active_items ts attribute and copied onto every item created afterwards.
	 */
	private String mTimestamp;
	private List<SongboxListItemInfo> mUpdates;
	/**
	 * The viewing user's uuid. A like whose uuid equals this value marks the item as liked; when
	 * this is null, nothing is ever marked.
	 */
	private String mUserUuid;
	
	public ActiveSongboxParser(String uuid) {
	    mUserUuid = uuid;
	    // This list is created once per parser and only ever added to, so it holds updates from
	    // every parse this instance performs.
	    mUpdates = new ArrayList<SongboxListItemInfo>();
	}
	
	@Override
	protected ApiResult<SongboxApiResponse> createResultInstance() {
		return new ApiResult<SongboxApiResponse>(new SongboxApiResponse());
	}

	@Override
	protected void onRootElementStart(Attributes attrs) {
	    super.onRootElementStart(attrs);
	    SongboxApiResponse resultData = getResultData();
	    
		// getIndex returns -1 when the attribute is absent, so the clear-cache time is set only
		// when present. A value that fails to parse as a long is logged and left unset.
		int clearCacheIdx = attrs.getIndex("clear_cache");
		if (clearCacheIdx > -1) {
			try {
			    resultData.setClearCacheServerTime(Long.parseLong(attrs.getValue("clear_cache")));
			} catch (Exception e) {
				Log.e("Error parsing clear cache timestamp from server", e);
			}
		}

		// -1 is passed as the fallback for a missing safe_refresh_interval attribute.
		resultData.setRefreshInterval(getAttrValueInt(attrs, "safe_refresh_interval", -1));
	}
	
	public List<SongboxListItemInfo> getUpdates() {
	    return mUpdates;
	}
	
	@Override
	protected void setRootChilds(RootElement root) {
		// These getChild calls define the element paths the listeners below respond to, for
		// example root/active_items/active_item/song/user/handle. Listeners attached to an element
		// fire only inside that exact path.
		Element active_items = root.getChild(ACTIVE_ITEMS);
		Element active_item = active_items.getChild(ACTIVE_ITEM);
		Element media_url = active_item.getChild(MEDIA_URL);
		Element likes = active_item.getChild(LIKES);
		Element likes_handle = likes.getChild(LIKE_HANDLE);
		Element comments = active_item.getChild(COMMENTS);
		Element comment = comments.getChild(COMMENT);
		Element comment_handle = comment.getChild(COMMENT_HANDLE);
		Element comment_text = comment.getChild(COMMENT_TEXT);
		Element shares = active_item.getChild("shares");
		Element share_handle = shares.getChild("handle");
		Element song = active_item.getChild(SONG);
		Element artist = song.getChild(ARTIST);
		Element title = song.getChild(TITLE);
		song.getChild(SONG_ID);
		Element has_lyrics = song.getChild(HAS_LYRICS);
		Element lyrics = song.getChild(LYRICS);
		Element lines = lyrics.getChild(LINE);
		Element last_updated = active_item.getChild(LAST_UPDATED);
		Element user = song.getChild(USER);
		Element userUuid = user.getChild(USER_UUID);
		Element userHandle = user.getChild(USER_HANDLE);
		Element userLat = user.getChild(USER_LAT);
		Element userLon = user.getChild(USER_LON);
		Element userWhenPlayed = user.getChild(USER_WHEN_PLAYED);
		Element userThumbnail = user.getChild(USER_THUMBNAIL);
		
		// updates
		Element updates = root.getChild("updates");
		Element update = updates.getChild("update");
		
		media_url.setEndTextElementListener(new EndTextElementListener() {
		    
            @Override
            public void end(String body) {
                mCurrentActiveItem.setSharedImageUrl(body);
            }
        });

		likes.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attrs) {
				// getValue returns null for a missing count, and Integer.parseInt(null) throws
				// NumberFormatException. In that case the warning is logged and the reported like
				// count is left as it was.
				String strLikeCount = attrs.getValue(COUNT);
				try {
					mCurrentActiveItem.setReportedLikeCount(Integer.parseInt(strLikeCount));
				}
				catch (NumberFormatException nfe) {
					Log.w("API reported a wierd like count: " + strLikeCount, nfe);
				}
				
			}
		});
		
		last_updated.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String lastUpdated) {
				mCurrentActiveItem.setLastUpdated(lastUpdated);
			}
		});
		
		has_lyrics.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String hasLyrics) {
				// Boolean.parseBoolean is true only for "true", ignoring case; any other text,
				// including an empty body, gives false.
				mCurrentActiveItem.setLyricsAvailable(Boolean.parseBoolean(hasLyrics));
			}
		});
		
		song.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                // Both attributes are read from the song element's start tag, and a missing
                // attribute is stored as null.
                mCurrentActiveItem.setHistoryId(attrs.getValue(HISTORY_ID));
                mCurrentActiveItem.getResharesInfo().setShareId(attrs.getValue("share_id"));
            }
            
        });
		
		active_items.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attrs) {
				// Only the first non-empty ts is kept. Later active_items elements do not
				// overwrite it.
				if (TextUtils.isEmpty(mTimestamp))
					mTimestamp = attrs.getValue(ACTIVE_ITEMS_TIMESTAMP);
			}
		});
		
		active_item.setElementListener(new ElementListener() {
        
		    @Override
			public void start(Attributes attrs) {
				// A fresh item is created for each active_item, so a value missing from one item
				// never carries over from the previous one.
				mCurrentActiveItem = new SongboxListItemInfo();
				mCurrentActiveItem.setIsSingleListItem(true);
				mCurrentActiveItem.setItemId(attrs.getValue(ACTIVE_ITEM_ID));
				mCurrentActiveItem.setItemTimestamp(mTimestamp);
			}
			
			@Override
			public void end() {
				
                // Items without an id attribute are dumped to the log and are not added to the
                // result list.
                if (mCurrentActiveItem.getItemId() != null) {
                    getResultData().getData().add(mCurrentActiveItem);
                } else {
                    Log.w("!!!\n\n");
                    Log.w("Skip item because it has null id");
                    SongboxListItemInfo.dump(mCurrentActiveItem, null, null);
                }
            }
		});
		
		likes_handle.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attrs) {
				mCurrentLike = new Like();
				mCurrentLike.setUserUuid(attrs.getValue(USER_UUID));
				mCurrentLike.setProfilePic(attrs.getValue(PROFILE_PIC));
				// The uuid comparison sets liked to true but never back to false, so a single
				// matching like is enough.
				if ((mUserUuid != null) && mUserUuid.equals(attrs.getValue(USER_UUID))) {
				    mCurrentActiveItem.setLiked(true);
				}
			}
		});
		
		likes_handle.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// The text end fires after the start listener for the same handle, so mCurrentLike
				// is always set at this point.
				mCurrentLike.setUserName(body);
				mCurrentActiveItem.addLike(mCurrentLike);
				mCurrentLike = null;
			}
		});
		
		comment.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attrs) {
				mCurrentComment = new Comment();
				mCurrentComment.setTime(attrs.getValue(COMMENT_TIMESTAMP));
				mCurrentComment.setCommentId(attrs.getValue(COMMENT_ID));
				
				// Once hasInitialComment is true it is never re-read. For shared attributes false,
				// true, false across three comments, the flag goes false, then true, and stays
				// true.
				if (!mCurrentActiveItem.hasInitialComment()) {
				    mCurrentActiveItem.setHasInitialComment(Boolean.parseBoolean(attrs.getValue(COMMENT_IS_SHARE)));
				}
			}
			
			@Override
			public void end() {
			    // sanity check
			    if (!TextUtils.isEmpty(mCurrentComment.getCommentId()))
			        mCurrentActiveItem.addComment(mCurrentComment);
			    else
				    Log.d("ActiveSongboxParser::comment::end: no ID: " + String.valueOf(mCurrentComment));
				mCurrentComment = null;
			}
		});
		
		comment_handle.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attrs) {
				mCurrentComment.setUserUuid(attrs.getValue(USER_UUID));
				mCurrentComment.setProfilePic(attrs.getValue(PROFILE_PIC));
			}
		});

		comment_handle.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String handle) {
				mCurrentComment.setUserName(handle);
			}
		});
		
		comment_text.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String commentText) {
				mCurrentComment.setCommentText(commentText);
			}
		});
		
		shares.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attrs) {
				try {
				    // A missing or non-numeric count is logged only. The share list and the
				    // initial uuid and handle are still set up below.
				    int count = Integer.parseInt(attrs.getValue(COUNT));
				    mCurrentActiveItem.setReportedSharesCount(count);
				}
				catch (NumberFormatException nfe) {
				    Log.e("Error parsing shares count", nfe);
				}
				// A new list is made for each shares element. share_handle listeners append to it,
				// and the end listener hands it to ResharesInfo.
				mShares = new ArrayList<UserProfile>();
				ResharesInfo info = mCurrentActiveItem.getResharesInfo();
				info.setInitialUUID(attrs.getValue(INITIAL_UUID));
				info.setInitialHandle(attrs.getValue(INITIAL_HANDLE));
			}
			
			@Override
			public void end() {
				mCurrentActiveItem.getResharesInfo().setShares(mShares);
				mShares = null;
			}
		});
		
		share_handle.setTextElementListener(new TextElementListener() {

			@Override
			public void start(Attributes attrs) {
				mCurrentShareUser = new UserProfile();
				mCurrentShareUser.setUuid(attrs.getValue(USER_UUID));
				mCurrentShareUser.setProfilePic(attrs.getValue(PROFILE_PIC));
			}
			
			@Override
			public void end(String body) {
				mCurrentShareUser.setHandle(body);
				// Each handle's text end completes that user, so shares keep document order.
				mShares.add(mCurrentShareUser);
				mCurrentShareUser = null;
			}
		});
		
		artist.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String artistName) {
				mCurrentActiveItem.setArtist(artistName);
			}
		});

		title.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String titleText) {
				mCurrentActiveItem.setTitle(titleText);
			}
		});
		
		lines.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String line) {
			    // Lines are joined with a newline only when the text so far does not already end
			    // in one. For example, null then "a" gives "a", and adding "b" gives "a\nb". An
			    // empty line turns "a" into "a\n", and a following "c" then gives "a\nc".
			    String lyricsText = "";
			    if (mCurrentActiveItem.getLyrics() != null) {
			        lyricsText = mCurrentActiveItem.getLyrics();
			        if (!mCurrentActiveItem.getLyrics().endsWith("\n"))
			            lyricsText += "\n";
			    }
			    lyricsText += line;
				mCurrentActiveItem.setLyrics(lyricsText);
			}
		});
		
        // The CommentUser is created at start, filled by the child listeners below, and attached
        // to the item only when user ends.
        user.setElementListener(new ElementListener() {
        
            @Override
            public void end() {
                mCurrentActiveItem.setUserInfo(mCurrentUserInfo);
            }
        
            @Override
            public void start(Attributes attrs) {
                mCurrentUserInfo = new CommentUser();
                
            }
        });
        
        userUuid.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String uuid) {
                mCurrentUserInfo.setUserUuid(uuid);
            }
        });
        
        userLat.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String lat) {
                mCurrentUserInfo.setLatitude(lat);
            }
        });
        
        userLon.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String lon) {
                mCurrentUserInfo.setLongtitude(lon);
            }
        });
        
        userHandle.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String handle) {
                mCurrentUserInfo.setUserName(handle);
            }
        });
        
        userWhenPlayed.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String whenPlayed) {
                mCurrentUserInfo.setWhenPlayed(whenPlayed);
                try {
                    // when_played is taken as seconds and converted to milliseconds, so "1500"
                    // becomes 1500000. Any parse failure falls back to the current time.
                    mCurrentActiveItem.setTime(Long.valueOf(whenPlayed) * 1000L);
                } catch (Exception e) {
                    Log.e("Active Songbox Feed Parser: Could not parse timestamp " + whenPlayed, e);
                    mCurrentActiveItem.setTime(System.currentTimeMillis());
                }
            }
        });
        
        userThumbnail.setEndTextElementListener(new EndTextElementListener() {
        
            @Override
            public void end(String body) {
                mCurrentUserInfo.setAvatarUrl(body);                
            }
        });

        // updates
        
        Element update_likes = update.getChild(LIKES);
        Element update_likes_handle = update_likes.getChild(LIKE_HANDLE);

        // Mirrors the active-item likes handler, but on the update path, so it writes to the item
        // created by the update start listener.
        update_likes.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attrs) {
                String strLikeCount = attrs.getValue(COUNT);
                try {
                    mCurrentActiveItem.setReportedLikeCount(Integer.parseInt(strLikeCount));
                }
                catch (NumberFormatException nfe) {
                    Log.w("API reported a wierd like count: " + strLikeCount, nfe);
                }
                
            }
        });        
        
        // Unlike the likes count, a missing or non-numeric comments count here sets the reported
        // count to 0 rather than leaving it unchanged.
        comments.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attrs) {
                try {
                    mCurrentActiveItem.setReportedCommentsCount(Integer.parseInt(attrs.getValue(COUNT)));
                }
                catch (NumberFormatException nfe) {
                    mCurrentActiveItem.setReportedCommentsCount(0);
                }
                    
            }
        });        
        
        Element update_comments = update.getChild(COMMENTS);
        Element update_comment = update_comments.getChild(COMMENT);
        Element update_comment_handle = update_comment.getChild(COMMENT_HANDLE);
        Element update_comment_text = update_comment.getChild(COMMENT_TEXT);
        
        // Same handling on the update path: a bad or missing count becomes 0.
        update_comments.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attrs) {
                try {
                    mCurrentActiveItem.setReportedCommentsCount(Integer.parseInt(attrs.getValue(COUNT)));
                }
                catch (NumberFormatException nfe) {
                    mCurrentActiveItem.setReportedCommentsCount(0);
                }
                    
            }
        });        

        update_likes_handle.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                mCurrentLike = new Like();
                mCurrentLike.setUserUuid(attrs.getValue(USER_UUID));
                mCurrentLike.setProfilePic(attrs.getValue(PROFILE_PIC));
                if ((mUserUuid != null) && mUserUuid.equals(attrs.getValue(USER_UUID))) {
                    mCurrentActiveItem.setLiked(true);
                }
            }
        });
        
        update_likes_handle.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentLike.setUserName(body);
                mCurrentActiveItem.addLike(mCurrentLike);
                mCurrentLike = null;
            }
        });
        
        // Update comments are added without the empty-id check and without reading the shared
        // attribute, unlike comments under active_item.
        update_comment.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attrs) {
                mCurrentComment = new Comment();
                mCurrentComment.setTime(attrs.getValue(COMMENT_TIMESTAMP));
                mCurrentComment.setCommentId(attrs.getValue(COMMENT_ID));
            }
            
            @Override
            public void end() {
                mCurrentActiveItem.addComment(mCurrentComment);
                mCurrentComment = null;
            }
        });
        
        // Only the uuid is read here; no profile picture is taken from update comment handles.
        update_comment_handle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attrs) {
                mCurrentComment.setUserUuid(attrs.getValue(USER_UUID));
            }
        });

        update_comment_handle.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String handle) {
                mCurrentComment.setUserName(handle);
            }
        });
        
        update_comment_text.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String commentText) {
                mCurrentComment.setCommentText(commentText);
            }
        });

        update.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attrs) {
                // The item is added to mUpdates before its children are parsed. The later
                // listeners fill in this same object, and no null-id check applies to it.
                mCurrentActiveItem = new SongboxListItemInfo();
                String itemId = attrs.getValue("active_item_id");
                mCurrentActiveItem.setItemId(itemId);
                mCurrentActiveItem.setItemTimestamp(mTimestamp);
                mUpdates.add(mCurrentActiveItem);
            }
        });
	}
}
