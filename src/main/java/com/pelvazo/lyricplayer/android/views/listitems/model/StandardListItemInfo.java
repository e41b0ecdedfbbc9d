/*
 * Parcelable list item model that keeps up to three display strings in a SparseArray under the
 * ITextInfo ids, plus a string-keyed value map. Only the title, text1 and text2 entries are
 * parceled, in that order, followed by the map. The Parcel constructor reads them back in the same
 * order, and subclasses append their own fields after these.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

public class StandardListItemInfo implements IBaseInfo, ITextInfo, IPopupMenuInfo, Parcelable {
	/**
	 * Keyed by view id. Any entry under an id other than the three ITextInfo ids is lost when the
	 * item goes through a Parcel.
	 */
	private SparseArray<String> mTextElements;
	private HashMap<String, Object> mBaseInfo;

	public StandardListItemInfo() {
		mTextElements = new SparseArray<String>(3);
		// BaseInfo is a HashMap subclass, so it can be written with writeSerializable.
		mBaseInfo = new BaseInfo();
	}

	@Override
	public SparseArray<String> getTextItems() {
		return mTextElements;
	}

	@Override
	public void setTextItems(SparseArray<String> textItems) {
		mTextElements = textItems;
	}

	@Override
	public HashMap<String, Object> getBaseInfo() {
		return mBaseInfo;
	}

	@Override
	public void setBaseInfo(HashMap<String, Object> baseInfo) {
		mBaseInfo = baseInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// An id with no entry yields null, which is written as a null string. The Parcel
		// constructor then puts that null back under the same id.
		parcel.writeString(mTextElements.get(ID_TITLE_TEXT ));
		parcel.writeString(mTextElements.get(ID_SUB_TEXT_1));
		parcel.writeString(mTextElements.get(ID_SUB_TEXT_2));
		parcel.writeSerializable(mBaseInfo);
	}

    public static final Parcelable.Creator<StandardListItemInfo> CREATOR = new Parcelable.Creator<StandardListItemInfo>() {
        public StandardListItemInfo createFromParcel(Parcel in) {
            return new StandardListItemInfo(in);
        }

        public StandardListItemInfo[] newArray(int size) {
            return new StandardListItemInfo[size];
        }
    };

    protected StandardListItemInfo(Parcel in) {
        // Runs the default constructor first so that mTextElements exists before the puts below.
        this();
        mTextElements.put(ID_TITLE_TEXT, in.readString());
        mTextElements.put(ID_SUB_TEXT_1, in.readString());
        mTextElements.put(ID_SUB_TEXT_2, in.readString());
        // The written map may be a BaseInfo or a plain HashMap passed to setBaseInfo, so it is
        // read back as a HashMap.
        mBaseInfo = (HashMap<String, Object>) in.readSerializable();
    }

    /**
     * A HashMap subclass with a fixed serialVersionUID, used as the default map type.
     */
    public static class BaseInfo extends HashMap<String,Object> {
        private static final long serialVersionUID = -5876361810208752927L;
    }
}
