package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class represents a comment response entry
 */
public class Comment implements Parcelable, Serializable {
    private static final long serialVersionUID = -817978936044931776L;
    private String mCommentId;
    private String mText;
    private String mUserName;
    private String mUserUuid;
    private String mTime;
    private String mProfilePic;

    /**
     * Reads fields in the same order writeToParcel writes them; the comment id is not parceled, so
     * it comes back null.
     */
    public Comment(Parcel in) {
        mText = in.readString();
        mUserName = in.readString();
        mUserUuid = in.readString();
        mTime = in.readString();
        mProfilePic = in.readString();
    }

    /**
     * Leaves the comment id and profile pic null.
     */
    public Comment(String commentText, String user, String uuid, String when) {
        mText = commentText;
        mUserName = user;
        mUserUuid = uuid;
        mTime = when;
    }

    public Comment() {
    }

    /**
     * @param commentId the mCommentId to set
     */
    public void setCommentId(String commentId) {
        mCommentId = commentId;
    }

    /**
     * @return the mCommentId
     */
    public String getCommentId() {
        return mCommentId;
    }

    /**
     * @param commentText the mText to set
     */
    public void setCommentText(String commentText) {
        mText = commentText;
    }

    /**
     * @return the mText
     */
    public String getCommentText() {
        return mText;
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
     * @param time the mTime to set
     */
    public void setTime(String time) {
        mTime = time;
    }

    /**
     * @return the mTime
     */
    public String getTime() {
        return mTime;
    }

    public void setProfilePic(String profilePic) {
        mProfilePic = profilePic;
    }

    public String getProfilePic() {
        return mProfilePic;
    }

    /**
     * Returns null when the user uuid is null or has no characters, so no avatar url is built
     * without a uuid.
     */
    @Deprecated
    public String getAvatarUrl(PelvaZoProtocol protocol) {
        return StringUtils.hasChars(mUserUuid) ? protocol.getAvatarUrl(mUserUuid, AvatarSize.MEDIUM) : null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match Comment(Parcel); changing one without the other shifts every
     * field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mUserName);
        dest.writeString(mUserUuid);
        dest.writeString(mTime);
        dest.writeString(mProfilePic);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Compares all six fields, including the comment id, which a parcel round trip drops, so a
     * copy read back from a parcel can differ from the original. hashCode uses the same six
     * fields.
     */
    @Override
    public boolean equals(Object object) {
        boolean eq = false;

        if (object instanceof Comment) {
            Comment to = (Comment) object;

            eq = AndroidUtils.isEqual(mCommentId, to.mCommentId)
              && AndroidUtils.isEqual(mText, to.mText)
              && AndroidUtils.isEqual(mUserName, to.mUserName)
              && AndroidUtils.isEqual(mUserUuid, to.mUserUuid)
              && AndroidUtils.isEqual(mTime, to.mTime)
              && AndroidUtils.isEqual(mProfilePic, to.mProfilePic);
        }

        return eq;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                mCommentId, mText, mUserName, mUserUuid, mTime, mProfilePic });
    }

    /**
     * May return null when no text is set.
     */
    @Override
    public String toString() {
        return getCommentText();
    }
}
