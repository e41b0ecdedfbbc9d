/*
 * Carries a popup's button texts, message text and two flags inside an Intent as a Parcelable. The
 * Parcel constructor rebuilds what writeToParcel wrote.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupDialogSettings implements Parcelable {

	public String button1_text = null;
	public String button2_text = null;
	public String message_text = null;
	public boolean allow_dismiss = true;
	public boolean show_close = true;

	public static final Parcelable.Creator<PopupDialogSettings> CREATOR
	= new Parcelable.Creator<PopupDialogSettings>() {
		public PopupDialogSettings createFromParcel(Parcel in) {
	    	return new PopupDialogSettings(in);
	    }
	
	    public PopupDialogSettings[] newArray(int size) {
	        return new PopupDialogSettings[size];
	    }
	};

	/**
	 * Leaves every field at its declared default: null texts, both flags true.
	 */
	public PopupDialogSettings()
	{
		
	}
	
	/**
	 * Reads the three strings and then the two-element boolean array in exactly the order
	 * writeToParcel writes them, so any change must be made in both places. The array length must
	 * stay 2, because readBooleanArray throws on a length mismatch.
	 */
	public PopupDialogSettings(Parcel p) {
		button1_text = p.readString();
		button2_text = p.readString();
		message_text = p.readString();
		boolean b[] = new boolean[2];
		p.readBooleanArray(b);
		allow_dismiss = b[0];
		show_close = b[1];
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int i) {
		p.writeString(button1_text);
		p.writeString(button2_text);
		p.writeString(message_text);
		p.writeBooleanArray(new boolean[]{allow_dismiss, show_close});
	}
	
}
