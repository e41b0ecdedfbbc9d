/*
 * Holds the reshare state of a shared item: its share id, the initial sharer's uuid and handle,
 * and the list of user profiles that reshared it. The class is both Parcelable and Serializable.
 * writeToParcel and the Parcel constructor must keep the same field order: share id, shares list,
 * uuid, handle. The shares list may stay null until setShares or addUserToShares supplies one, and
 * the query methods check for that.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;

import java.io.Serializable;
import java.util.ArrayList;

public class ResharesInfo implements Parcelable, Serializable{
	private static final long serialVersionUID = 3L;
	public static final Parcelable.Creator<ResharesInfo> CREATOR = new Parcelable.Creator<ResharesInfo>() {
		public ResharesInfo createFromParcel(Parcel source) {
			return new ResharesInfo(source);
		}
		public ResharesInfo[] newArray(int size) {
			return new ResharesInfo[size];
		}
	};
	
	private String mShareId;
	private String mInitialUUID;
	private String mInitialHandle;
	private ArrayList<UserProfile> mShares;
	
	public ResharesInfo() {
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * would shift values into the wrong fields.
	 */
	public ResharesInfo(Parcel in) {
	    mShareId = in.readString();
		mShares = new ArrayList<UserProfile>();
		in.readTypedList(mShares, UserProfile.CREATOR);
		mInitialUUID = in.readString();
		mInitialHandle = in.readString();
	}
	
	public void setShareId(String sid) {
		mShareId = sid;
	}
	
	public String getShareId() {
		return mShareId;
	}
	
	public boolean hasShareId() {
		return StringUtils.hasNonSpaceChars(mShareId);
	}
	
	public void setInitialUUID(String deriveduuid) {
		mInitialUUID = deriveduuid;
	}
	
	public String getInitialUUID() {
		return mInitialUUID;
	}
	
	public void setInitialHandle(String derivedHandle) {
	    mInitialHandle = derivedHandle;
	}
	
	public String getInitialHandle() {
	    return mInitialHandle;
	}
	
	/**
	 * Returns null unless both uuid and handle are non-empty, so a half-set initial user counts as
	 * absent.
	 */
	public UserId getInitialUserId() {
	    UserId derivedUser = null;
	    if (!TextUtils.isEmpty(mInitialUUID) && !TextUtils.isEmpty(mInitialHandle)) {
	        derivedUser = new UserId(mInitialUUID, mInitialHandle);
	    }
	    return derivedUser;
	}
	
	public void setShares(ArrayList<UserProfile> shares) {
		mShares = shares;
	}
	
	/**
	 * Returns a shallow copy, so callers can change the list without touching mShares. Returns
	 * null when no list was set.
	 */
	public ArrayList<UserProfile> getCloneOfShares() {
		if (mShares == null) {
			return null;
		}
		return new ArrayList<UserProfile>(mShares);
	}
	
	/*
	 * Get shares excluding given user.
	 */
	public ArrayList<UserProfile> getShares(String exclude) {
		// Treats the list as empty when it is null, empty, or holds only the excluded user. In
		// those cases a fresh empty list is returned.
		boolean isEmpty = mShares == null || mShares.isEmpty();
		if (!isEmpty && mShares.size() == 1 && exclude != null && exclude.equals(mShares.get(0).getUuid())) {
			isEmpty = true;
		}
		ArrayList<UserProfile> filteredShares;
		if (isEmpty) {
			filteredShares = new ArrayList<UserProfile>(0);
		} else {
			// The capacity assumes exactly one entry will be excluded; the list grows if fewer are
			// dropped.
			filteredShares = new ArrayList<UserProfile>(mShares.size() - 1);
			// Skips entries whose uuid is null as well as those equal to exclude. For shares A,
			// null-uuid, B, A with exclude A, the result is just B.
			for (UserProfile share : mShares) {
				String uuid = share.getUuid();
				if (uuid != null && !uuid.equals(exclude)) {
					filteredShares.add(share);
				}
			}
		}
		return filteredShares;
	}
	
	public boolean hasReshareBy(String uuid) {
	    boolean retVal = false;
	    // Returns false without scanning when uuid fails StringUtils.hasChars or the list is null
	    // or empty. Otherwise the scan stops at the first matching uuid.
	    if (StringUtils.hasChars(uuid) && mShares != null && !mShares.isEmpty()) {
	        for (UserProfile user : mShares) {
	            if (uuid.equals(user.getUuid())) {
	                retVal = true;
	                break;
	            }
	        }
	    }
	    
	    return retVal;
	}
	
	public void addUserToShares(UserProfile user) {
		if (mShares == null) {
			mShares = new ArrayList<UserProfile>();
		}
		// Adds the user only when no share already has this uuid, keeping one entry per uuid. The
		// user must be non-null, since getUuid is called on it.
		if (!hasReshareBy(user.getUuid())) {
			mShares.add(user);
		}
	}
	
	public void removeUserFromShare(String user_uuid) 
	{
		if(user_uuid != null && mShares != null && !mShares.isEmpty()) 
		{
			for(int i=0, size=mShares.size(); i<size; i++) 
			{
				UserProfile user = mShares.get(i);
				if(user_uuid.equals(user.getUuid())) 
				{
					mShares.remove(i);
					// stay on the same index, the list has shifted
					i--;
					// Shrinking size along with i keeps the loop inside the list after a removal.
					// For A, A, B with A removed, index 0 is checked twice and B is kept.
					size--;
				}
			}
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mShareId);
		dest.writeTypedList(mShares);	
		dest.writeString(mInitialUUID);
		dest.writeString(mInitialHandle);
	}
}
