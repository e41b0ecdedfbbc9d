/*
 * Checked exception offering the four usual Exception constructors, each passing its arguments
 * unchanged to the superclass.
 */
package com.pelvazo.common.community.maps;

public class FetchInProgressException extends Exception {

	private static final long serialVersionUID = -7419544352463240303L;

	public FetchInProgressException()
    {
    }

    public FetchInProgressException(String detailMessage)
    {
    	super(detailMessage);
    }

    public FetchInProgressException(Throwable throwable)
    {
    	super(throwable);
    }

    public FetchInProgressException(String detailMessage, Throwable throwable)
    {
    	super(detailMessage, throwable);
    }
    
}
