/*
 * Checked exception for image cache failures, offering the same four standard Throwable
 * constructors: none, message, message with cause, and cause alone.
 */
package com.pelvazo.common.exception;

public class ImageCacheException extends Exception
{
    private static final long serialVersionUID = 865560262726288391L;

    public ImageCacheException()
    {
        super();
    }

    public ImageCacheException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public ImageCacheException(String detailMessage)
    {
        super(detailMessage);
    }

    public ImageCacheException(Throwable throwable)
    {
        super(throwable);
    }    
}
