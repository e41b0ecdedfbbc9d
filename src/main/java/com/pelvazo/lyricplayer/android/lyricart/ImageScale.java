package com.pelvazo.lyricplayer.android.lyricart;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageScale implements Parcelable
{
	public enum Type
	{
		AS_IS,  // image scaled as is
		COEFF,  // image scaled with some fixed coefficient
		FITXY,  // image will be scaled to fit result size on both x and y
		FITX,   // image will be scaled so that it will occupy whole width of the result
		FITY,   // image will be scaled so that it will occupy whole height of the result
		FIT_SMART   // smart selection of FITX or FITY depending on image aspect ratio
	};

	private Type mType;
	private float mCoeff;

	/**
	 * Same state as after clear(): AS_IS with a coefficient of 0.
	 */
	public ImageScale()
	{
		mType = Type.AS_IS;
	}

	public ImageScale(Type type)
	{
		mType = type;
	}

	/**
	 * Type travels as its ordinal. Reordering or inserting Type constants changes how parcels
	 * already written decode. An ordinal out of range throws ArrayIndexOutOfBoundsException.
	 */
	public ImageScale(Parcel in)
	{
		mType = Type.values()[in.readInt()];
		mCoeff = in.readFloat();
	}

	public Type getType()
	{
		return mType;
	}
	/**
	 * Null maps to AS_IS, so a type set here is never null.
	 */
	public void setType(Type type)
	{
		mType = (type == null) ? Type.AS_IS : type;
	}
	public float getCoeff()
	{
		return mCoeff;
	}
	public void clear()
	{
		mType = Type.AS_IS;
		mCoeff = 0.0f;
	}
	public void setCoeff(float value)
	{
		mCoeff = value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mType.ordinal());
		dest.writeFloat(mCoeff);
	}

	public void apply(ImageScale obj)
	{
		if (obj != null)
		{
			if (this != obj)
			{
				mType = obj.mType;
				mCoeff = obj.mCoeff;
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
			if (obj instanceof ImageScale)
			{
				ImageScale objScale = (ImageScale)obj;
				// Coefficients are compared with ==. A NaN coefficient therefore never matches
				// another instance, only the same object.
				if (mType == objScale.mType &&
					mCoeff == objScale.mCoeff)
				{
					eq = true;
				}
			}
		}
		return eq;
	}


	public static final Parcelable.Creator<ImageScale> CREATOR =
		new Parcelable.Creator<ImageScale>()
	{
		@Override
		public ImageScale createFromParcel(Parcel in)
		{
			return new ImageScale(in);
		}
		public ImageScale[] newArray(int size)
		{
			return new ImageScale[size];
		}
	};
}
