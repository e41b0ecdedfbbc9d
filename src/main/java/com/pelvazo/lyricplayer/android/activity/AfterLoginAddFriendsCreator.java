/*
 * Recreates AfterLoginAddFriends instances from a parcel. Nothing is read from the parcel, so
 * every restored instance is a fresh default object.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class AfterLoginAddFriendsCreator implements Parcelable.Creator<AfterLoginAddFriends> {
	AfterLoginAddFriendsCreator() {
	}

	@Override
	public AfterLoginAddFriends createFromParcel(Parcel parcel)
	{
		return new AfterLoginAddFriends();
	}

	@Override
	public AfterLoginAddFriends[] newArray(int size) {
		return new AfterLoginAddFriends[size];
	}
}
