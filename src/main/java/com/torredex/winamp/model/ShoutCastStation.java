/*
 * Playable radio station that can be constructed from stored ContentValues, a Parcel, a playlist
 * string or SAX XML attributes, and is rebuilt from parcels through CREATOR.
 */
package com.torredex.winamp.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.torredex.winamp.playable.Playable;

import org.xml.sax.Attributes;

public class ShoutCastStation extends Playable {

    /**
     * Android finds this field by name when unparcelling, so it must stay public and static.
     */
    public static final Parcelable.Creator<ShoutCastStation> CREATOR = new ShoutCastStationCreator();

    public ShoutCastStation(ContentValues values) {
    }

    public ShoutCastStation(Parcel in) {
    }

    public ShoutCastStation(String playlist) {
    }

    public ShoutCastStation(Attributes attributes) {
    }

    public ShoutCastStation(Attributes attributes, boolean isListed) {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

}
