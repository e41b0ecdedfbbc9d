/*
 * Holds one text line of the art: its string, position and font size. writeToParcel writes text,
 * x, y and size in that order, and the Parcel constructor reads them back in the same order, so
 * the two must change together; equals and hashCode use the same three values.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ArtText implements Parcelable
{
	/**
	 * Created once and never replaced; the setters copy coordinates into it, so the Point returned
	 * by getPos stays tied to this object.
	 */
	private Point mPos;
	private String mText;
	private int mFontSize;

	public ArtText()
	{
		mPos = new Point();
	}

	public ArtText(Parcel in)
	{
		mText = in.readString();
		mPos = new Point();
		mPos.x = in.readInt();
		mPos.y = in.readInt();
		mFontSize = in.readInt();
	}

	public String getText()
	{
		return mText;
	}
	public void setText(String value)
	{
		mText = value;
	}
	public Point getPos()
	{
		return mPos;
	}
	/**
	 * A null argument is ignored and the old position is kept.
	 */
	public void setPos(Point value)
	{
		if (value != null)
		{
			mPos.set(value.x, value.y);
		}
	}
	public void setPos(int x, int y)
	{
		mPos.set(x, y);
	}
	public int getFontSize()
	{
		return mFontSize;
	}
	public void setFontSize(int value)
	{
		mFontSize = value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mText);
		dest.writeInt(mPos.x);
		dest.writeInt(mPos.y);
		dest.writeInt(mFontSize);
	}

	void apply(ArtText obj)
	{
		if (obj != null)
		{
			if (this != obj)
			{
				mText = obj.mText;
				mPos.set(obj.mPos.x, obj.mPos.y);
				mFontSize = obj.mFontSize;
			}
		}
	}
	@Override
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj == this)
		{
			eq = true;
		}
		else
		{
			if (obj instanceof ArtText)
			{
				ArtText objText = (ArtText)obj;
				if (TextUtils.equals(mText, objText.mText) &&
					mPos.equals(objText.mPos) &&
					mFontSize == objText.mFontSize)
				{
					eq = true;
				}
			}
		}
		return eq;
	}
	@Override
	public int hashCode()
	{
		// Example: null text, position (1, 2) and size 48 give 0, then 1, then 33, then 31*33+48 =
		// 1071.
		int h = (mText != null) ? mText.hashCode() : 0;
		h = 31 * h + mPos.x;
		h = 31 * h + mPos.y;
		h = 31 * h + mFontSize;
		return h;
	}


	public static final Parcelable.Creator<ArtText> CREATOR =
		new Parcelable.Creator<ArtText>()
	{
		@Override
		public ArtText createFromParcel(Parcel in)
		{
			return new ArtText(in);
		}
		public ArtText[] newArray(int size)
		{
			return new ArtText[size];
		}
	};
}
