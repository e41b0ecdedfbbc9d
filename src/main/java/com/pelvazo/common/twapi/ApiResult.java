package com.pelvazo.common.twapi;

import android.os.Parcel;

/**
 * An object representing the result of executing an API call
 * 
 * @param <T> Result data type
 */
public class ApiResult<T> {
	/** true if query was successful */
	public boolean success;
	/** Human readable message is API call fails */
	public String message;
	/** API error code */
	public int errorCode;
	/** Root result object */
	private T mResult;
	
	/**
	 * Create result object.
	 * 
	 * @param resultInstance Result instance
	 */
	public ApiResult(T resultInstance) {
		mResult = resultInstance;
	}
	
	/**
	 * Create result instance from parcel
	 * 
	 * @param in
	 */
	protected ApiResult(Parcel in) {
		// Parcel order is success, message, errorCode and must match writeToParcel; the result
		// data is not parcelled.
		success = (in.readInt()>0);
		message = in.readString();
		errorCode = in.readInt();
	}
	
	/**
	 * @return Result data instance
	 */
	public T getResultData() {
		return mResult;
	}

	/**
	 * @param result Result instance
	 */
	public T getData() {
		return mResult;
	}
	public void setResultData(T result) {
		mResult = result; 
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		// Success is stored as an int, 1 or 0.
		dest.writeInt(success?1:0);
		dest.writeString(message);
		dest.writeInt(errorCode);
	}

	@Override
	public String toString() {
		return "{success:"+success+", message{"+message+"}, errorCode="+errorCode+" data{"+mResult+"}";
	}
}
