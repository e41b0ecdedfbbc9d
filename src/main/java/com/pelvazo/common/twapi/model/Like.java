/*
 * Records one user's like as a name, uuid and profile picture, and can be sent through a Parcel or
 * Java serialization. It also acts as a UserIdProvider, UserProfileProvider and
 * ProfilePicProvider, building fresh UserId and UserProfile values from its fields on request. The
 * Parcel constructor and writeToParcel share one field order.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.providers.ProfilePicProvider;
import com.pelvazo.common.providers.UserIdProvider;
import com.pelvazo.common.providers.UserProfileProvider;

import java.io.Serializable;

public class Like implements Parcelable, Serializable, UserIdProvider, UserProfileProvider, ProfilePicProvider {
    private static final long serialVersionUID = 2979945148111583049L;
    private String mUserName;
    private String mUserUuid;
    private String mProfilePic;

    /**
     * Must read name, uuid, then profile picture, the same order in which writeToParcel writes
     * them.
     */
    public Like(Parcel in) {
        mUserName = in.readString();
        mUserUuid = in.readString();
        mProfilePic = in.readString();
    }

    public Like() {
    }
    
    /**
     * Leaves the profile picture null until setProfilePic is called.
     */
    public Like(String userName, String userUuid) {
        mUserName = userName;
        mUserUuid = userUuid;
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

    public void setProfilePic(String profilePic) {
      mProfilePic = profilePic;
    }
    
    public String getProfilePic () {
      return mProfilePic;
    }

    /**
     * Returns a new UserProfile built from the uuid, name and picture at call time; since these
     * are strings, changing this Like afterwards does not alter a profile already returned.
     */
    @Override
    public UserProfile getUserProfile() {
      return new UserProfile(mUserUuid, mUserName, mProfilePic);
    }

    /**
     * Follows the same pattern as getUserProfile, but without the picture.
     */
    @Override
    public UserId getUserId() {
        return new UserId(mUserUuid, mUserName);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mUserUuid);
        dest.writeString(mProfilePic);
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        public Like createFromParcel(Parcel in) {
            return new Like(in);
        }

        public Like[] newArray(int size) {
            return new Like[size];
        }
    };

    /**
     * Prints as [name:uuid] and leaves out the picture. For example, name "ann" and uuid "42" give
     * "[ann:42]".
     */
    @Override
    public String toString() {
      return new StringBuilder().append('[').append(mUserName).append(':').append(mUserUuid).append(']').toString();
    }

    /**
     * Equal only when name, uuid and profile picture all match, so two likes from the same user
     * with different pictures are unequal.
     */
    @Override
    public boolean equals(Object object) {
        boolean eq = false;

        if (object instanceof Like) {
            Like to = (Like) object;

            eq = AndroidUtils.isEqual(mUserName, to.mUserName)
              && AndroidUtils.isEqual(mUserUuid, to.mUserUuid)
              && AndroidUtils.isEqual(mProfilePic, to.mProfilePic);
        }

        return eq;
    }
}
