/*
 * Parses an active songbox XML response with Android SAX listeners into a list of
 * SongboxListItemInfo, and applies any incremental updates to items already stored in the local
 * cache. getRootElement wires the element tree so that each active_item or update start creates or
 * loads one item into mCurrentActiveItem, and the child listeners fill that shared object until
 * the next start replaces it. Active items are appended to the result list and, when requested,
 * inserted into ActiveSongboxCache after parsing. Update items are collected in mUpdates and
 * written back with replaceElements when the updates element closes. The first timestamp seen is
 * shared by every item.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.discover.ApiXmlResponseParser;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.ActiveSongboxCache;
import com.pelvazo.lyricplayer.android.common.db.SongboxCache;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for the data from the active songbox service: active items and
 * updates to items that are already cached.
 */
public class ActiveSongboxParser extends ApiXmlResponseParser<List<SongboxListItemInfo>> {
    /**
     * Element and attribute names of the response; several also serve as keys in each item's base
     * info map, and "handle" is reused for likes, comments and users.
     */
    public static final String ACTIVE_ITEMS = "active_items";
    public static final String ACTIVE_ITEMS_TIMESTAMP = "ts";
    public static final String ACTIVE_ITEM = "active_item";
    public static final String ACTIVE_ITEM_ID = "id";
    public static final String LIKES = "likes";
    public static final String LIKE_HANDLE = "handle";
    public static final String COMMENTS = "comments";
    public static final String COMMENT = "comment";
    public static final String COMMENT_HANDLE = "handle";
    public static final String COMMENT_TEXT = "comment_text";
    public static final String COMMENT_TIMESTAMP = "timestamp";
    public static final String SONG = "song";
    public static final String ARTIST = "artist";
    public static final String TITLE = "title";
    public static final String SONG_ID = "song_id";
    public static final String LYRICS = "lyrics";
    public static final String LINE = "line";
    public static final String LAST_UPDATED = "last_updated";
    public static final String USER = "user";
    public static final String USER_UUID = "uuid";
    public static final String USER_HANDLE = "handle";
    public static final String USER_LAT = "latitude";
    public static final String USER_LON = "longitude";
    public static final String USER_WHEN_PLAYED = "when_played";
    public static final String USER_THUMBNAIL = "thumbnail";
    public static final String HISTORY_ID = "history_id";

    /**
     * Current user, whose uuid is compared with each like's uuid to set the item's liked flag.
     */
    private User mUser;
    
    /**
     * Item being filled; every child listener writes into it, so it must already be set by an
     * active_item or update start before any child element arrives.
     */
    private SongboxListItemInfo mCurrentActiveItem;
    /** Freezer instance used to actually retrieve the item stored in the database. */
    private Freezer<SongboxListItemInfo> mFreezer = new Freezer<SongboxListItemInfo>();
    
    /**
     * Keeps the first non-empty ts attribute; it is never cleared, so a reused parser keeps the
     * timestamp of its first response.
     */
    private String mTimestamp;

    private Context mContext;
    private boolean mAddToCache;
    private boolean mMarkAsNew;
    /**
     * One-shot flag: cleared after the first active_item so only that item's id becomes the last
     * seen one.
     */
    private boolean mShouldCacheLastSeen;
    
    private static final String UPDATES = "updates";
    private static final String UPDATE = "update";
    private static final String ACTIVE_ITEM_ID_UPDATE = "active_item_id";
    /**
     * Created once in the constructor and never cleared, so update items from successive parses on
     * the same instance accumulate here.
     */
    private List<SongboxListItemInfo> mUpdates;

    /**
     * Initialize a new active songbox parser.
     */
    public ActiveSongboxParser(Context ctx, boolean add_to_cache, boolean mark_as_new) {
        super();
        mContext = ctx;
        mUser = User.getInstance(ctx);
        mMarkAsNew = mark_as_new;
        mAddToCache = add_to_cache;
        mUpdates = new ArrayList<SongboxListItemInfo>();
    }
    
