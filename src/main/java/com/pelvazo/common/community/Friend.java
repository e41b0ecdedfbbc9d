/*
 * A parcelable record of a friend's profile and currently playing track, including an in-memory
 * thumbnail bitmap. writeToParcel and the Parcel constructor must write and read the fields in the
 * same order, or every later field is read into the wrong slot.
 */
package com.pelvazo.common.community;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.StringUtils;

public class Friend implements Parcelable  {
    public String handle;
    public String thumbnail_url;
    public String email;
    public String cur_artist;
    public String cur_album;
    public String cur_title;
    public String uuid;
    public boolean cur_playing;
    public Bitmap thumnail_bitmap;

    /**
     * True when StringUtils.hasChars reports an empty handle; otherwise true only when the handle
     * equals PELVAZO_USER.
     */
    public boolean isAnonymous() { return ! StringUtils.hasChars(handle) ? true : PELVAZO_USER.equals(handle); }

    public Friend() {
    }

    private static final String PELVAZO_USER = "PelvaZoUser";
    
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Friend> CREATOR
    	= new Parcelable.Creator<Friend>() {
		    	public Friend createFromParcel(Parcel in) {
		    		return new Friend(in);
		    	}
		
		    	public Friend[] newArray(int size) {
		    		return new Friend[size];
    			}
	    };
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(handle);
		dest.writeString(thumbnail_url);
		dest.writeString(email);
		dest.writeString(cur_artist);
		dest.writeString(cur_album);
		dest.writeString(cur_title);
		dest.writeString(uuid);
		// The boolean travels as an int, and the reading side treats only 1 as true.
		dest.writeInt(cur_playing ? 1 : 0);
		// The bitmap is written as a nested parcelable and read back with Bitmap's class loader in
		// the constructor.
		dest.writeParcelable(thumnail_bitmap, 0);
	}
	
	public Friend(Parcel p) {
		handle = p.readString();
		thumbnail_url = p.readString();
		email = p.readString();
		cur_artist = p.readString();
		cur_album = p.readString();
		cur_title = p.readString();
		uuid = p.readString();
		cur_playing = p.readInt() == 1;
		thumnail_bitmap = (Bitmap)p.readParcelable(Bitmap.class.getClassLoader());
	}

}
