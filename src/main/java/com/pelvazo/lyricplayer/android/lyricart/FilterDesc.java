/*
 * Pairs a filter type with a Bundle of parameters and carries both through a Parcel, type first
 * and bundle second. apply copies another description using a cloned bundle. Equality compares the
 * type by reference and the bundles through AndroidUtils.bundleEquals.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public class FilterDesc implements Parcelable
{
	private FilterType mType;
	/**
	 * Both fields stay null after the default constructor.
	 */
	private Bundle mParams;

	public FilterDesc()
	{
	}

	public FilterDesc(Parcel in)
	{
		mType = in.readParcelable(FilterType.class.getClassLoader());
		mParams = in.readBundle();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(mType, 0);
		dest.writeBundle(mParams);
	}

	public FilterType getType()
	{
		return mType;
	}
	public void setType(FilterType value)
	{
		mType = value;
	}
	public Bundle getParams()
	{
		return mParams;
	}
	/**
	 * Stores the caller's bundle itself, so later edits to that bundle show here.
	 */
	public void setParams(Bundle value)
	{
		mParams = value;
	}

	/**
	 * Bundle.clone is shallow: the new bundle has its own key map but shares the stored values.
	 * Null and self are skipped.
	 */
	void apply(FilterDesc obj)
	{
		if (obj != null)
		{
			if (this != obj)
			{
				mType = obj.mType;
				mParams = (obj.mParams != null) ? (Bundle)obj.mParams.clone() : null;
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
			if (obj instanceof FilterDesc)
			{
				FilterDesc objDesc = (FilterDesc)obj;
				if (mType == objDesc.mType &&
					AndroidUtils.bundleEquals(mParams, objDesc.mParams))
				{
					eq = true;
				}
			}
		}
		return eq;
	}
	/**
	 * Null-safe form: two nulls are equal, and exactly one null is not.
	 */
	public static boolean equals(FilterDesc left, FilterDesc right)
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

	@Override
	public String toString()
	{
		// A default description prints "type=null params[null]".
		return "type=" + mType
				+ " params[" + mParams + "]";
	}


	public static final Parcelable.Creator<FilterDesc> CREATOR =
		new Parcelable.Creator<FilterDesc>()
	{
		@Override
		public FilterDesc createFromParcel(Parcel in)
		{
			return new FilterDesc(in);
		}
		public FilterDesc[] newArray(int size)
		{
			return new FilterDesc[size];
		}
	};
}
