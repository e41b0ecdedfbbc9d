/*
 * Holds one page of trending song items with a total count and a refresh interval, and can be
 * Java-serialized.
 */
package com.pelvazo.common.twapi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendingResult implements Serializable {
	private static final long serialVersionUID = 1;
	
	public final ArrayList<SongboxListItemInfo> items = new ArrayList<SongboxListItemInfo>();
	public int totalCount;

    /**
     * Stays -1 until setRefreshInterval is called.
     */
    private int mRefreshInterval = -1;

    public int getRefreshInterval(){
        return mRefreshInterval;
    }

    public void setRefreshInterval(int value)
    {
        mRefreshInterval = value;
    }
}
