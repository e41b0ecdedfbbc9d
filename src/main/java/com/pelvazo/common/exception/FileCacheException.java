/*
 * Checked exception for file cache failures, offering the four standard Throwable constructors:
 * none, message, message with cause, and cause alone.
 */
package com.pelvazo.common.exception;

public class FileCacheException extends Exception
{
    private static final long serialVersionUID = 6236348328659842133L;

    public FileCacheException()
    {
        super();
    }

    public FileCacheException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public FileCacheException(String detailMessage)
    {
        super(detailMessage);
    }

    public FileCacheException(Throwable throwable)
    {
        super(throwable);
    }    
}
