/*
 * Builds a SongboxApiResponse from a songs feed by attaching Android SAX listeners to a fixed
 * element path under the root. The start of each song element creates a fresh SongboxListItemInfo.
 * Listeners on nested elements (song id, artist, title, lyrics, likes, comments, shares, user)
 * fill it in, and the song's end appends it to the result data list. The nested listeners share
 * mutable "current" fields that an enclosing element's start listener must set first, so the code
 * depends on the document's nesting. A clear_cache attribute on the root is read separately, and
 * the uuid passed to the constructor decides whether a song is marked as liked.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SongboxFeedParser extends ApiXmlRootParser<SongboxApiResponse> {
    
    /**
     * Element and attribute names looked up under specific parents; several share the literal
     * "handle" but never collide because each is resolved as a child of a different element.
     */
    public static final String USER = "user";
    public static final String SONG = "song";
    public static final String SONGS = "songs";
    public static final String LIKES = "likes";
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    
    public static final String LYRICS = "lyrics";
    public static final String LINE = "line";
    
    /**
     * Text element nested in song; its body becomes the song id.
     */
    public static final String SONG_ID = "song_id";
    
    /* User  Attributes */
    public static final String USER_LAT = "latitude";
    public static final String USER_LON = "longitude";
    public static final String USER_HANDLE = "handle";
    public static final String USER_UUID = "uuid";
    public static final String USER_THUMBNAIL = "thumbnail";
    public static final String USER_WHEN_PLAYED = "when_played";
    
    public static final String LIKE_HANDLE = "handle";
    
    public static final String COMMENTS = "comments";
    public static final String COMMENT = "comment";
    /**
     * Read as attributes on the comment element, not as child elements.
     */
    public static final String COMMENT_ID = "id";
    public static final String COMMENT_TIMESTAMP = "timestamp";
    public static final String COMMENT_HANDLE = "handle";
    public static final String COMMENT_TEXT = "comment_text";
    
    /**
     * Read as an attribute of the song element when the song starts.
     */
    public static final String HISTORY_ID = "history_id";
    
    /**
     * Counts the non-blank lyric lines kept for the current song; reset at each lyrics start and
     * capped at two by the line listener.
     */
    private int mCurrentlyLoadedLines=0;
            
    /**
     * Objects under construction between a start listener and its matching end listener; each is
     * replaced when its element starts again.
     */
    private CommentUser mCurrentUserInfo;
    /**
     * Compared with the uuid attribute on each like handle; when null, no song is ever marked
     * liked.
     */
    private String mCurUserUuid;
    private Like mCurrentLike;
    private Comment mCurrentComment;
    private SongboxListItemInfo mCurrentSongInfo;
    private UserProfile mCurrentShare;
    /**
     * Built between the start and end of a shares element, then handed to the song's reshares info
     * and cleared.
     */
    private ArrayList<UserProfile> mShares;
    
    public SongboxFeedParser(String curUserUuid) {
        mCurUserUuid = curUserUuid;
    }
    
    @Override
    protected ApiResult<SongboxApiResponse> createResultInstance() {
        // A new, empty response is wrapped for each result instance, and the song list is filled
        // by the song end listener.
        return new ApiResult<SongboxApiResponse>(new SongboxApiResponse());
    }
    
    protected void onRootElementStart(Attributes attributes) {
        super.onRootElementStart(attributes);
        
        // Parse the server time (used to clear the cache)
        int clearCacheIdx = attributes.getIndex("clear_cache");
        // getIndex returns -1 when the attribute is absent, so the cache time is only set when
        // clear_cache is present.
        if (-1 < clearCacheIdx) {
            try {
                // A non-numeric value throws, and the exception is logged; the clear-cache time is
                // then left unset and parsing continues.
                getResultData().setClearCacheServerTime(Long.parseLong(attributes.getValue("clear_cache")));
            } catch (Exception e) {
                Log.e("Error parsing clear cache timestamp from server", e);
            }
        }
    }
    
    @Override
    protected void setRootChilds(RootElement root) {
        // The getChild chain fixes the only paths that trigger listeners, such as
        // root/songs/song/lyrics/line; matching names at other depths are ignored.
        Element songs = root.getChild(SONGS);
        Element song = songs.getChild(SONG);
        
        Element artist = song.getChild(ARTIST);
        Element title = song.getChild(TITLE);
        Element songId = song.getChild(SONG_ID);
        Element lyrics = song.getChild(LYRICS);
        Element lines = lyrics.getChild(LINE);
        
        Element likes = song.getChild(LIKES);
        Element likesHandle = likes.getChild(LIKE_HANDLE);
        
        Element comments = song.getChild(COMMENTS);
        Element comment = comments.getChild(COMMENT);
        Element commentHandle = comment.getChild(COMMENT_HANDLE);
        Element commentText = comment.getChild(COMMENT_TEXT);
        
        // Shares and their handles use literal names rather than the constants above.
        Element shares = song.getChild("shares");
        Element share_handle = shares.getChild("handle");
        
        Element user = song.getChild(USER);
        Element userUuid = user.getChild(USER_UUID);
        Element userHandle = user.getChild(USER_HANDLE);
        Element userLat = user.getChild(USER_LAT);
        Element userLon = user.getChild(USER_LON);
        Element userWhenPlayed = user.getChild(USER_WHEN_PLAYED);
        Element userThumbnail = user.getChild(USER_THUMBNAIL);
        
        song.setElementListener(new ElementListener() {
            @Override
            public void end() {
                // All child listeners of this song have already run by now, so the item is
                // complete when it is added.
                getResultData().getData().add(mCurrentSongInfo);
            }

            @Override
            public void start(Attributes attributes) {
                // Every nested listener writes into this object, so it must exist before any child
                // element is seen.
                mCurrentSongInfo = new SongboxListItemInfo();
                mCurrentSongInfo.setHistoryId(attributes.getValue(HISTORY_ID));
                // The share_id attribute goes on the reshares info rather than on the item itself.
                mCurrentSongInfo.getResharesInfo().setShareId(attributes.getValue("share_id"));
            }
        });
        
        songId.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentSongInfo.setSongId(body);
            }
        });
        
        lyrics.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                // Reset per lyrics block so that each song gets its own two-line preview.
                mCurrentlyLoadedLines=0;
            }
        });
        
        lines.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Keeps only the first two lines that contain non-space characters; blank lines
                // are skipped without counting. For example, "Hello", " ", "World", "Again" gives
                // "Hello\nWorld...", and "Again" is dropped.
                if ( mCurrentlyLoadedLines<2 && StringUtils.hasNonSpaceChars(body)) {
                    mCurrentlyLoadedLines++;
                    String newLyrics = "";
                    if( mCurrentSongInfo.getLyrics() != null  ) {
                        newLyrics = mCurrentSongInfo.getLyrics();
                        // A newline is added only if the existing text does not already end with
                        // one, so lines are never separated by two.
                        if( !mCurrentSongInfo.getLyrics().endsWith("\n") ){
                            newLyrics+="\n";
                        }
                    }
                    newLyrics += body;
                    // The ellipsis is added when the second kept line is appended, even if the
                    // song has exactly two lines. A single-line song gets no ellipsis.
                    if ( mCurrentlyLoadedLines == 2 ) {
                        newLyrics+="...";
                    }
                    mCurrentSongInfo.setLyrics(newLyrics);
                }
            }
        });
        
        // Runs at the handle's end, after its start listener has created mCurrentLike, and
        // attaches the finished like to the current song.
        likesHandle.setEndTextElementListener(new EndTextElementListener() {
            
            public void end(String body) {
                mCurrentLike.setUserName(body);
                mCurrentSongInfo.addLike(mCurrentLike);
                mCurrentLike = null;
            }
        });
        
        likesHandle.setStartElementListener(new StartElementListener() {
            
            public void start(Attributes attributes) {
                mCurrentLike = new Like();
                mCurrentLike.setUserUuid(attributes.getValue(USER_UUID));
                                
                // If the like's uuid matches the uuid given to the constructor, the current song
                // is flagged as liked. A null constructor uuid skips this check.
                if ( mCurUserUuid != null 
                        && (mCurUserUuid.equals(attributes.getValue(USER_UUID))) ) {
                    mCurrentSongInfo.setLiked(true);
                }
            }
        });
       
        // Start builds the comment from its timestamp and id attributes. End attaches it to the
        // current song and clears the field, so the handle and text listeners only work inside a
        // comment.
        comment.setElementListener( new ElementListener() {  
            public void start(Attributes attributes) {
                mCurrentComment = new Comment();
                mCurrentComment.setTime(attributes.getValue(COMMENT_TIMESTAMP));
                mCurrentComment.setCommentId(attributes.getValue(COMMENT_ID));
            }  
            public void end() { 
                mCurrentSongInfo.addComment(mCurrentComment);
                mCurrentComment = null; 
            }  
        });
        
        commentHandle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // The handle's uuid attribute identifies the commenter, and its text body becomes
                // the display name.
                mCurrentComment.setUserUuid(attributes.getValue(USER_UUID)); 
            }
        });
        
        commentHandle.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                mCurrentComment.setUserName(body); 
            }
        });
        
        commentText.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                mCurrentComment.setCommentText(body); 
            }
        });
        
        shares.setElementListener(new ElementListener() {

            public void end() {
                mCurrentSongInfo.getResharesInfo().setShares(mShares);
                mShares = null;
            }

            public void start(Attributes attributes) {  
                int count = 0;
                try {
                    // A missing or non-numeric count makes parseInt throw NumberFormatException,
                    // which is logged. In that case the reported count is not set and count stays
                    // 0.
                    count = Integer.parseInt(attributes.getValue("count"));
                    mCurrentSongInfo.setReportedSharesCount(count);
                } catch (NumberFormatException e) {
                    Log.e("Error parsing shares count", e);
                }
                // The list is created even when the count fails to parse, since the count only
                // sets its initial capacity. Handles added later still fit.
                mShares = new ArrayList<UserProfile>(count);
            }
            
        });
        
        // A single listener handles both ends: start creates the profile from the uuid attribute,
        // and end fills the handle and adds it to the list opened by the enclosing shares start.
        share_handle.setTextElementListener(new TextElementListener() {
            public void start(Attributes attributes) {
                mCurrentShare = new UserProfile();
                mCurrentShare.setUuid(attributes.getValue("uuid"));
            }

            public void end(String body) {
                mCurrentShare.setHandle(body);
                mShares.add(mCurrentShare);
                mCurrentShare = null;
            }
            
        });
        
        artist.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentSongInfo.setArtist(body);
            }
        });
        
        title.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentSongInfo.setTitle(body);
            }
        });
        
        // The user's details are collected into mCurrentUserInfo by the child listeners and
        // attached to the song only when the user element ends.
        user.setElementListener( new ElementListener() {  
            public void start(Attributes attrs) {  
                mCurrentUserInfo = new CommentUser();
            }  
            
            public void end() { 
                mCurrentSongInfo.setUserInfo(mCurrentUserInfo);
            }  
        });
        
        userUuid.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentUserInfo.setUserUuid(body);
            }
        });
        
        userLat.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentUserInfo.setLatitude(body);
            }
        });
        
        userLon.setEndTextElementListener( new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentUserInfo.setLongtitude(body);
            }
        });
        
        userHandle.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentUserInfo.setUserName(body);
            }
        });
        
        userWhenPlayed.setEndTextElementListener( new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                // The raw string is kept on the user, and it is also converted for the song's
                // time.
                mCurrentUserInfo.setWhenPlayed(body);
                try{
                    // Treated as seconds and converted to milliseconds, so "1500" becomes 1500000.
                    // An unparsable body falls back to the current clock time.
                    mCurrentSongInfo.setTime(Long.valueOf(body) * 1000);
                }catch (Exception e) {
                    Log.e("Songbox Feed Parser: Could not parse timestamp " + body, e);
                    mCurrentSongInfo.setTime(System.currentTimeMillis());
                }
            }
        });
        
        userThumbnail.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentUserInfo.setAvatarUrl(body);
            }
        });
    }
}
