/*
 * Carries a songbox item list from the server along with cache-clearing and refresh settings.
 */
package com.pelvazo.common.twapi.model;

import java.util.ArrayList;

public class SongboxApiResponse 
{
    private ArrayList<SongboxListItemInfo> mData;
    private long mClearCacheServerTime = 0;
    private boolean mCacheClearedFromServer = false;
    /**
     * Stays -1 until setRefreshInterval is called.
     */
    private int mRefreshInterval = -1;

    public ArrayList<SongboxListItemInfo> getData() {
    	// Created on first access, so getData never returns null. There is no setter, so callers
    	// add items into the returned list.
    	if (mData == null) {
    		mData = new ArrayList<SongboxListItemInfo>();
    	}
        return mData;
    }
    
    public void setClearCacheServerTime(long clearCacheServerTime) {
        mClearCacheServerTime = clearCacheServerTime;
    }
    
    public long getClearCacheServerTime() {
        return mClearCacheServerTime;
    }

    public void setCacheClearedFromServer(boolean cacheCleared) {
        mCacheClearedFromServer = cacheCleared;
    }
    
    public boolean isCacheClearedFromServer() {
        return mCacheClearedFromServer;
    }
    
    public int getRefreshInterval() { 
    	return mRefreshInterval; 
    }
    public void setRefreshInterval(int refreshInterval) { 
    	mRefreshInterval = refreshInterval; 
    }
}
