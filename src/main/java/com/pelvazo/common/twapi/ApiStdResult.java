package com.pelvazo.common.twapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The default implementation of <code>ApiResult</code>. Used by requests which
 * do not return data fields.
 * 
 */
public class ApiStdResult extends ApiResult<Void> implements Parcelable {
	public static final Parcelable.Creator<ApiStdResult> CREATOR = new Parcelable.Creator<ApiStdResult>() {
		@Override
		public ApiStdResult createFromParcel(Parcel in) {
			return new ApiStdResult(in);
		}

		@Override
		public ApiStdResult[] newArray(int size) {
			return new ApiStdResult[size];
		}
	};
	
	public ApiStdResult() {
		// There is no data payload, so the result instance is null.
		super((Void) null);
	}
	
	/**
	 * Used by CREATOR; restores only the fields written by ApiResult.writeToParcel.
	 */
	ApiStdResult(Parcel in) {
		super(in);
	}
}
