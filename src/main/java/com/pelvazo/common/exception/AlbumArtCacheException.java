/*
 * Checked exception with the four standard Throwable constructors, so callers must either declare
 * it or catch it.
 */
package com.pelvazo.common.exception;

/**
 * An exception to indicate that some problem occured in AlbumArtCache
 */
public class AlbumArtCacheException extends Exception
{
    private static final long serialVersionUID = -6524889992349019070L;

    public AlbumArtCacheException()
    {
        super();
    }

    public AlbumArtCacheException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public AlbumArtCacheException(String detailMessage)
    {
        super(detailMessage);
    }

    public AlbumArtCacheException(Throwable throwable)
    {
        super(throwable);
    }    
}
