/*
 * Builds a list of news feed entries from a response made of message elements, using android.sax
 * listeners attached to a fixed element tree. At the start of each message, the type attribute
 * picks an entry subclass, which is stored in mBase. Child listeners then write into mBase, into
 * the last sub-item of a generic or trending entry, or into the user list that mUsers points at.
 * At the end of the message, mBase is added to the result data and both fields are cleared, so
 * every child listener expects to run inside an open message.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.NewsFeedResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class NewsFeedParser extends ApiXmlRootParser<ArrayList<NewsFeedResponse.Base>> 
{
    /**
     * Entry for the message that is currently open; null between messages.
     */
    private NewsFeedResponse.Base mBase = null;
    /**
     * List that the next user element is added to: the entry's own users for most types, or the
     * users of the current TrendingItem for trending entries. Generic entries never set it, so it
     * stays null for them.
     */
    private List<NewsFeedResponse.User> mUsers = null;
    
    @Override
    protected ApiResult<ArrayList<NewsFeedResponse.Base>> createResultInstance() {
        // Wraps a new empty list; the message end listener adds finished entries to it through
        // getResultData().
        return new ApiResult<ArrayList<NewsFeedResponse.Base>>(new ArrayList<NewsFeedResponse.Base>());
    }

    @Override
    protected void setRootChilds(RootElement root) {
        // Every path below hangs off message, so elements outside a message element fire no
        // listener.
        Element message = root.getChild("message");
        
        Element user = message.getChild("user");
        Element eventText = message.getChild("event_text");
        Element mediaUrl = message.getChild("media_url");
        Element albumArt = message.getChild("album_art");
        Element timestamp = message.getChild("timestamp");
        Element commentText = message.getChild("text");
        
        // trending
        Element trendingItems = message.getChild("items");
        // Trending sub-items sit at message/items/item, and each has its own user list and album
        // art.
        Element trendingItem = trendingItems.getChild("item");
        Element trendingUser = trendingItem.getChild("user");
        Element trendingArt = trendingItem.getChild("album_art");
        
        // generic
        Element genericItem = message.getChild("item");
        // Group generic entries carry one item element per sub-item; its timestamp, text and URL
        // children are separate Element nodes from the message-level ones with the same names.
        Element genericGroupTimestamp = genericItem.getChild("timestamp");
        Element genericGroupText1 = genericItem.getChild("text1");
        Element genericGroupText2 = genericItem.getChild("text2");
        Element genericGroupImageUrl = genericItem.getChild("image_url");
        Element genericGroupActionUrl = genericItem.getChild("action_url");        

        // non-group generic
        Element genericSingleText1 = message.getChild("text1");
        Element genericSingleText2 = message.getChild("text2");
        Element genericSingleImageUrl = message.getChild("image_url");
        Element genericSingleActionUrl = message.getChild("action_url");          
        
        // An element listener sees both ends of a message: start picks the subclass and end
        // commits it.
        message.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A missing or unlisted type gets a plain item, which the feed screen drops as
                // unrecognised.
                String type = attributes.getValue("type");
                if ("generic".equals(type)) {
                    NewsFeedResponse.Generic item = new NewsFeedResponse.Generic();
                    setUpBase(attributes, item);

                    // Add the initial item for non-group
                    if (!item.mIsGroup) {
                        // A non-group generic has no item elements, so one GenericItem is created
                        // up front for the message-level text1, text2, image_url and action_url
                        // listeners to fill. Without it, their get(size - 1) would run on an empty
                        // list.
                        item.mItems.add(new NewsFeedResponse.GenericItem());
                    }

                    mBase = item;
                }                
                else if ("like".equals(type)) {
                    NewsFeedResponse.Like item = new NewsFeedResponse.Like();
                    // mUsers points at the entry's own list before any user child arrives, so
                    // users go straight into the entry.
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else if ("fan".equals(type)) {
                    NewsFeedResponse.Fan item = new NewsFeedResponse.Fan();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else if ("comment".equals(type)) {
                    NewsFeedResponse.Comment item = new NewsFeedResponse.Comment();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else if ("comment_reply".equals(type)) {
                    NewsFeedResponse.CommentReply item = new NewsFeedResponse.CommentReply();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else if ("trending".equals(type)) {
                    NewsFeedResponse.Trending item = new NewsFeedResponse.Trending();
                    setUpBase(attributes, item);

                    // Add the initial item for non-group
                    if (!item.mIsGroup) {
                        // A non-group trending entry gets its single TrendingItem now, with mUsers
                        // pointed at it and the message's history_id copied in, because no
                        // items/item start will create one.
                        NewsFeedResponse.TrendingItem tItem = new NewsFeedResponse.TrendingItem();
                        item.mItems.add(tItem);
                        
                        mUsers = tItem.mUsers;
                        tItem.mHistoryId = item.mHistoryId;
                    }

                    mBase = item;
                }
                else if ("friend".equals(type)) {
                    NewsFeedResponse.Friend item = new NewsFeedResponse.Friend();
                    setUpBase(attributes, item);
                    mUsers = item.mUsers;
                    
                    mBase = item;
                }
                else if ("reshare".equals(type)) {
                    NewsFeedResponse.Reshare item = new NewsFeedResponse.Reshare();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else if ("mention".equals(type)) {
                    NewsFeedResponse.Mention item = new NewsFeedResponse.Mention();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
                else {
                    NewsFeedResponse.BaseWithUsers item = new NewsFeedResponse.BaseWithUsers();
                    mUsers = item.mUsers;
                    setUpBase(attributes, item);
                    mBase = item;
                }
            }
            
            private void setUpBase(Attributes attr, NewsFeedResponse.Base item) {
                // Attributes that are absent leave these ids null.
                item.mHistoryId = attr.getValue("history_id");
                item.mId = attr.getValue("id");
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing,
                // empty or "1" value gives false, while is_group="TRUE" gives true.
                item.mIsGroup = Boolean.parseBoolean(attr.getValue("is_group"));
                item.mRead = Boolean.parseBoolean(attr.getValue("read"));
            }
            
            @Override
            public void end() {
                // Commits the entry in document order; clearing both fields keeps one message's
                // state from carrying into the next.
                getResultData().add(mBase);
                mBase = null;
                mUsers = null;
            }
        });
        
        eventText.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Every entry type has this field, so event_text is stored whatever the type
                // attribute said.
                mBase.mEventText = body; 
            }
        });

        // Add the new item when we see the start of an "item", for group (and trending)
        genericGroupTimestamp.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Writes the group item's timestamp into the newest GenericItem, the one its
                // enclosing item start added; the cast expects a message typed generic.
                NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                NewsFeedResponse.GenericItem tItem = item.mItems.get(item.mItems.size() - 1);
                tItem.mTimestamp = Long.parseLong(body);
            }
        });
        
        genericItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Opens one GenericItem per item element, so the child listeners, which always
                // target the last entry in mItems, fill the right one. For example, two item
                // elements give mItems a size of 2, and the second item's fields go to index 1.
                NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                item.mItems.add(new NewsFeedResponse.GenericItem());
            }
        });
        trendingItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each group trending item takes its own history_id attribute. mUsers is switched
                // to this item's list so the user elements that follow belong to it and not to the
                // previous item.
                NewsFeedResponse.TrendingItem tItem = new NewsFeedResponse.TrendingItem();
                tItem.mHistoryId = attributes.getValue("history_id");
                mUsers = tItem.mUsers;
                
                ((NewsFeedResponse.Trending)mBase).mItems.add(tItem);
            }
        });
        
        // Assign all the item fields if we are a Generic item 
        EndTextElementListener genericImgUrlListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Casts directly, so image_url is only expected inside generic messages.
                NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                NewsFeedResponse.GenericItem tItem = item.mItems.get(item.mItems.size() - 1);
                tItem.mImageUrl = body;
            }
        };
        genericSingleImageUrl.setEndTextElementListener(genericImgUrlListener);
        genericGroupImageUrl.setEndTextElementListener(genericImgUrlListener);
        
        // For a group with two items whose action URLs are A and then B, the items get A and B,
        // and mBase.mActionUrl ends as B because each call overwrites it.
        EndTextElementListener genericActionUrlListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Generic entries also get the URL on their current sub-item.
                if (mBase instanceof NewsFeedResponse.Generic) {
                    NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                    NewsFeedResponse.GenericItem tItem = item.mItems.get(item.mItems.size() - 1);
                    tItem.mActionUrl = body;
                }    
                // always assign it so we have a generic place to check it
                mBase.mActionUrl = body;
            }
        };
        genericSingleActionUrl.setEndTextElementListener(genericActionUrlListener);
        genericGroupActionUrl.setEndTextElementListener(genericActionUrlListener);
        
        EndTextElementListener genericText1Listener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                // text1 in a non-generic message is dropped, so only generic entries keep it;
                // text2 below follows the same rule.
                if (mBase instanceof NewsFeedResponse.Generic) {
                    NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                    NewsFeedResponse.GenericItem tItem = item.mItems.get(item.mItems.size() - 1);
                    tItem.mText1 = body;
                }                
            }
        };
        genericSingleText1.setEndTextElementListener(genericText1Listener);
        genericGroupText1.setEndTextElementListener(genericText1Listener);
        
        EndTextElementListener genericText2Listener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (mBase instanceof NewsFeedResponse.Generic) {
                    NewsFeedResponse.Generic item = (NewsFeedResponse.Generic)mBase;
                    NewsFeedResponse.GenericItem tItem = item.mItems.get(item.mItems.size() - 1);
                    tItem.mText2 = body;
                }                
            }
        };
        genericSingleText2.setEndTextElementListener(genericText2Listener);        
        genericGroupText2.setEndTextElementListener(genericText2Listener);
        
        // create the User objects and add them to the list attr
        TextElementListener userListener = new TextElementListener() {
            // Holds the user between its start and end events. A user element has no registered
            // user child, so starts and ends alternate and one field serves both registered paths.
            private NewsFeedResponse.User mUser;
            
            @Override
            public void end(String body) {
                mUser.mName = body;
            }

            @Override
            public void start(Attributes attributes) {
                // The user is added at start, before its name text is known, so the list keeps
                // document order; thumb and uuid are null when absent.
                mUser = new NewsFeedResponse.User();
                mUsers.add(mUser);
                mUser.mThumb = attributes.getValue("thumb");
                mUser.mUuid = attributes.getValue("uuid");
            }
        };
        user.setTextElementListener(userListener);
        trendingUser.setTextElementListener(userListener);
        
        // Both message/album_art and items/item/album_art write the message-level field, so in a
        // group trending entry the last item's art wins; items with art X and then Y leave
        // mAlbumArt as Y.
        EndTextElementListener albumArtListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                mBase.mAlbumArt = body;
            }
        };
        albumArt.setEndTextElementListener(albumArtListener);
        trendingArt.setEndTextElementListener(albumArtListener);
        
        EndTextElementListener mediaUrlListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                mBase.mMediaUrl = body;
            }
        };     
        mediaUrl.setEndTextElementListener(mediaUrlListener);
        
        timestamp.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Empty or non-numeric text falls back to 0 instead of stopping the parse.
                try {
                    mBase.mTimestamp = Long.parseLong(body);
                }
                catch (NumberFormatException e) {
                    mBase.mTimestamp = 0L;
                }
            }
        });
        
        // The message-level text element: its comment_id attribute is read at start and its body
        // at end, both stored on the entry itself.
        commentText.setTextElementListener(new TextElementListener() {
            @Override
            public void end(String body) {
                mBase.mText = body;
            }
            
            @Override
            public void start(Attributes attributes) {
                mBase.mTextId = attributes.getValue("comment_id");
            }
        });
    }
}
