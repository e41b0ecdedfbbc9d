/*
 * Parcelable creator that rebuilds AbsListFragment$ListScrolledState from a Parcel and allocates
 * typed arrays of it with newArray.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class ListScrolledStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel in) {
		return new AbsListFragment$ListScrolledState(in);
	}
	
	@Override
	public final Object[] newArray(final int size) {
		return new AbsListFragment$ListScrolledState[size];
	}
}
