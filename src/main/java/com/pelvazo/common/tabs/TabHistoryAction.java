/*
 * Records one navigation step among tabs: a tag and argument bundle for a child activity, the
 * owning tab's tag, that child's saved state, and extra data passed on a new intent. Any field may
 * be null; each constructor starts all five at null and then sets only what it is given. It
 * implements Parcelable so a step can be written into a Parcel, and CREATOR rebuilds it through
 * the Parcel constructor.
 */
package com.pelvazo.common.tabs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TabHistoryAction implements Parcelable {
	private String mActivityTag;
	private Bundle mActivityBundle;
	private String mTabTag;
	private Bundle mActivitySaveStateBundle;
	
	/**
	 * use this to pass data to a child when navigating to it via a new
	 * intent.
	 */
	private Bundle mExternalDataBundle;
	
	/**
	 * Required by Parcelable; the platform looks up this static field by name to recreate
	 * instances and arrays.
	 */
	public static final Parcelable.Creator<TabHistoryAction> CREATOR = new Parcelable.Creator<TabHistoryAction>() {

		public TabHistoryAction createFromParcel(Parcel in) {
			return new TabHistoryAction(in);
		}

		public TabHistoryAction[] newArray(int size) {
			return new TabHistoryAction[size];
		}
	};

	/**
	 * Reads must follow exactly the order writeToParcel writes: activity tag, activity bundle, tab
	 * tag, saved state, external data. A mismatch would assign values to the wrong fields or fail
	 * to read them.
	 */
	public TabHistoryAction (Parcel in) {
		mActivityTag = null;
		mActivityBundle = null;
		mTabTag = null;
		mActivitySaveStateBundle = null;
		mExternalDataBundle = null;
		mActivityTag = in.readString();
		mActivityBundle = in.readBundle();
		mTabTag = in.readString();
		mActivitySaveStateBundle = in.readBundle();
		mExternalDataBundle = in.readBundle();
    }
	
	public TabHistoryAction() {
		mActivityTag = null;
		mActivityBundle = null;
		mTabTag = null;
		mActivitySaveStateBundle = null;
		mExternalDataBundle = null;
	}
	
	public TabHistoryAction (String activityTag, Bundle bundle) {
		mActivityTag = null;
		mActivityBundle = null;
		mTabTag = null;
		mActivitySaveStateBundle = null;
		mExternalDataBundle = null;
		mActivityTag = activityTag;
		mActivityBundle = bundle;
	}
	
	public TabHistoryAction (String activityTag, Bundle bundle, String tabTag) {
	    mActivityTag = null;
        mActivityBundle = null;
        mTabTag = null;
        mActivitySaveStateBundle = null;
        mExternalDataBundle = null;
		mActivityTag = activityTag;
		mActivityBundle = bundle;
		mTabTag = tabTag;
	}
	
	public void setActivityTag(String activityTag) {
		mActivityTag = activityTag;
	}
	
	public String getActivityTag() {
		return mActivityTag;
	}
	
	public void setActivityBundle(Bundle bundle) {
		mActivityBundle = bundle;
	}

	public Bundle getActivityBundle() {
		return mActivityBundle;
	}

	public void setTabTag(String tag) {
		mTabTag = tag;
	}

	public String getTabTag() {
		return mTabTag;
	}
	
	public void setExternalDataBundle(Bundle bundle) {
		mExternalDataBundle  = bundle;
	}

	public Bundle getExternalDataBundle() {
		return mExternalDataBundle;
	}

	public void setActivitySaveStateBundle(Bundle bundle) {
		mActivitySaveStateBundle = bundle;
	}

	public Bundle getActivitySaveStateBundle() {
		return mActivitySaveStateBundle;
	}
	
	public String toString() {
		return " activityTag = " + mActivityTag +
			"\n bundle = " + mActivityBundle + "\n saved bundle = " + mActivitySaveStateBundle +
			"\n tabTag = " + mTabTag;
	}

	/**
	 * No file descriptors are held, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order defines the parcel layout; a new field must be added here and in the Parcel
	 * constructor at the same position.
	 */
	public void writeToParcel(Parcel pDest, int pFlags) {
		pDest.writeString(mActivityTag);
		pDest.writeBundle(mActivityBundle);
		pDest.writeString(mTabTag);
		pDest.writeBundle(mActivitySaveStateBundle);
		pDest.writeBundle(mExternalDataBundle);		
	}
}
