/*
 * Parcelable creator that rebuilds a ListenerSong through its Parcel constructor and allocates
 * ListenerSong arrays of the requested size.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;

final class ListenerSongCreator implements Parcelable.Creator<ListenerSong> {
    
    public ListenerSong createFromParcel(Parcel in) {
        return new ListenerSong(in);
    }

    public ListenerSong[] newArray(int size) {
        return new ListenerSong[size];
    }
    
}
