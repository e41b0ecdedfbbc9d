/*
 * The news notifier's answer (NewsNotifierParser): one item a message, with its type, A/B version,
 * title, text, count and action URL, the wait in seconds before the next poll, and the uuid it was
 * asked for. It travels in intents, so it and its items are Parcelable.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsNotifierResponse implements Parcelable {

    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private int mMinWait;
    private String mUuid;

    public NewsNotifierResponse() {
    }

    /**
     * Reads the items, then the wait, then the uuid, which is the order writeToParcel writes them
     * in; changing one order without the other misreads the parcel.
     */
    protected NewsNotifierResponse(Parcel in) {
        in.readTypedList(mItems, Item.CREATOR);
        mMinWait = in.readInt();
        mUuid = in.readString();
    }

    /**
     * Returns the final list itself, not a copy, so items added through it become part of this
     * response.
     */
    public ArrayList<Item> getItems() {
        return mItems;
    }

    /** The events of all items together. */
    public int getAllCount() {
        // Sums the counts of every item, so items with counts 3 and 2 give 5, and an empty list
        // gives 0.
        int count = 0;
        for (Item item : mItems) {
            count += item.getCount();
        }
        return count;
    }

    /** The events of the items of one type. */
    public int getCount(Item.Type type) {
        // Compares types by identity, so items LIKES 3, COMMENTS 2 and LIKES 1 give 4 for LIKES.
        // Passing null sums the items whose type was never set.
        int count = 0;
        for (Item item : mItems) {
            if (item.getType() == type) {
                count += item.getCount();
            }
        }
        return count;
    }

    public int getMinWait() {
        return mMinWait;
    }

    public void setMinWait(int minWait) {
        mMinWait = minWait;
    }

    /** The same wait, as the poll interval. */
    public int getPollInterval() {
        // Gives the same value as getMinWait, so setMinWait changes both.
        return mMinWait;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeTypedList(mItems);
        dest.writeInt(mMinWait);
        dest.writeString(mUuid);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the response, and it does so through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<NewsNotifierResponse> CREATOR = new Parcelable.Creator<NewsNotifierResponse>() {
        public NewsNotifierResponse createFromParcel(Parcel in) {
            return new NewsNotifierResponse(in);
        }

        public NewsNotifierResponse[] newArray(int size) {
            return new NewsNotifierResponse[size];
        }
    };

    /** One kind of news with how many events of it there are. */
    public static class Item implements Parcelable {

        public enum Type {
            GENERIC, LIKES, COMMENTS, FANS, MENTIONS, RESHARES, TRENDING, COMMENT_REPLIES, FRIENDS, COMPACT,
            USER, ARTIST, PLAYLIST, UNKNOWN
        }

        private Type mType;
        private String mABVersion;
        private String mTitle;
        private String mText;
        private int mCount;
        private String mActionUrl;

        public Item() {
        }

        protected Item(Parcel in) {
            String type = in.readString();
            // Type.valueOf throws IllegalArgumentException for a name that is not a constant of
            // Type, and a null string restores a null type.
            mType = type == null ? null : Type.valueOf(type);
            mABVersion = in.readString();
            mTitle = in.readString();
            mText = in.readString();
            // The count sits between the text and the action URL, which is where writeToParcel
            // puts it.
            mCount = in.readInt();
            mActionUrl = in.readString();
        }

        public Type getType() { return mType; }
        public void setType(Type type) { mType = type; }
        public String getABVersion() { return mABVersion; }
        public void setABVersion(String version) { mABVersion = version; }
        public String getTitle() { return mTitle; }
        public void setTitle(String title) { mTitle = title; }
        public String getText() { return mText; }
        public void setText(String text) { mText = text; }
        public int getCount() { return mCount; }
        public void setCount(int count) { mCount = count; }
        public String getActionUrl() { return mActionUrl; }
        public void setActionUrl(String url) { mActionUrl = url; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the enum by its name, and a null type goes as a null string so that it reads
            // back as null.
            dest.writeString(mType == null ? null : mType.name());
            dest.writeString(mABVersion);
            dest.writeString(mTitle);
            dest.writeString(mText);
            dest.writeInt(mCount);
            dest.writeString(mActionUrl);
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
