/*
 * Parcelable carrier of an artist's media-store id, passed to the tag editor's history screen
 * through a Bundle (key <package>.artist_info), as AlbumInfo and SongInfo are for albums and songs.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Parcel;
import android.os.Parcelable;

class ArtistInfo implements Parcelable {
    private int mId;

    public ArtistInfo() {
    }

    private ArtistInfo(Parcel in) {
        mId = in.readInt();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
    }

    public static final Parcelable.Creator<ArtistInfo> CREATOR = new Parcelable.Creator<ArtistInfo>() {
        public ArtistInfo createFromParcel(Parcel in) {
            return new ArtistInfo(in);
        }

        public ArtistInfo[] newArray(int size) {
            return new ArtistInfo[size];
        }
    };
}
