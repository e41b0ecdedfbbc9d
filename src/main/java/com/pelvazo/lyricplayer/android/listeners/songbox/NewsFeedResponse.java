/*
 * Holds a parsed news feed. Three item kinds share the Base fields and each keeps its own user
 * list, and every parsed item appears twice: once in mItems, in feed order, and once in the typed
 * list for its kind.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import java.util.ArrayList;

public class NewsFeedResponse {

    static class Base {
        public String mId = null;
        public String mHistoryId = null;
        /**
         * Wrapper types let null mean the reply did not carry the value.
         */
        public Boolean mIsGroup = null;
        public Boolean mRead = null;
        public Long mTimestamp = null;
    }

    public static class Comment extends Base {
        public final ArrayList<User> mUsers = new ArrayList<User>();
        public String mTextId = null;
        public String mText = null;
        public String mAlbumArt = null;
    }

    public static class Fan extends Base {
        public final ArrayList<User> mUsers = new ArrayList<User>();
    }

    public static class Like extends Base {
        public final ArrayList<User> mUsers = new ArrayList<User>();
        public String mAlbumArt = null;
    }

    public static class User {
        public String mUuid = null;
        public String mThumb = null;
        public String mName = null;
    }

    // the result
    public final ArrayList<Base> mItems = new ArrayList<Base>();
    /**
     * These hold the same objects as mItems, split by kind.
     */
    public final ArrayList<Comment> mComments = new ArrayList<Comment>();
    public final ArrayList<Fan> mFans = new ArrayList<Fan>();
    public final ArrayList<Like> mLikes = new ArrayList<Like>();
}
