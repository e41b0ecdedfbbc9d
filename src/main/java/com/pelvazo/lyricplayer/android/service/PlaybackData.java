package com.pelvazo.lyricplayer.android.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.model.Song;

/**
 * A collection of information used for playback notifications;
 * designed to be parcelable (used in intents).
 * 
 */
public class PlaybackData implements Parcelable {

	public Song mSong;
	/** An optional bitmap of album art suitable for notifications. */
	public Bitmap mArtForNotification;
	/** An optional path to full-size album art.
	 * Note: may be null or empty.
	 */
	public String mPathToArtFullSize;
	
	public PlaybackData() {		
	}
	
	public PlaybackData(Song song) {
		mSong = song;
	}
	
	/**
	 * True only when some art is present; the song alone does not count as info.
	 */
	public boolean hasInfo() {
		return mArtForNotification != null || !TextUtils.isEmpty(mPathToArtFullSize);
	}
	
	////////////////// Parcelable /////////////////////
	PlaybackData(Parcel in) {
		// Fields are read back in exactly the order writeToParcel writes them; reordering either
		// side breaks unparceling.
		mSong = in.readParcelable(Song.class.getClassLoader());
		mArtForNotification = in.readParcelable(Bitmap.class.getClassLoader());
		mPathToArtFullSize = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null song or bitmap is allowed here, since writeParcelable records a null marker that
		// readParcelable turns back into null.
		dest.writeParcelable(mSong, 0);
		dest.writeParcelable(mArtForNotification, 0);
		dest.writeString(mPathToArtFullSize);
	}
	public static final Parcelable.Creator<PlaybackData> CREATOR = new Parcelable.Creator<PlaybackData>() {
		@Override
		public PlaybackData createFromParcel(Parcel in) {
			return new PlaybackData(in);
		}
		@Override
		public PlaybackData[] newArray(int size) {
			return new PlaybackData[size];
		}
	};
	////////////////// ^Parcelable /////////////////////
	
	@Override
	public String toString() {
		// Only reports whether a bitmap exists, so logging never dumps image data.
		return "{song:[" + mSong + "], hasArtForN:" + (mArtForNotification != null) + 
				", pathArtFullSz:[" + mPathToArtFullSize + "]}";
	}
}
