/*
 * Carries the result of an update check, which is whether an update exists, its uri and whether it
 * is mandatory, and passes it between components as a Parcelable.
 */
package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionCheckInfo implements Parcelable 
{
    public boolean mHasUpdate;
    public String mUri;
    public boolean mMandatory;
    
    public VersionCheckInfo() {
	}

    // ----- PARCELABLE IMPL -----
    public static final Parcelable.Creator<VersionCheckInfo> CREATOR
    = new Parcelable.Creator<VersionCheckInfo>() {
        public VersionCheckInfo createFromParcel(Parcel in) {
            return new VersionCheckInfo(in);
        }
        
        public VersionCheckInfo[] newArray(int size) {
            return new VersionCheckInfo[size];
        }
    };
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * IMPORTANT: Do NOT change the order in which these are parsed;
     * it must match writeToParcel.
     */
    public VersionCheckInfo(Parcel in)
    {
        // Booleans travel as ints, and any nonzero value reads back as true, which matches the 1
        // or 0 that writeToParcel writes.
        mHasUpdate = (in.readInt() != 0);
        mUri = in.readString();
        mMandatory = (in.readInt() != 0);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        out.writeInt( mHasUpdate ? 1 : 0);
        out.writeString(mUri);
        out.writeInt( mMandatory ? 1 : 0 );
    }

    /**
     * With no update, the uri and mandatory flag are left out and the result is just no_update; a
     * mandatory update prints as url=[...] m=true.
     */
    public String toString(){
        String out;

        if(!mHasUpdate) out = "no_update";
        else out = "url=[" + mUri + "] m=" + mMandatory;
        
        return out;
    }
}