    /**
     * Must be set before parse runs, because it is read when the first active_item starts.
     */
    public void setShouldCacheLastSeen(boolean should_cache) {
        mShouldCacheLastSeen = should_cache;
    }

    @Override
    protected List<SongboxListItemInfo> createResultInstance(Attributes attrs) {
        // Fresh empty list that the active_item end listener appends to through getResult().
        return new ArrayList<SongboxListItemInfo>();
    }
    
    public List<SongboxListItemInfo> getUpdates() {
        return mUpdates;
    }
    
    @Override
    public List<SongboxListItemInfo> parse(InputStream toParse) 
            throws CommunicationException, SAXException {

        
        // The base parse runs the SAX listeners wired in getRootElement, so the result and
        // mUpdates are complete when this returns.
        List<SongboxListItemInfo> result = super.parse(toParse);
        if (mAddToCache) {
            SongboxCache cache = new ActiveSongboxCache();
            try {
                // A cache write failure is only logged; the parsed items are still returned to the
                // caller.
                cache.insertItems(mContext, result, mMarkAsNew);
            } catch (IOException e) {
                Log.e("Failed to cache songbox items.", e);
            }
        }
        return result;
    }
    
    @Override
    public RootElement getRootElement() {
        // Each getChild call registers a path under the root; only paths registered here reach a
        // listener, and listeners are attached further down.
        final RootElement root =  super.getRootElement();
        
        // items
        final Element active_items = root.getChild(ACTIVE_ITEMS);
            final Element active_item = active_items.getChild(ACTIVE_ITEM);
                final Element likes = active_item.getChild(LIKES);
                    final Element likes_handle = likes.getChild(LIKE_HANDLE);
                final Element comments = active_item.getChild(COMMENTS);
                    final Element comment = comments.getChild(COMMENT);
                    final Element comment_handle = comment.getChild(COMMENT_HANDLE);
                    final Element comment_text = comment.getChild(COMMENT_TEXT);
                final Element song = active_item.getChild(SONG);
                    final Element artist = song.getChild(ARTIST);
                    final Element title = song.getChild(TITLE);
                    song.getChild(SONG_ID);
                    final Element lyrics = song.getChild(LYRICS);
                        final Element lines = lyrics.getChild(LINE);
                final Element last_updated = active_item.getChild(LAST_UPDATED);
                final Element user = song.getChild(USER);
                    final Element user_uuid = user.getChild(USER_UUID);
                    final Element user_handle = user.getChild(USER_HANDLE);
                    user.getChild(USER_LAT);
                    user.getChild(USER_LAT);
                    final Element user_when_played = user.getChild(USER_WHEN_PLAYED);
                    final Element user_thumbnail = user.getChild(USER_THUMBNAIL);
        
        // updates
        final Element updates = root.getChild(UPDATES);
            final Element update = updates.getChild(UPDATE);
                final Element update_likes = update.getChild(LIKES);
                    final Element update_likes_handle = update_likes.getChild(LIKE_HANDLE);
                final Element update_comments = update.getChild(COMMENTS);
                    final Element update_comment = update_comments.getChild(COMMENT);
                    final Element update_comment_handle = update_comment.getChild(COMMENT_HANDLE);
                    final Element update_comment_text = update_comment.getChild(COMMENT_TEXT);
        
        
        // Store when the current active item was last updated.
        last_updated.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The raw text body is stored as a string under the last_updated key, without
                // parsing.
                mCurrentActiveItem.getBaseInfo().put(LAST_UPDATED, body);
            }
        });

        song.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The history_id attribute of the song element is copied into the base info; a
                // missing attribute stores null.
                mCurrentActiveItem.getBaseInfo().put(HISTORY_ID, attributes.getValue(HISTORY_ID));
            }
        });
        
        // -- Regular elements --
        
        // Keeps the first timestamp of the response for all items.
        active_items.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Only the first active_items element with a non-empty ts sets the shared
                // timestamp, so later blocks in the same response keep it.
                if (TextUtils.isEmpty(mTimestamp)) {
                    mTimestamp = attributes.getValue(ACTIVE_ITEMS_TIMESTAMP);
                }
            }
        });
        
        active_item.setElementListener(new ElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // A new item per active_item element, so values from the previous item never leak
                // into this one.
                mCurrentActiveItem = new SongboxListItemInfo();
                mCurrentActiveItem.setIsSingleListItem(true);
                mCurrentActiveItem.getBaseInfo().put(ACTIVE_ITEM_ID, attributes.getValue(ACTIVE_ITEM_ID));
                mCurrentActiveItem.getBaseInfo().put(ACTIVE_ITEMS_TIMESTAMP, mTimestamp);
                // Only the first item is stored as the last seen one.
                if (mShouldCacheLastSeen) {
                    // The id of the first active item is saved as the last seen one, then the flag
                    // is cleared below.
                    ActiveSongboxCache.updateLastSeenItem(mContext, attributes.getValue(ACTIVE_ITEM_ID));
                    mShouldCacheLastSeen = false;
                }
            }

            @Override
            public void end() {
                // The item is appended only when its element closes, after all child listeners
                // have filled it.
                getResult().add(mCurrentActiveItem);
            }
        });
        
        likes_handle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Like handles are added only once per item, so a repeated handle in the response
                // does not duplicate the list entry.
                if (!mCurrentActiveItem.getLikeUsers().contains(body)) {
                    mCurrentActiveItem.getLikeUsers().add(body);
                }
            }
        });
        
        likes_handle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // The uuid attribute is read at element start, before the handle text, and is
                // de-duplicated the same way as the handle.
                if (!mCurrentActiveItem.getLikeUuids().contains(attributes.getValue(USER_UUID))) {
                    mCurrentActiveItem.getLikeUuids().add(attributes.getValue(USER_UUID));
                }
                
                // Sets liked but never clears it, so any matching like marks the item as liked;
                // mUser.getUuid() must be non-null here.
                if (mUser.getUuid().equals(attributes.getValue(USER_UUID))) {
                    mCurrentActiveItem.setLiked(true);
                }
            }
        });
        
        comment.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                // Comment timestamps, commenter uuids, names and texts go into separate lists in
                // document order, so index i matches across them when each comment has one handle
                // and one text.
                mCurrentActiveItem.getCommentTimes().add(attributes.getValue(COMMENT_TIMESTAMP));
            }
        });
        
        
        comment_handle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                mCurrentActiveItem.getCommentUserUuids().add(attributes.getValue(USER_UUID));
            }
        });
        
        comment_handle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentActiveItem.getCommentUserNames().add(body);
            }
        });
        
        comment_text.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentActiveItem.getComments().add(body);
            }
        });
        
        artist.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentActiveItem.getSong().artist = body;
            }
        });
        
        title.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentActiveItem.getSong().title = body;
            }
        });
        
        lines.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Each line element adds one line to the lyrics; for example existing "a" and body
                // "b" give "a\nb", and with no lyrics yet "b" stays "b".
                String current_lyrics = "";
                if (mCurrentActiveItem.getLyrics() != null) {
                	current_lyrics = mCurrentActiveItem.getLyrics();
                	if (!mCurrentActiveItem.getLyrics().endsWith("\n")) {
                		current_lyrics += "\n";
                	}
                }
                current_lyrics += body;
                mCurrentActiveItem.setLyrics(current_lyrics);
            }
        });
        
        user_uuid.setEndTextElementListener(new EndTextElementListener() {     
            @Override
            public void end(String body) {
                mCurrentActiveItem.setUserUuid(body);
            }
        });
        
        user_handle.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentActiveItem.setUserName(body);
            }
        });

        user_when_played.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The response gives seconds and the item stores milliseconds, so "1500" becomes
                // 1500000; a non-numeric body throws NumberFormatException.
                mCurrentActiveItem.setTime(Long.valueOf(body) * 1000L);
            }
        });

        user_thumbnail.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentActiveItem.setAvatarUrl(body);
            }
        });
        
        // --- Updates ---
        
        update_likes_handle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Update likes follow the same de-duplication and liked rules, but write into the
                // item loaded by the update start listener.
                if (!mCurrentActiveItem.getLikeUsers().contains(body)) {
                    mCurrentActiveItem.getLikeUsers().add(body);
                }
            }
        });
        
        update_likes_handle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                if (!mCurrentActiveItem.getLikeUuids().contains(attributes.getValue(USER_UUID))) {
                    mCurrentActiveItem.getLikeUuids().add(attributes.getValue(USER_UUID));
                }
                
                if (mUser.getUuid().equals(attributes.getValue(USER_UUID))) {
                    mCurrentActiveItem.setLiked(true);
                }
            }
        });
        
        update_comment.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                mCurrentActiveItem.getCommentTimes().add(attributes.getValue(COMMENT_TIMESTAMP));
            }
        });
        
        
        update_comment_handle.setStartElementListener(new StartElementListener() {
            
            @Override
            public void start(Attributes attributes) {
                mCurrentActiveItem.getCommentUserUuids().add(attributes.getValue(USER_UUID));
            }
        });
        
        update_comment_handle.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mCurrentActiveItem.getCommentUserNames().add(body);
            }
        });
        
        update_comment_text.setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                mCurrentActiveItem.getComments().add(body);
            }
        });
        
        update.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A blank item is the fallback when no cached row is found or thawing fails, so
                // the listeners below always have a target.
                mCurrentActiveItem = new SongboxListItemInfo();
                Cursor cursor = null;
                SQLiteDatabase db = null;
                boolean thaw_failed = false;
                
                String active_item_id = attributes.getValue(ACTIVE_ITEM_ID_UPDATE);
                ActiveSongboxCache cache = new ActiveSongboxCache();
                try {
                    db = cache.getDb(mContext, true);
                    if (db != null) {
                        // The update's active_item_id is matched against the playback_id column,
                        // and only the first matching row is used.
                        cursor = cache.getElementsCursor(db, "playback_id = ?", 
                                new String[] {active_item_id}, 
                                null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            try {
                                // The data column holds the frozen item, which is restored so that
                                // the fields not touched by the update are kept.
                                mCurrentActiveItem = mFreezer.thaw(cursor.getBlob(cursor.getColumnIndex("data")));
                            } catch (IOException e) {
                                thaw_failed = true;
                                Log.e("Could not update songbox item", e);
                            } catch (ClassNotFoundException e) {
                                thaw_failed = true;
                                Log.e("Coult not update songbox item", e);
                            }
                        }
                    }
                } finally {
                    // Cursor and database are closed in finally so they are released even if the
                    // lookup or thaw throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                    if (db != null) {
                        db.close();
                    }
                }
                
                // clear the items that should be updated
                mCurrentActiveItem.setLikeUsers(new ArrayList<String>());
                // The like handle and comment lists are replaced with empty ones so the update's
                // elements rebuild them instead of appending to the cached values.
                mCurrentActiveItem.setCommentTimes(new ArrayList<String>());
                mCurrentActiveItem.setCommenterUserUuids(new ArrayList<String>());
                mCurrentActiveItem.setCommentUserNames(new ArrayList<String>());
                mCurrentActiveItem.setComments(new ArrayList<String>());
                
                
                // The id and the shared timestamp are set again because the thawed item keeps the
                // values from when it was cached.
                mCurrentActiveItem.getBaseInfo().put(ACTIVE_ITEM_ID, active_item_id);
                mCurrentActiveItem.getBaseInfo().put(ACTIVE_ITEMS_TIMESTAMP, mTimestamp);
                // The item is added at start and filled by later listeners through the same
                // reference in mCurrentActiveItem.
                if (!thaw_failed) {
                    mUpdates.add(mCurrentActiveItem);
                }
            }
        });
        
        updates.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                ActiveSongboxCache cache = new ActiveSongboxCache();
                try {
                    // All collected updates, including those from earlier parses on this instance,
                    // are written back when the updates element closes; failures are only logged.
                    cache.replaceElements(mContext, mUpdates, false);
                } catch (IOException e) {
                    Log.e("Active Songbox - Could not cache updates.", e);
                }
            }
        });
        
          
        // The returned root is used by the base parse to drive the listeners above.
        return root;
    }
}
