/*
 * Carries one user's name, uuid, avatar URL, location and play time as strings, and can move
 * between components as a Parcelable or through Java serialization. The Parcel constructor and
 * writeToParcel must keep the same field order, and CREATOR is the entry point Android uses to
 * rebuild an instance. Value equality covers all six fields, while getUserId and toString expose
 * only the identity part.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.model.UserId;

import java.io.Serializable;

/**
 * This class represents a CommentUser response entry
 */
public class CommentUser implements Parcelable, Serializable {
    private static final long serialVersionUID = -7837466396628568357L;
    private String mUserName;
    private String mUserUuid;
    private String mAvatarUrl;
    private String mLatitude;
    private String mLongtitude;
    private String mWhenPlayed;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, uuid, avatar URL,
     * latitude, longitude, play time. Adding or reordering a field means changing both places
     * together.
     */
    public CommentUser(Parcel in) {
        mUserName = in.readString();
        mUserUuid = in.readString();
        mAvatarUrl = in.readString();
        mLatitude = in.readString(); 
        mLongtitude = in.readString();
        mWhenPlayed = in.readString();
    }

    public CommentUser() {
    }

    /**
     * Leaves latitude, longitude and play time null; set them afterwards if they are needed.
     */
    public CommentUser(String name, String uuid, String avatarUrl) {
        mUserName = name;
        mUserUuid = uuid;
        mAvatarUrl = avatarUrl;
    }

    /**
     * @param userName the mUserName to set
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * @return the mUserName
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * @param userUuid the mUserUuid to set
     */
    public void setUserUuid(String userUuid) {
        mUserUuid = userUuid;
    }

    /**
     * @return the mUserUuid
     */
    public String getUserUuid() {
        return mUserUuid;
    }
    
    /**
     * Builds a new UserId from the current uuid and name on each call, so setter calls made later
     * show up only in later results.
     */
    public UserId getUserId() {
        return new UserId(mUserUuid, mUserName);
    }

    /**
     * @param avatarUrl the mAvatarUrl to set
     */
    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    /**
     * @return the mAvatarUrl
     */
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Latitude and longitude are stored as the strings given; nothing here parses them or checks
     * their range.
     */
    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }
   
    public String getLatitude() {
        return mLatitude;
    }

    public void setLongtitude(String longtitude) {
        mLongtitude = longtitude;
    }

    public String getLongtitude() {
        return mLongtitude;
    }

    public void setWhenPlayed(String time) {
        mWhenPlayed = time;
    }

    public String getWhenPlayed() {
        return mWhenPlayed;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mUserUuid);
        dest.writeString(mAvatarUrl);
        dest.writeString(mLatitude);
        dest.writeString(mLongtitude);
        dest.writeString(mWhenPlayed);
    }

    public static final Parcelable.Creator<CommentUser> CREATOR = new Parcelable.Creator<CommentUser>() {
        public CommentUser createFromParcel(Parcel in) {
            return new CommentUser(in);
        }

        public CommentUser[] newArray(int size) {
            return new CommentUser[size];
        }
    };

    /**
     * Two users match only if all six fields match per AndroidUtils.isEqual, including location
     * and play time.
     */
    @Override
    public boolean equals(Object object) {
        boolean eq = false;

        if (object instanceof CommentUser) {
            CommentUser to = (CommentUser) object;

            eq = AndroidUtils.isEqual(mUserName, to.mUserName)
              && AndroidUtils.isEqual(mUserUuid, to.mUserUuid)
              && AndroidUtils.isEqual(mAvatarUrl, to.mAvatarUrl)
              && AndroidUtils.isEqual(mLatitude, to.mLatitude)
              && AndroidUtils.isEqual(mLongtitude, to.mLongtitude)
              && AndroidUtils.isEqual(mWhenPlayed, to.mWhenPlayed);
        }

        return eq;
    }

    /**
     * Leaves out location and play time, so two unequal users can print the same text.
     */
    @Override
    public String toString() {
        return "Name = [" + mUserName + "] UUID = [" + mUserUuid + "] AvatarURL = [" + mAvatarUrl +  "]";
    }
}
