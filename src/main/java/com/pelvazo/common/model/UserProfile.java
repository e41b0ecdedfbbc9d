/*
 * Extends UserId with a profile picture string and parcels all three values. The parcel
 * constructor calls super(in) before reading mProfilePic, mirroring writeToParcel calling super
 * before writing it, so the UserId fields always come first and the two orders must change
 * together.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.providers.ProfilePicProvider;

public class UserProfile extends UserId implements Parcelable, ProfilePicProvider {

	private static final long serialVersionUID = 1L;

	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {

		@Override
		public UserProfile createFromParcel(Parcel in) {
			return new UserProfile(in);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};
	
	private String mProfilePic;

	/**
	 * Leaves uuid, handle and picture all null.
	 */
	public UserProfile() {

	}

	public UserProfile(String uuid, String handle, String profilePic) {

		super(uuid, handle);
		mProfilePic = profilePic;
	}

	public UserProfile(Parcel in) {
		super(in);
		mProfilePic = in.readString();
	}
	
	public void setProfilePic(String profilePic) {
		mProfilePic = profilePic;
	}
	
	@Override
	public String getProfilePic() {
		return mProfilePic;
	}

	/* Parcelable interface */
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mProfilePic);
	}

}
