/*
 * Exception that carries the numeric error code an API response reported along with its message.
 * ApiRequest throws it when a parsed response reports failure.
 */
package com.pelvazo.common.discover;

public class APIException extends Exception {
	
	private static final long serialVersionUID = 6573486701512436233L;

	protected int mErrCode;
	protected String mMessage;
	
	public APIException(int errCode, String message, Throwable source)
	{
		super(message, source);
		mErrCode = errCode;
		mMessage = message;
	}
	
	public APIException(int errCode, String message)
	{
		super(message);
		mErrCode = errCode;
		mMessage = message;
	}
	
	/** 
	 * Returns the error code reported by the api
	 * @return code
	 */
	public int getErrCode() {
		return mErrCode;
	}
}
