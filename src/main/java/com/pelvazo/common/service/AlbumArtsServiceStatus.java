/*
 * Snapshot of the album-art service's state and of the album being downloaded, passed between
 * components through Parcel or Java serialization. It has no setters, so its values only change in
 * the constructors.
 */
package com.pelvazo.common.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumArtsServiceStatus implements Parcelable, Cloneable, Serializable {

	private static final long serialVersionUID = 8207513699854712380L;

	/*
	 * No tasks in progress
	 */
	public static final int STATUS_IDLE = 0;
	
	/*
	 * Albums are in progress
	 */
	public static final int STATUS_INPROGRESS = 1;
	
	/*
	 * Invalid album id
	 */
	public static final int INVALID_ALBUM_ID = -1;
	
	private int mStatus = STATUS_IDLE;
	
	private int mAlbumId = INVALID_ALBUM_ID;
	
	public AlbumArtsServiceStatus(int status, int albumId) {
		mStatus = status;
		mAlbumId = albumId;
	}
	
	/**
	 * Reads status, then album id, the same order writeToParcel writes them.
	 */
	public AlbumArtsServiceStatus(Parcel parcel) {
		mStatus = parcel.readInt();
		mAlbumId = parcel.readInt();
	}
	
	public final int getStatus() {
		return mStatus;
	}
	
	public final int getAlbumId() {
		return mAlbumId;
	}
	
	public static final Parcelable.Creator<AlbumArtsServiceStatus> CREATOR = new Parcelable.Creator<AlbumArtsServiceStatus>() {

		@Override
		public AlbumArtsServiceStatus createFromParcel(Parcel in) {
			return new AlbumArtsServiceStatus(in);
		}

		@Override
		public AlbumArtsServiceStatus[] newArray(int size) {
			return new AlbumArtsServiceStatus[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mStatus);
		dest.writeInt(mAlbumId);
	}
	
	@Override
	public boolean equals(Object object) {
		// Two statuses are equal only when both the status code and the album id match.
		if (object == null || !(object instanceof AlbumArtsServiceStatus))
			return false;
		return ((((AlbumArtsServiceStatus) object).mStatus == mStatus) && ((((AlbumArtsServiceStatus) object).mAlbumId == mAlbumId)));
	}
	
	@Override
	public Object clone() {
		// Builds a new instance from the two ints instead of calling super.clone.
		return new AlbumArtsServiceStatus(mStatus, mAlbumId);
	}
	
}
