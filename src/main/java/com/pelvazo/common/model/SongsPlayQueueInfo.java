/*
 * Carries a play queue between Android components as a Parcelable: an array of song ids plus one
 * int position. The parcel constructor reads the array and then the position, the same order
 * writeToParcel writes them, and CREATOR routes unparcelling through that constructor.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SongsPlayQueueInfo implements Parcelable {
    /**
     * The array is stored as passed, not copied, and getIds returns that same reference, so the
     * caller and this object share it.
     */
    private final int[] mIds;
    private final int mPosition;

    public SongsPlayQueueInfo(int[] ids, int position) {
        mIds = ids;
        mPosition = position;
    }
    
    public SongsPlayQueueInfo(Parcel parcel) {
        mIds = parcel.createIntArray();
        mPosition = parcel.readInt();
    }
    
    public int[] getIds() {
        return mIds;
    }
    
    public int getPosition() {
        return mPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mIds);
        dest.writeInt(mPosition);
    }
    
    public static final Parcelable.Creator<SongsPlayQueueInfo> CREATOR = new Creator<SongsPlayQueueInfo>() {
        @Override
        public SongsPlayQueueInfo[] newArray(int size) {
            return new SongsPlayQueueInfo[size];
        }
        
        @Override
        public SongsPlayQueueInfo createFromParcel(Parcel in) {
            return new SongsPlayQueueInfo(in);
        }
    };
}
