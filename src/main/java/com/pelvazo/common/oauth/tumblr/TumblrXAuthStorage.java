/*
 * The Tumblr form of XAuthPairStorage: the constructor passes the application context up, and
 * getPrefix returns the fixed com.tumblr.oauth. prefix.
 */
package com.pelvazo.common.oauth.tumblr;

import android.content.Context;

import com.pelvazo.common.oauth.XAuthPairStorage;

public class TumblrXAuthStorage
    extends XAuthPairStorage
{
    public TumblrXAuthStorage( Context appContext )
    {
        super(appContext);
    }

    private static final String OAUTH_NAME_PREFIX = "com.tumblr.oauth.";
    @Override
    public String getPrefix(){ return OAUTH_NAME_PREFIX; }
}
