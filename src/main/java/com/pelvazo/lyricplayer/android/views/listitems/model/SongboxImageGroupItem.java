/*
 * Parcelable list item model that extends the standard item's three strings and value map with a
 * list of image strings, a long timestamp, two string lists of user uuids and handles, an int type
 * code, a group flag and two URL strings. Callers fill it through setters. writeToParcel appends
 * these fields after the base class's fields, and the Parcel constructor reads them back in the
 * same order. CREATOR then rebuilds the item on the receiving side. Every list getter returns the
 * stored list itself, so a caller that edits it changes the item.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SongboxImageGroupItem extends StandardListItemInfo implements IBaseInfo {

    /**
     * The platform finds this field by name to unparcel the item, and it hands the Parcel to the
     * protected constructor below.
     */
    public static final Parcelable.Creator<SongboxImageGroupItem> CREATOR = new Parcelable.Creator<SongboxImageGroupItem>() {
        public SongboxImageGroupItem createFromParcel(Parcel in) {
            return new SongboxImageGroupItem(in);
        }

        public SongboxImageGroupItem[] newArray(int size) {
            return new SongboxImageGroupItem[size];
        }
    };

    /**
     * mType holds one of these codes by convention only: setType stores any int unchecked, and the
     * value is parceled as a plain int.
     */
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_FAN = 2;
    public static final int TYPE_TRENDING = 3;
    public static final int TYPE_GENERIC = 4;
    public static final int TYPE_MENTION = 5;
    public static final int TYPE_RESHARE = 6;

    /**
     * The three lists start empty so that list getters return non-null for a freshly built item.
     * The setters can still replace them with any list, including null.
     */
    public SongboxImageGroupItem() {
        mImageList = new ArrayList<String>();
        mUserHandles = new ArrayList<String>();
        mUserUuids = new ArrayList<String>();
    }

    private ArrayList<String> mImageList;
    private long mTime;
    private ArrayList<String> mUserUuids;
    private ArrayList<String> mUserHandles;
    private String mClickUrl;
    private int mType;
    private boolean mIsGroup;
    private String mMediaUrl;


    public void setClickUrl(String url) {
        mClickUrl = url;
    }

    public String getClickUrl() {
        return mClickUrl;
    }


    public int getType() {
        return mType;
    }


    public void setType(int type) {
        mType = type;
    }


    public boolean isGroup() {
        return mIsGroup;
    }


    public void setIsGroup(boolean mIsGroup) {
        this.mIsGroup = mIsGroup;
    }


    public ArrayList<String> getUserUuids() {
        return mUserUuids;
    }


    public ArrayList<String> getUserHandles() {
        return mUserHandles;
    }


    public void setUserUuids(ArrayList<String> userUuids) {
        mUserUuids = userUuids;
    }


    public void setUserHandles(ArrayList<String> userHandles) {
        mUserHandles = userHandles;
    }


    public ArrayList<String> getImageList() {
		return mImageList;
	}


	public void setImageList(ArrayList<String> imageList) {
		mImageList = imageList;
	}

    

	public String getMediaUrl() {
		return mMediaUrl;
	}


	public void setMediaUrl(String mediaUrl) {
		mMediaUrl = mediaUrl;
	}


	/**
	 * mClickUrl is written after mMediaUrl. The field order
	 * here must match the Parcel constructor exactly.
	 */
	@Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // anything here.
        super.writeToParcel(parcel, i);

        parcel.writeSerializable(mImageList);
        parcel.writeLong(mTime);
        parcel.writeSerializable(mUserUuids);
        parcel.writeSerializable(mUserHandles);
        parcel.writeInt(mType);
        // The boolean travels as a byte, and it is read back as true for any nonzero byte.
        parcel.writeByte((byte) (mIsGroup ? 1 : 0));
        parcel.writeString(mMediaUrl);
        parcel.writeString(mClickUrl);
    }

    protected SongboxImageGroupItem(Parcel in) {
        super(in);

        // readSerializable returns a plain Serializable, so an unchecked cast restores the list
        // type.
        mImageList = (ArrayList<String>) in.readSerializable();
        mTime = in.readLong();
        mUserUuids = (ArrayList<String>) in.readSerializable();
        mUserHandles = (ArrayList<String>) in.readSerializable();
        mType = in.readInt();
        mIsGroup = in.readByte() != 0;
        mMediaUrl = in.readString();
        mClickUrl = in.readString();
    }


    public long getTime() {
        return mTime;
    }


    public void setTime(long time) {
        mTime = time;
    }
}
