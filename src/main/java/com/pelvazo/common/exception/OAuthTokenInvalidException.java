/*
 * Checked exception that keeps an integer error code and its message, passing the message and
 * cause on to Exception as well.
 */
package com.pelvazo.common.exception;

public class OAuthTokenInvalidException extends Exception
{
    private static final long serialVersionUID = -7011680490871888L;
    
    private int mErrCode;
    private String mErrMsg;
    
    public OAuthTokenInvalidException(int errCode, String errMsg, Throwable causedBy)
    {
        super(errMsg, causedBy);
        
        mErrCode = errCode;
        mErrMsg = errMsg;
    }
    
    public int getErrorCode()
    {
        return mErrCode;
    }
    
    public String getErrorMessage()
    {
        return mErrMsg;
    }
}
