/*
 * Holds the font, font size, text color and image brightness used to draw lyric art, and moves
 * them across Android Parcels. The Parcel constructor reads the fields in the order writeToParcel
 * writes them: font ordinal, size, color, brightness. The two methods must change together. apply
 * copies another instance's values in place, and equals compares all four fields.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lyric art drawing settings
 */
public class Settings implements Parcelable {
	// public interface members
	
	public Settings() {
		mFont = Config.FONT_DEFAULT;
		mFontSize = 48;
		mTextColor = Color.WHITE;
		mImageBrightness = 0.0f;
	}
	
	public Settings(Parcel in) {
		// The font travels as its enum ordinal, and writeToParcel writes 0 for a null font, so a
		// null font reads back as the first Font constant.
		mFont = Font.values()[in.readInt()];
		mFontSize = in.readInt();
		mTextColor = in.readInt();
		mImageBrightness = in.readFloat();
	}
	
	public Font getFont() {
		return mFont;
	}
	
	public void setFont(Font font) {
		mFont = font;
	}
	
	public int getFontSize() {
		return mFontSize;
	}
	
	public void setFontSize(int value) {
		mFontSize = value;
	}
	
	public int getTextColor() {
		return mTextColor;
	}
	
	public void setTextColor(int value) {
		mTextColor = value;
	}
	
	public float getImageBrightness() {
		return mImageBrightness;
	}
	
	public void setImageBrightness(float value) {
		mImageBrightness = value;
	}
	
	// Parcelable implementation
	
    public int describeContents() {
    	return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mFont != null ? mFont.ordinal() : 0);
		dest.writeInt(mFontSize);
		dest.writeInt(mTextColor);
		dest.writeFloat(mImageBrightness);
    }

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };
	
	// package helpers
	
	void apply(Settings obj) {
		// Null or self is a no-op; otherwise all four fields are overwritten so this instance
		// matches obj.
		if ((obj == null) || (this == obj))
			return;
		mFont = obj.mFont;
		mFontSize = obj.mFontSize;
		mTextColor = obj.mTextColor;
		mImageBrightness = obj.mImageBrightness;
	}
	
	// Object overrides
	
	@Override public boolean equals(Object obj) {
		boolean eq = false;
		if (obj==this) {
			eq = true;
		} else if (obj instanceof Settings) {
			Settings objSettings = (Settings)obj;
			// Brightness is compared with float ==, so it must match exactly for two settings to
			// be equal.
			if ((mFont==objSettings.mFont) &&
				(mFontSize==objSettings.mFontSize) && 
				(mTextColor==objSettings.mTextColor) &&
				(mImageBrightness==objSettings.mImageBrightness)) {
				eq = true;
			}
		}
		return eq;
	}
	
	// private members
	
	private Font mFont;
	private int mFontSize;
	private int mTextColor;
	private float mImageBrightness;
}
