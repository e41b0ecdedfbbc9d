/*
 * Abstract base for feeds whose items are songbox entries; it fills a TrendingResult with one
 * SongboxListItemInfo per item element. Subclasses pass the element that represents an item to
 * setupSongboxItem, which attaches listeners to it and to its nested elements. The item's start
 * creates the shared item field, nested listeners fill it in, and the item's end appends it to the
 * result's items list. The root's safe_refresh_interval attribute becomes the result's refresh
 * interval.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.TrendingResult;

import org.xml.sax.Attributes;

/**
 * Parses the common components between various
 * songboxlists that contain a "lyrics".
 * SetupSongboxItem takes an element and sets up ElementListeners and Handlers for this element.
 */
public abstract class TrendingParser extends ApiXmlRootParser<TrendingResult> {
    
    // The item being currently parsed
    private SongboxListItemInfo item;
    /**
     * Created at the start of song/user and attached to the item right away, so later uuid, handle
     * and thumbnail writes show up through the item.
     */
    private CommentUser commentUser;
    
    protected ApiResult<TrendingResult> createResultInstance() {
        return new ApiResult<TrendingResult>(new TrendingResult());
    }
    
    /**
     * Called when the root entry is found
     */
    protected void onRootElementStart(Attributes attrs) {
        super.onRootElementStart(attrs);
        // -1 is passed as the fallback value to getAttrValueInt for the safe_refresh_interval
        // attribute.
        getResultData().setRefreshInterval(getAttrValueInt(attrs, "safe_refresh_interval", -1));    
    }
    
    /**
     * Sets up the listeners for the fields of a songbox item element.
     * @param root
     */
    protected void setupSongboxItem(Element root) {
        // Every nested listener below writes into item, which this start listener replaces for
        // each new item element.
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                item = new SongboxListItemInfo();
            }

            @Override
            public void end() {
                // We have collected all the information about the item,
                // add this result.
                getResultData().items.add(item);
            }
            
        });
        
        Element socialActionStatus = root.getChild("social_action_status");
        Element socialActionStatusLiked = socialActionStatus.getChild("has_liked");
        socialActionStatusLiked.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // including an empty body, gives false.
                item.setLiked(Boolean.valueOf(body));
            }
        });
        
        Element likes = root.getChild("likes");
        likes.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String strLikeCount = attributes.getValue("count");
                // The count is optional. When it is absent the reported like count is left
                // untouched, and a malformed count is logged as a warning.
                if ( strLikeCount != null ) {
                    try {
                        item.setReportedLikeCount(Integer.parseInt(strLikeCount));
                    } catch (NumberFormatException e) {
                        Log.w("API reported a wierd like count: " + strLikeCount, e);
                    }            
                }
            }
        });
        Element likes_handle = likes.getChild("handle");
        likes_handle.setTextElementListener(new TextElementListener() {
            
            // Held inside this listener instance rather than on the parser, and reset after each
            // handle is added.
            private Like mCurrentLike; 
            
            @Override
            public void start(Attributes attributes) {
                mCurrentLike = new Like();
                mCurrentLike.setUserUuid(attributes.getValue("uuid"));
                mCurrentLike.setProfilePic(attributes.getValue("profile_pic"));
            }
            
            @Override
            public void end(String body) {
                mCurrentLike.setUserName(body);
                item.addLike(mCurrentLike);
                mCurrentLike = null;
            }
        });
        
        Element mediaUrlEntry = root.getChild("media_url");
        mediaUrlEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                item.setSharedImageUrl(body);
            }
        });
        
        Element lastUpdatedEntry = root.getChild("last_updated");
        lastUpdatedEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Any exception from setLastUpdated is swallowed, so a bad value leaves the field
                // as it was without stopping the parse.
                if (body != null) {
                    try {
                        item.setLastUpdated(body);
                    } catch (Exception e) {}
                }
            }
        });
        
        Element commentsEntry = root.getChild("comments");
        commentsEntry.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                try {
                    // There is no null check here: a missing count makes parseInt throw
                    // NumberFormatException, which is logged, and the reported comment count stays
                    // unset.
                    item.setReportedCommentsCount(Integer.parseInt(attributes.getValue("count")));
                } catch (NumberFormatException e) {
                    Log.e("Could not parse comment count " + attributes.getValue("count"), e);
                }
            }
        });
        
        Element shares = root.getChild("shares");
        shares.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {  
                int count = 0;
                try {
                    String countText = attributes.getValue("count");
                    // A missing count reports 0 shares, while a malformed count is logged and
                    // leaves the reported count unset.
                    if (countText != null) {
                        count = Integer.parseInt(countText);
                    }
                    item.setReportedSharesCount(count);
                } catch (NumberFormatException e) {
                    Log.e("Error parsing shares count", e);
                }
            }
        });
        
        Element share_handle = shares.getChild("handle");
        share_handle.setTextElementListener(new TextElementListener() {
            private UserProfile user;
            
            @Override
            public void start(Attributes attributes) {
                String uuid = attributes.getValue("uuid");
                // Handles without a uuid attribute are skipped: user stays null, and the end
                // listener adds nothing.
                if (uuid != null) {
                    user = new UserProfile();
                    user.setUuid(uuid);
                    user.setProfilePic(attributes.getValue("profile_pic"));
                }
            }
            @Override
            public void end(String body) {
                if (user != null) {
                    user.setHandle(body);
                    item.getResharesInfo().addUserToShares(user);
                    user = null;
                }
            }
        });
        
        Element songEntry = root.getChild("song");
        songEntry.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The history_id and share_id attributes are read from the song element, not from
                // the item element.
                if ( attributes != null) {
                    item.setHistoryId(attributes.getValue("history_id"));
                    item.getResharesInfo().setShareId(attributes.getValue("share_id"));
                }
            }
        });
        
        Element artistEntry = songEntry.getChild("artist");
        artistEntry.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {}
            @Override
            public void end(String body) {
                item.setArtist(body);
            }
        });
        
        Element titleEntry = songEntry.getChild("title");
        titleEntry.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {}
            @Override
            public void end(String body) {
                item.setTitle(body);
            }
        });
        
        Element songIdEntry = songEntry.getChild("song_id");
        songIdEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                item.setSongId(body);
            }
        });
        
        Element lyricsEntry = songEntry.getChild("lyrics");
        Element lineEntry = lyricsEntry.getChild("line");
        // Unlike a two-line preview, every line is kept, blank lines included. For example, lines
        // "a" and "b" give "a\nb".
        lineEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                String newLyrics ="";
                if(item.getLyrics() != null  ){
                    newLyrics = item.getLyrics();
                    // A newline is added only when the existing text lacks a trailing one.
                    if( !item.getLyrics().endsWith("\n") ){
                        newLyrics+="\n";
                    }
                }
                newLyrics+=body;
                item.setLyrics(newLyrics);
            }
        });
        
        
        /*
         * Set the handling of all the user fields
         */
        
        Element userEntry = songEntry.getChild("user");
        userEntry.setStartElementListener( new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                commentUser = new CommentUser();
                // The user is attached at start rather than at end, so the item already refers to
                // it while its fields are still being filled.
                item.setUserInfo(commentUser);
            }
        });
        
        Element userUuidEntry = userEntry.getChild("uuid");
        userUuidEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                commentUser.setUserUuid(body);
            }
        });
        
        Element userHandleEntry = userEntry.getChild("handle");
        userHandleEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                commentUser.setUserName(body);
            }
        });
        
        Element userThumbnailEntry = userEntry.getChild("thumbnail");
        userThumbnailEntry.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                commentUser.setAvatarUrl(body);
            }
        });
    }

}
