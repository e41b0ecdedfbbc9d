package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class used to manage pagination info needed to fetch data in chunks.
 * Wraps offset & steps in a neat little box. 
 *
 */
public class PaginationInfo implements Parcelable {
	
	public static final int DEFAULT_STEP = 50;
	
	private int mOffset;
    private int mStep;
    private boolean mHasMore;
    
	public boolean hasMore() {
    	return mHasMore;
    }
    
    /**
     * Sets whether there are more elements available in the list.
     */
    public void setHasMore(boolean hasmore) {
    	this.mHasMore = hasmore;
    }
    
    /**
     * Returns the step used to fetch data with this Pagination object. 
     */
    public int getStep() {
    	return mStep;
    }
    
    /**
     * Returns the current offset of this Pagination object. 
     */
    public int getOffset() {
    	return mOffset;
    }
    
    /**
     * New pages always start with hasMore set to true, whatever the offset.
     */
    public PaginationInfo(final int offset, final int step) {
    	this.mOffset = offset;
    	this.mStep = step;
    	this.mHasMore = true;
    }
    
    public boolean isAtStart() {
    	return mOffset == 0;
    }
    
    /**
     * Moves forward one page, for example offset 50 with step 50 gives offset 100; hasMore is
     * reset to true rather than carried over.
     */
    public PaginationInfo nextStep() {
    	return new PaginationInfo(mOffset + mStep, mStep);
    }
    
    /**
     * Clamped at zero, so offset 30 with step 50 goes back to 0 instead of -20.
     */
    public PaginationInfo getPreviousStep() {
    	int newOffset = mOffset - mStep;
    	if( newOffset < 0 ) {
    		newOffset = 0;
    	}
    	return new PaginationInfo(newOffset, mStep);
    }
    
    /* Parcelable-related fields */
    
    public static final Parcelable.Creator<PaginationInfo> CREATOR = new Parcelable.Creator<PaginationInfo>() {
		public PaginationInfo createFromParcel(Parcel p) {
	        return new PaginationInfo(p);
	    }
	    public PaginationInfo[] newArray(int size) {
	        return new PaginationInfo[size];
	    };
    };

    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(mOffset);
        dest.writeInt(mStep);
        // Stored as an int and read back as true only when it equals 1.
        dest.writeInt(mHasMore ? 1 : 0);
    }
    
    public PaginationInfo(Parcel in) {
    	
        this.mOffset = in.readInt();
        this.mStep = in.readInt();
        this.mHasMore = 1 == in.readInt();
    }
}
