/*
 * Carries a request code, a result code and an optional Bundle from one fragment to another, and
 * can travel through a Parcel. writeToParcel writes request code, result code and bundle in that
 * order, and the Parcel constructor reads them back in the same order, so both must change
 * together; CREATOR is the static hook Android uses to rebuild instances.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class to pass result of one fragment to another.
 * 
 */
public class FragmentResult implements Parcelable {
    private int mRequestCode;
    private int mResultCode;
    private Bundle mResultData;
    
    /**
     * Creates an empty object.
     */
    public FragmentResult() { }
    
    /**
     * Creates a result with the given request code, result code and data.
     */
    public FragmentResult(int requestCode, int resultCode, Bundle resultData) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mResultData = resultData;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side mixes
     * up the two int codes.
     */
    public FragmentResult(Parcel parcel) {
        mRequestCode = parcel.readInt();
        mResultCode = parcel.readInt();
        mResultData = parcel.readBundle();
    }

    public int getRequestCode() {
        return mRequestCode;
    }
    
    public int getResultCode() {
        return mResultCode;
    }

    public Bundle getResultData() {
        return mResultData;
    }
    
    @Override
    public int describeContents() {
        // Returns 0, so no special contents are declared for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestCode);
        dest.writeInt(mResultCode);
        dest.writeBundle(mResultData);
    }
    
    /**
     * Must be a public static field named CREATOR for Android to recreate FragmentResult objects
     * from a Parcel.
     */
    public static final Parcelable.Creator<FragmentResult> CREATOR = new Parcelable.Creator<FragmentResult>() {
        public FragmentResult createFromParcel(Parcel in) {
             return new FragmentResult(in);
        }
        
        public FragmentResult[] newArray(int size) {
             return new FragmentResult[size];
        }
    };    
}
