/*
 * Parcelable creator that rebuilds ScrobbleEvent objects from a Parcel and makes arrays of them.
 */
package com.pelvazo.common.twapi;

import android.os.Parcel;
import android.os.Parcelable;

final class ScrobbleEventCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) { return new ScrobbleEvent(in); }
	@Override
	public final Object[] newArray(int size) { return new ScrobbleEvent[size]; }
}
