/*
 * Defines serializable model classes for news feed entries, along with value-style equals methods
 * for comparing them. Base holds the fields every entry shares. BaseWithUsers adds a list of User,
 * Generic adds GenericItem rows, and Trending adds TrendingItem rows. The equals of each of those
 * three compares its own list first and only then defers to Base.equals, which checks the
 * timestamp before the remaining fields through equalsIgnoreTimestamp. Fan, Friend, Like, Comment,
 * CommentReply, Mention, Reshare and TrendingItem add no fields and inherit BaseWithUsers
 * equality.
 */
package com.pelvazo.common.twapi.model;

import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model objects for news feed responses.
 *
 */
public class NewsFeedResponse {
		
    /**
     * A user attached to a feed entry; two users are equal when all three string fields match.
     */
    public static class User implements Serializable 
    {
        private static final long serialVersionUID = 1L;
        public String mUuid;
        public String mThumb;
        public String mName;

        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            // A null or non-User argument yields false. TextUtils.equals treats two nulls as
            // equal, so two Users whose fields are all null compare equal.
            if ((o instanceof User))
            {
                User other = (User) o;
                // Starts true and is ANDed with each field comparison. Unlike &&, &= still runs
                // every comparison, which does no harm because they have no side effects.
                retVal = true;
                retVal &= TextUtils.equals(mUuid, other.mUuid);
                retVal &= TextUtils.equals(mThumb, other.mThumb);
                retVal &= TextUtils.equals(mName, other.mName);
            }
            return retVal;
        }
    }
    
    public static class Base implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public static final long VERSION_TOTAL = 14;
        
        public String mId;
        public String mHistoryId;
        public Boolean mIsGroup;
        public Boolean mRead;
        public Long mTimestamp;
        public String mTextId;
        public String mText;
        public String mAlbumArt;
        public String mMediaUrl;
        public String mEventText;
        public String mActionUrl;
        
        /**
         * Compares every Base field except mTimestamp, so callers can match entries that differ
         * only in time. Strings go through TextUtils.equals and the Boolean flags through
         * AndroidUtils.isEqual. Returns false for null or for anything that is not a Base.
         */
        public boolean equalsIgnoreTimestamp(Object o)
        {
        	boolean retVal = false;
            if (o instanceof Base)
            {
                Base other = (Base) o;
                retVal = TextUtils.equals(mId, other.mId)
                		&& TextUtils.equals(mHistoryId, other.mHistoryId)
                		&& AndroidUtils.isEqual(mIsGroup, other.mIsGroup)
                		&& AndroidUtils.isEqual(mRead, other.mRead)
                		&& TextUtils.equals(mTextId, other.mTextId)
                		&& TextUtils.equals(mText, other.mText)
                		&& TextUtils.equals(mAlbumArt, other.mAlbumArt)
                		&& TextUtils.equals(mMediaUrl, other.mMediaUrl)
                		&& TextUtils.equals(mEventText, other.mEventText)
                		&& TextUtils.equals(mActionUrl, other.mActionUrl);
            }
            return retVal;        	
        }

    	@Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if ((o instanceof Base))
            {
                Base other = (Base) o;
                // The timestamp is checked first, so a mismatch skips the ten field comparisons.
                // Equality then needs both the timestamp and equalsIgnoreTimestamp to pass.
                retVal = AndroidUtils.isEqual(mTimestamp, other.mTimestamp);
                if (retVal) {
                	retVal = equalsIgnoreTimestamp(other);
                }
            }
            return retVal;
        }
    }
    
    public static class BaseWithUsers extends Base 
    {
        private static final long serialVersionUID = 1L;
        /**
         * Final, so the list is never replaced; users are added to it in place.
         */
        public final ArrayList<User> mUsers = new ArrayList<User>();
        
        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if ((o instanceof BaseWithUsers))
            {
                BaseWithUsers other = (BaseWithUsers) o;
                // Users are compared before the Base fields. The instanceof BaseWithUsers test
                // admits every subclass, so a Like and a Comment holding equal data compare equal.
                retVal = AndroidUtils.isEqual(mUsers, other.mUsers);
                if (retVal) {
                	retVal = super.equals(other);
                }
            }
            return retVal;
        }
    }
    
    public static class Generic extends Base
    {
    	private static final long serialVersionUID = 1L;
    	/**
    	 * Not final, unlike BaseWithUsers.mUsers, so callers may replace this list as well as fill
    	 * it.
    	 */
    	public ArrayList<GenericItem> mItems = new ArrayList<GenericItem>();
    	
        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if ((o instanceof Generic))
            {
                Generic other = (Generic) o;
                // Compares the item lists with AndroidUtils.isEqual, then the Base fields,
                // including the timestamp.
                retVal = AndroidUtils.isEqual(mItems, other.mItems);
                if (retVal) {
                	retVal = super.equals(other);
                }
            }
            return retVal;
        }

    }
    
    public static class GenericItem implements Serializable
    {
    	private static final long serialVersionUID = 1L;
    	public String mText1;
    	public String mText2;
    	public String mImageUrl;
    	public String mActionUrl;
    	/**
    	 * A primitive long, so it defaults to 0 and is compared with == below, rather than through
    	 * AndroidUtils.isEqual as Base.mTimestamp is.
    	 */
    	public long mTimestamp;
    	
        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if ((o instanceof GenericItem))
            {
                GenericItem other = (GenericItem) o;
                retVal = TextUtils.equals(mText1, other.mText1)
                		 && TextUtils.equals(mText2, other.mText2)
                		 && TextUtils.equals(mImageUrl, other.mImageUrl)
                		 && TextUtils.equals(mActionUrl, other.mActionUrl)
                		 && mTimestamp == other.mTimestamp;
            }
            return retVal;
        }
    	
    }

    /**
     * Adds only a distinct type over BaseWithUsers; fields and equality come from there.
     */
    public static class Fan extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    public static class Friend extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    public static class Like extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    public static class Comment extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    public static class CommentReply extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    public static class Mention extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }
    
    public static class Reshare extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The element type of Trending.mItems. Like its sibling classes, it adds only a distinct type
     * over BaseWithUsers.
     */
    public static class TrendingItem extends BaseWithUsers
    {
        private static final long serialVersionUID = 1L;
    }
    
    public static class Trending extends Base
    {
        private static final long serialVersionUID = 1L;
        public ArrayList<TrendingItem> mItems = new ArrayList<TrendingItem>();
        
        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if ((o instanceof Trending))
            {
                Trending other = (Trending) o;
                // Compares the item lists with AndroidUtils.isEqual first, and only then lets
                // Base.equals check the trending entry's own fields.
                retVal = AndroidUtils.isEqual(mItems, other.mItems);
                if (retVal) {
                	retVal = super.equals(other);
                }
            }
            return retVal;
        }
    }

}
