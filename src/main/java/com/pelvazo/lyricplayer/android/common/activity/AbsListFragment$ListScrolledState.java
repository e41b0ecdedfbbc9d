/*
 * Parcelable pair of a list's top item position, with header views excluded, and that item's pixel
 * offset, which AbsListFragment captures and reapplies.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class AbsListFragment$ListScrolledState implements Parcelable {
    
    public int topItemPos;
    public int topItemOffset;
    
    /**
     * -1 marks no captured position; setListScrollState ignores it.
     */
    public AbsListFragment$ListScrolledState(){
        this.topItemPos = -1;
        this.topItemOffset = 0;
    }
    
    /**
     * Reads the fields in the same order writeToParcel writes them, so the two must stay in step.
     */
    public AbsListFragment$ListScrolledState(Parcel parcel){
        topItemPos = parcel.readInt();
        topItemOffset = parcel.readInt();
    }
    
    @Override
    public String toString() {
        return "mTopItemPos = " + topItemPos + ", mTopItemOffset = " + topItemOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(topItemPos);
        parcel.writeInt(topItemOffset);
    }
    
    public static final Parcelable.Creator<AbsListFragment$ListScrolledState> CREATOR = new ListScrolledStateCreator();
    
}
