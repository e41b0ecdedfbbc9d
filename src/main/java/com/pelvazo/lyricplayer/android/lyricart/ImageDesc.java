/*
 * Describes an image by a URI string and a pixel size, and carries both through a Parcel as uri,
 * x, y. apply copies another description into this one, the static equals handles nulls, and
 * isValid checks that a URI is set and both dimensions exceed 1.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageDesc implements Parcelable
{
	private String mUri;
	/**
	 * Never replaced; setSize and apply copy into it, and setSize ignores a null argument.
	 */
	private Point mSize;

	public ImageDesc()
	{
		mSize = new Point();
	}

	public ImageDesc(Parcel in)
	{
		mUri = in.readString();
		mSize = new Point();
		mSize.x = in.readInt();
		mSize.y = in.readInt();
	}

	public String getUri()
	{
		return mUri;
	}
	public void setUri(String value)
	{
		mUri = value;
	}

	public Point getSize()
	{
		return mSize;
	}
	public void setSize(Point value)
	{
		if (value != null)
		{
			mSize.set(value.x, value.y);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mUri);
		dest.writeInt(mSize.x);
		dest.writeInt(mSize.y);
	}

	void apply(ImageDesc obj)
	{
		if (obj != null)
		{
			if (this != obj)
			{
				mUri = obj.mUri;
				mSize.set(obj.mSize.x, obj.mSize.y);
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
			if (obj instanceof ImageDesc)
			{
				ImageDesc objDesc = (ImageDesc)obj;
				if (TextUtils.equals(mUri, objDesc.mUri) &&
					mSize.equals(objDesc.mSize))
				{
					eq = true;
				}
			}
		}
		return eq;
	}
	/**
	 * Two nulls are equal, and exactly one null is not; otherwise the instance equals decides.
	 */
	public static boolean equals(ImageDesc left, ImageDesc right)
	{
		boolean eq = false;
		if (left == right)
		{
			eq = true;
		}
		else
		{
			if (left != null && right != null)
			{
				if (left.equals(right))
				{
					eq = true;
				}
			}
		}
		return eq;
	}

	public boolean isValid()
	{
		// Example: size (1, 480) fails because x must exceed 1; a fresh object, with a null URI
		// and size (0, 0), is never valid.
		return !TextUtils.isEmpty(mUri) && mSize.x > 1 && mSize.y > 1;
	}

	@Override
	public String toString()
	{
		return "uri[" + mUri + "] size(" + mSize.x + ", " + mSize.y + ")";
	}


	public static final Parcelable.Creator<ImageDesc> CREATOR =
		new Parcelable.Creator<ImageDesc>()
	{
		@Override
		public ImageDesc createFromParcel(Parcel in)
		{
			return new ImageDesc(in);
		}
		public ImageDesc[] newArray(int size)
		{
			return new ImageDesc[size];
		}
	};
}
