/*
 * Value holder for a resource code plus either a count or the text looked up from the app's string
 * resources.
 */
package com.pelvazo.common;

import android.content.Context;

public final class ResourceEntry
{
    public ResourceEntry(int code, int count) 
    {
        this.code = code;
        this.count = count;
        this.text = null;
        this.flags = 0;
    }

    /**
     * Resolves the text immediately through context.getString, so code must be a string resource
     * id; count stays 0 here.
     */
    public ResourceEntry(Context context, int code) 
    {
        this.code = code;
        this.text = context.getString(code);
    }

    public final int getCode()
    {
        return this.code;
    }

    private int code;
    
    public final String getText()
    {
        return this.text;
    }

    private String text;

    public final int getCount()
    {
        return this.count;
    }

    private int count;

    private ResourceEntry(int code, String text) 
    {
        this.code = code;
        this.text = text;
    }

    private int flags;
}
