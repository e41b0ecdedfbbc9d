/*
 * Carries DashboardScrollView's scroll Y and maximum scroll offset through a Parcel along with the
 * base view state.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class DashboardScrollView$SavedState extends View.BaseSavedState {
    public int scrollY, scrollRange;

    DashboardScrollView$SavedState(Parcelable superState) {
        super(superState);
    }

    DashboardScrollView$SavedState(Parcel in, byte ignored) {
        this(in);
    }

    /**
     * Must read the two ints in the same order writeToParcel writes them: scrollY, then
     * scrollRange.
     */
    private DashboardScrollView$SavedState(Parcel in) {
        super(in);
        scrollY = in.readInt();
        scrollRange = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(scrollY);
        out.writeInt(scrollRange);
    }
    
    public static final Parcelable.Creator<DashboardScrollView$SavedState> CREATOR = new SavedStateCreator();
}
