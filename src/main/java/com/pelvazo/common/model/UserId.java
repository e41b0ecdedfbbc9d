package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.providers.UserIdProvider;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Represents a user uniquely identified by uuid or handle (or both).
 * 
 */
public class UserId implements Parcelable, Serializable, UserIdProvider {

	private static final long serialVersionUID = 1L;


	public static final Creator<UserId> CREATOR = new Creator<UserId>() {

		@Override
		public UserId createFromParcel(Parcel in) {
			return new UserId(in);
		}

		@Override
		public UserId[] newArray(int size) {
			return new UserId[size];
		}
	};

	private String mUuid;

	private String mHandle;
	
	public UserId() {
	}
	
	// copy constructor
	public UserId(UserId copy) {
		this.mUuid = copy.mUuid;
		this.mHandle = copy.mHandle;
	}

	public UserId(String uuid, String handle) {
		mUuid = uuid;
		mHandle = handle;
	}

	public UserId(Parcel in) {
		mUuid = in.readString();
		mHandle = in.readString();
	}
	
	/**
	 * Creates a new UserId object with the uuid set if the parameter is a
	 * 32 character hex string, or with the handle set otherwise.
	 * 
	 * @param ambigious assumed to be an uuid or handle
	 */
	public static UserId userIdFromHandleOrUUID(String ambigious) {
		UserId userId = new UserId();
		// Only a 32-character string that parses as base-16 counts as a uuid. Any other length, or
		// a non-hex character, makes it a handle. Exactly one of the two fields is set.
		if (ambigious.length() == 32) {
			try {
				new BigInteger(ambigious, 16);
				// it's a uuid!
				userId.setUuid(ambigious);
			} catch (NumberFormatException e) {
				// it's a handle
				userId.setHandle(ambigious);
			}
		} else {
			userId.setHandle(ambigious);
		}
		return userId;
	}

	public String getUuid() {
		return mUuid;
	}

	public String getHandle() {
		return mHandle;
	}

	public void setUuid(String newUuid) {
		mUuid = newUuid;
	}

	public void setHandle(String newHandle) {
		mHandle = newHandle;
	}
	
	public boolean isValid() {
		return !TextUtils.isEmpty(mUuid) || !TextUtils.isEmpty(mHandle);
	}
	
	/**
	 * Compares uuids when both sides have one, otherwise handles when both have one. If neither
	 * pair is present on both sides the result is false, even when both objects are empty.
	 */
	public boolean isTheSameUserAs(UserId other) {
		if (!TextUtils.isEmpty(mUuid) && !TextUtils.isEmpty(other.mUuid)) {
			return mUuid.equals(other.mUuid);
		}
		if (!TextUtils.isEmpty(mHandle) && !TextUtils.isEmpty(other.mHandle)) {
			return mHandle.equals(other.mHandle);
		}
		return false;
	}

    /**
     * Stricter than isTheSameUserAs: both uuid and handle must match, so an object with only a
     * uuid never equals one with uuid and handle. hashCode is overridden alongside.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserId) {
            UserId o = (UserId)obj;
            return AndroidUtils.isEqual(mUuid, o.mUuid) &&
                    AndroidUtils.isEqual(mHandle, o.mHandle);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = mUuid != null ? mUuid.hashCode() : 0;
        result = 31 * result + (mHandle != null ? mHandle.hashCode() : 0);
        return result;
    }

	/* Parcelable interface */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: uuid, then handle. Subclasses append their
		// fields after these two.
		dest.writeString(mUuid);
		dest.writeString(mHandle);
	}

    @Override
    public UserId getUserId() {
        return this;
    }
}
