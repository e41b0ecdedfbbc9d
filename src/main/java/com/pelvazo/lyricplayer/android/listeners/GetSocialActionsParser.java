/*
 * Turns an XML response of like and comment elements into a list of SongboxImageGroupItem, with
 * one item for each element, using Android SAX element listeners. The start listener of each like
 * or comment creates a fresh item, appends it to the result list and stores it in mCurrentItem.
 * The child listeners (artist, title, album_art, user, timestamp, media_url and the comment's
 * text) then write into that shared current item. They therefore depend on their parent's start
 * listener having fired first. The format string passed to the constructor is applied to each
 * comment's text.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GetSocialActionsParser extends ApiXmlRootParser<ArrayList<SongboxImageGroupItem>> {

    /**
     * Keys for each item's base info map. Several also serve as XML names: twobble_id, uuid and
     * thumb are attribute names, while text, user and timestamp are child element names.
     */
    public static final String KEY_TWOBBLE_ID = "twobble_id";
    public static final String KEY_SONG = "song";
    public static final String KEY_USER = "user";
    public static final String KEY_USER_AVATAR = "thumb";
    public static final String KEY_TEXT = "text";
    public static final String KEY_USER_UUID = "uuid";
    public static final String KEY_HANDLE = "handle";
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * Item being filled in. It is replaced at each like or comment start and is already in the
     * result list, so later writes from child listeners show up in the returned data.
     */
    private SongboxImageGroupItem mCurrentItem = null;
    /**
     * Format string used with String.format, with the comment body as its argument, to build the
     * displayed comment text.
     */
    private String mFormatQuotes;
    
    public GetSocialActionsParser(String formatQuotes) {
        mFormatQuotes = formatQuotes;
    }
    
	@Override
	protected ApiResult<ArrayList<SongboxImageGroupItem>> createResultInstance() {
	    // The result starts as an empty list, so a response with no like or comment elements
	    // yields an empty, non-null list.
	    return new ApiResult<ArrayList<SongboxImageGroupItem>>(new ArrayList<SongboxImageGroupItem>());
	}

	@Override
	protected void setRootChilds(RootElement root) {
        Element like = root.getChild("like");
        Element comment = root.getChild("comment");
        
        like.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mCurrentItem = new SongboxImageGroupItem();
                mCurrentItem.setIsGroup(false);
                mCurrentItem.setType(SongboxImageGroupItem.TYPE_LIKE);
                // A SAX Attributes lookup gives null when the attribute is absent, so the map may
                // then hold a null id.
                mCurrentItem.getBaseInfo().put(KEY_TWOBBLE_ID, attributes.getValue(KEY_TWOBBLE_ID));
                // The item is added on start, before its children are parsed, so the list keeps
                // the document order of likes and comments.
                getResultData().add(mCurrentItem);
            }
        });

        comment.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mCurrentItem = new SongboxImageGroupItem();
                mCurrentItem.setIsGroup(false);
                mCurrentItem.setType(SongboxImageGroupItem.TYPE_COMMENT);
                mCurrentItem.getBaseInfo().put(KEY_TWOBBLE_ID, attributes.getValue(KEY_TWOBBLE_ID));
                getResultData().add(mCurrentItem);
            }
        });
        
        // Text is registered only under comment, so like items never get a KEY_TEXT entry or a
        // text1 text item.
        Element text = comment.getChild(KEY_TEXT);
        text.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentItem.getBaseInfo().put(KEY_TEXT, body);
                mCurrentItem.getTextItems().put(android.R.id.text1, String.format(mFormatQuotes, body));
            }
        });

        // Likes and comments share the same child handling, though each call registers listeners
        // on its own child elements.
        addChildrenToElement(like);
        addChildrenToElement(comment);
    }

    private void addChildrenToElement(Element localRoot) {
            Element artist = localRoot.getChild("artist");
            Element title = localRoot.getChild("title");
            Element user = localRoot.getChild(KEY_USER);
            Element albumArt = localRoot.getChild("album_art");
            Element timestamp = localRoot.getChild(KEY_TIMESTAMP);
            Element mediaUrl = localRoot.getChild("media_url");
            
            artist.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Artist, title and album_art each create the Song on demand if it is missing,
                    // so the first of them to arrive creates it and their order in the XML does
                    // not matter.
                    Song song = (Song)mCurrentItem.getBaseInfo().get(KEY_SONG);
                    if (song == null) {
                        song = new Song();
                        mCurrentItem.getBaseInfo().put(KEY_SONG, song);
                    }   
                    song.artist = body;
                }
            });
            
            title.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    Song song = (Song)mCurrentItem.getBaseInfo().get(KEY_SONG);
                    if (song == null) {
                        song = new Song();
                        mCurrentItem.getBaseInfo().put(KEY_SONG, song);
                    }   
                    song.title = body;
                }
            });
            
            albumArt.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    Song song = (Song)mCurrentItem.getBaseInfo().get(KEY_SONG);
                    if (song == null) {
                        song = new Song();
                        mCurrentItem.getBaseInfo().put(KEY_SONG, song);
                    }   
                    song.album_art_url = body;
                    // Album art is appended while the user avatar is inserted at index 0, so the
                    // avatar comes first either way. For example, album_art then user gives
                    // [avatar, art], and user then album_art also gives [avatar, art].
                    mCurrentItem.getImageList().add(body);
                }
            });
            
            // A TextElementListener receives both the start tag's attributes (uuid, thumb) and the
            // end text (the handle).
            user.setTextElementListener(new TextElementListener() {
                
                @Override
                public void end(String body) {
                    mCurrentItem.getBaseInfo().put(KEY_HANDLE, body);
                    mCurrentItem.getUserHandles().add(body);
                }
                
                @Override
                public void start(Attributes attributes) {
                    mCurrentItem.getBaseInfo().put(KEY_USER_UUID, attributes.getValue(KEY_USER_UUID));
                    mCurrentItem.getBaseInfo().put(KEY_USER_AVATAR, attributes.getValue(KEY_USER_AVATAR));
                    mCurrentItem.getImageList().add(0, attributes.getValue(KEY_USER_AVATAR));
                    mCurrentItem.getUserUuids().add(attributes.getValue(KEY_USER_UUID));
                }
            });
            
            timestamp.setEndTextElementListener(new EndTextElementListener() {
                
                @Override
                public void end(String body) {
                    mCurrentItem.getBaseInfo().put(KEY_TIMESTAMP, body);
                    // Long.parseLong throws NumberFormatException on empty or non-numeric text,
                    // after the raw string has already been stored in base info.
                    mCurrentItem.setTime(Long.parseLong(body));
                }
            });

            mediaUrl.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mCurrentItem.setMediaUrl(body);
                }
            });

    }
}
