/*
 * Names the three API stages, each with the host prefix placed before the shared domain.
 */
package com.pelvazo.lyricplayer.android.common.activity;

enum Stage
{
    DEV("devapi"), BETA("betaapi"), PROD("api");

    private String host;
    private Stage(String host)
    {
        this.host = host;
    }
    
    public final String getHost()
    {
        return host;
    }
}
