/*
 * Lists the image filters, each with flags for cut invariance, whether it takes parameters and
 * whether it is hidden, and sends a type through a Parcel as its ordinal.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter type
 */
public enum FilterType implements Parcelable {
	// public interface members
	
	ASIS(true, false),
	/**
	 * The three-argument form sets hidden explicitly; two-argument constants get hidden = false.
	 */
	GRAYSCALE(true, false, true),
	DUMMY1(false, false, true),
	SEPIA(true, false),
	JHLABS_GRAY(true, false),
	JHLABS_GRAYSCALE(true, false),
	JHLABS_INVERT(true, false),
	JHLABS_SOLARIZE(true, false),
	JHLABS_GLOW(true, false),
	JHLABS_WATER(false, false, true),
	JHLABS_PINCH(false, false, true),
	JHLABS_BOX_BLUR(true, false),
	JHLABS_POSTERIZE(true, false),
	JHLABS_SPHERE(false, false, true),
	JHLABS_BLACK_WHITE(true, false, true),
	JHLABS_BLACK_WHITE_BLUR(true, false, true),
	JHLABS_NOISE(true, false),
	JHLABS_SEPIA_NOISE(true, false),
	JHLABS_POLARIZE(false, false),
	/**
	 * Parceling relies on ordinal(), so reordering or inserting constants changes what existing
	 * parcels decode to.
	 */
	;
	
	public final boolean mHidden;
	public final boolean mCutInvariant;
	public final boolean mHasParameters;
	
	FilterType(boolean cutInvariant, boolean hasParameters) {
		this(cutInvariant, hasParameters, false);
	}
	
	FilterType(boolean cutInvariant, boolean hasParameters, boolean hidden) {
		mHidden = hidden;
		mCutInvariant = cutInvariant;
		mHasParameters = hasParameters;
	}
	
	// Parcelable implementation
	
    public int describeContents() {
    	return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<FilterType> CREATOR = new Parcelable.Creator<FilterType>() {
        public FilterType createFromParcel(Parcel in) {
            // An int outside the range of values() throws ArrayIndexOutOfBoundsException here.
            return FilterType.values()[in.readInt()];
        }

        public FilterType[] newArray(int size) {
            return new FilterType[size];
        }
    };
}
