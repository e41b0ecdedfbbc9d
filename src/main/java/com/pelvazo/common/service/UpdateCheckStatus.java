/*
 * Holds the result of an update check: the latest version, whether the update is mandatory, and
 * the update URL. It is filled either from the server's JSON or from SharedPreferences, can be
 * saved back to preferences, and travels in a Parcel. isUpdateRequired compares the stored latest
 * version with the running one.
 */
package com.pelvazo.common.service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheckStatus implements Parcelable, Serializable {

	private static final long serialVersionUID = 3903895131935390374L;
	
	private static final String PREF_KEY_VERSION = "UPDATE_CHECK_PREF_KEY_VERSION";
	
	private static final String PREF_KEY_MANDATORY_FLAG = "UPDATE_CHECK_PREF_KEY_MANDATORY_FLAG";
	
	private static final String PREF_KEY_UPDATE_URL = "UPDATE_CHECK_PREF_KEY_UPDATE_URL";
	
	private String mLatestVersion = null;
	
	private boolean mMandatoryFlag = false;
	
	private String mUpdateUrl = null;
	
	/**
	 * Used only by the factories; the fields keep their defaults until a read method fills them.
	 */
	private UpdateCheckStatus() {
	}
	
	public UpdateCheckStatus(Parcel parcel) {
		mLatestVersion = parcel.readString();
		// The flag travels as a byte, with 1 for true and 0 for false, between the two strings,
		// matching writeToParcel.
		mMandatoryFlag = parcel.readByte() != 0;
		mUpdateUrl = parcel.readString();
	}
	
	public static UpdateCheckStatus createFromJSON(String jsonString) {
		UpdateCheckStatus updateCheckStatus = new UpdateCheckStatus();
		// Returns null when parsing fails.
		return updateCheckStatus.readFromJSON(jsonString) ? updateCheckStatus : null;
	}
	
	public static UpdateCheckStatus createFromSharedPreferences(SharedPreferences preferences) {
		UpdateCheckStatus updateCheckStatus = new UpdateCheckStatus();
		return updateCheckStatus.readFromSharedPreferences(preferences) ? updateCheckStatus : null;
	}
	
	public boolean readFromJSON(String jsonString) {
		boolean success = false;
		try {
			// Expects an object under "result" with "latest", "mandatory" and "upgrade_url"; a
			// missing key or wrong type throws and returns false, but fields already assigned
			// before the failure keep their new values.
			JSONObject result = new JSONObject(jsonString).getJSONObject("result");
			mLatestVersion = result.getString("latest");
			mMandatoryFlag = result.getBoolean("mandatory");
			mUpdateUrl = result.getString("upgrade_url");
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}
	
	public boolean readFromSharedPreferences(SharedPreferences preferences) {
		boolean success = false;
		// All three keys must be present; otherwise nothing is read and the method returns false.
		if (preferences.contains(PREF_KEY_VERSION) && preferences.contains(PREF_KEY_MANDATORY_FLAG) && preferences.contains(PREF_KEY_UPDATE_URL)) {
			mLatestVersion = preferences.getString(PREF_KEY_VERSION, null);
			mMandatoryFlag = preferences.getBoolean(PREF_KEY_MANDATORY_FLAG, false);
			mUpdateUrl = preferences.getString(PREF_KEY_UPDATE_URL, null);
			success = true;
		}
		return success;
	}
	
	public String getLatestVersion() {
		return mLatestVersion;
	}
	
	public boolean getMandatoryFlag() {
		return mMandatoryFlag;
	}
	
	public String getUpdateUrl() {
		return mUpdateUrl;
	}
	
	public Uri getUpdateUri() {
		Uri uri = null;
		try {
			// A null or blank URL gives a null Uri instead of an empty one.
			if (mUpdateUrl != null && mUpdateUrl.trim().length() > 0) {
				uri = Uri.parse(mUpdateUrl);
			}
		} catch (Exception e) {
			Log.e("SlotRadio", "UpdateCheckStatus: Failed to parse update URL: " + mUpdateUrl, e);
		}
		return uri;
	}
	
	public boolean isUpdateRequired(String currentVersion) {
		boolean isUpdateRequired = false;
		try {
			// Versions are compared part by part as whole numbers, so "1.10" is newer than
			// "1.9". A value that cannot be parsed leaves the result false.
			isUpdateRequired = compareVersions(mLatestVersion, currentVersion) > 0;
		} catch (Exception ex) {
			Log.e("SlotRadio", "UpdateCheckStatus: Failed to parse application versions: " + currentVersion + ", " + mLatestVersion, ex);
		}
		return isUpdateRequired;
	}
	
	private static int compareVersions(String a, String b) {
		// A null version throws here, which isUpdateRequired turns into false.
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Missing trailing parts count as 0, so "1.2" equals "1.2.0"; for "2.0" against
			// "1.9.9", part 0 gives 2 > 1 and the result is 1. A non-numeric part throws
			// NumberFormatException.
			long va = i < pa.length ? Long.parseLong(pa[i].trim()) : 0;
			long vb = i < pb.length ? Long.parseLong(pb[i].trim()) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
	
	public static final Parcelable.Creator<UpdateCheckStatus> CREATOR = new Parcelable.Creator<UpdateCheckStatus>() {

		@Override
		public UpdateCheckStatus createFromParcel(Parcel in) {
			return new UpdateCheckStatus(in);
		}

		@Override
		public UpdateCheckStatus[] newArray(int size) {
			return new UpdateCheckStatus[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLatestVersion);
		dest.writeByte((byte) (mMandatoryFlag ? 1 : 0));
		dest.writeString(mUpdateUrl);
	}
	
	public boolean writeToPreferences(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREF_KEY_VERSION, mLatestVersion);
		editor.putBoolean(PREF_KEY_MANDATORY_FLAG, mMandatoryFlag);
		editor.putString(PREF_KEY_UPDATE_URL, mUpdateUrl);
		// commit writes synchronously and reports whether the values were saved.
		return editor.commit();
	}
	
	@Override
	public String toString() {
		return "UpdateCheckStatus [" + mLatestVersion + ", " + mMandatoryFlag + ", " + mUpdateUrl + "]";
	}
	
}
