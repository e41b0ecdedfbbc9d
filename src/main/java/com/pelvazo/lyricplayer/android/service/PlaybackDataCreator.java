/*
 * Parcelable creator that rebuilds PlaybackData through its Parcel constructor and allocates
 * PlaybackData arrays of the requested size.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaybackDataCreator implements Parcelable.Creator<PlaybackData> {
	public PlaybackData createFromParcel(Parcel p) {
		return new PlaybackData(p);
	}
	
	public PlaybackData[] newArray(int size) {
		return new PlaybackData[size];
	}
}
